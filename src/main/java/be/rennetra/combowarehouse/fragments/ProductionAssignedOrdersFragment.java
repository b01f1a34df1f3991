/*
 * Assigned tab for production orders. Orders from the assignedOrdersList argument are kept when
 * any step is started. The fixed started status also selects which steps of a chosen order reach
 * its items screen.
 */
package be.rennetra.combowarehouse.fragments;

import android.os.Bundle;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.cross.structure.OrderHeader;
import be.rennetra.combowarehouse.core.cross.structure.OrderItem;
import be.rennetra.combowarehouse.enums.StatusReference;
import be.rennetra.combowarehouse.model.ProductionOrderHeader;
import be.rennetra.combowarehouse.model.ProductionOrderStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Production Fragment which shows the assigned orders in the assigned tab.
 */
public class ProductionAssignedOrdersFragment extends ProductionOrdersFragment {

    @Override
    protected List<ProductionOrderHeader> getOrdersListFromArguments(Bundle argsBundle) {
        return (List<ProductionOrderHeader>) argsBundle
                .getSerializable(getResources().getString(R.string.assignedOrdersList));
    }

    @Override
    protected ArrayList<ProductionOrderStep> getOrderItemsByStatus(ProductionOrderHeader selectedHeader) {
        // Called from the parent's PRODUCTIONORDER result to keep only the steps matching the
        // started tab.
        return selectedHeader.getOrderItemsByStatus(getCurrentStatusTab());
    }

    @Override
    protected StatusReference getCurrentStatusTab() {
        return StatusReference.started;
    }

    @Override
    protected void segregateOrdersByTabList(List<? extends OrderHeader<? extends OrderItem>> ordersFetchedFromServer) {
        ordersViewList.clear();

        // Segregate the orders based on the different tabs
        for (OrderHeader<? extends OrderItem> orderHeader : ordersFetchedFromServer) {
            // One started step is enough to list the order, and each header must be a
            // ProductionOrderHeader for the cast to succeed.
            if (orderHeader.isAnyItemStarted()) {
                ordersViewList.add((ProductionOrderHeader) orderHeader);
            }
        }
    }
}
