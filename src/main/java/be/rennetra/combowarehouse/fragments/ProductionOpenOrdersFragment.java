/*
 * Open tab for production orders. Orders from the openOrdersList argument are listed when any step
 * is open. The reported tab switches to started while an assignment is under way, so the steps
 * selected for a chosen order follow the assignment state.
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
 * Production Fragment which shows the open orders in the open tab.
 */
public class ProductionOpenOrdersFragment extends ProductionOrdersFragment {

    @Override
    protected List<ProductionOrderHeader> getOrdersListFromArguments(Bundle argsBundle) {
        return (List<ProductionOrderHeader>) argsBundle
                .getSerializable(getResources().getString(R.string.openOrdersList));
    }

    @Override
    protected ArrayList<ProductionOrderStep> getOrderItemsByStatus(ProductionOrderHeader selectedHeader) {
        return selectedHeader.getOrderItemsByStatus(getCurrentStatusTab());
    }

    @Override
    protected StatusReference getCurrentStatusTab() {
        // When isOrderAssignmentUnderProcess is true, started is reported instead of open, so a
        // selected order's steps are filtered by started status; otherwise they are filtered by
        // open status.
        if (isOrderAssignmentUnderProcess) {
            return StatusReference.started;
        }
        return StatusReference.open;
    }

    @Override
    protected void segregateOrdersByTabList(List<? extends OrderHeader<? extends OrderItem>> ordersFetchedFromServer) {
        ordersViewList.clear();

        // Segregate the orders based on the different tabs
        for (OrderHeader<? extends OrderItem> orderHeader : ordersFetchedFromServer) {
            // Listing depends only on open steps, whatever the assignment flag says.
            if (orderHeader.isAnyItemOpen()) {
                ordersViewList.add((ProductionOrderHeader) orderHeader);
            }
        }
    }
}
