/*
 * Shows the production orders from the ready-orders argument that have at least one in-progress
 * step. For each order it shows only those in-progress steps, and both filters are keyed to the
 * in-progress tab.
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

public class ProductionReadyOrdersFragment extends ProductionOrdersFragment {


    @Override
    protected List<ProductionOrderHeader> getOrdersListFromArguments(Bundle bundle) {
        return (List<ProductionOrderHeader>) bundle.getSerializable(getResources().getString(R.string.readyOrdersList));
    }

    @Override
    protected StatusReference getCurrentStatusTab() {
        return StatusReference.inProgress;
    }

    @Override
    protected ArrayList<ProductionOrderStep> getOrderItemsByStatus(ProductionOrderHeader orderHeader) {
        // Passes the tab value to the header, so the step filter and the order filter stay on the
        // same state.
        return orderHeader.getOrderItemsByStatus(getCurrentStatusTab());
    }

    @Override
    protected void segregateOrdersByTabList(List<? extends OrderHeader<? extends OrderItem>> ordersList) {

        // Clears the list, then refills it. Orders are cast without a type check and kept when any
        // step is in progress, so an order whose steps are all open is left out.
        getOrdersViewList().clear();
        for (OrderHeader<?> order : ordersList) {
            if (order.isAnyItemInProgress()) {
                getOrdersViewList().add((ProductionOrderHeader) order);
            }
        }
    }

}
