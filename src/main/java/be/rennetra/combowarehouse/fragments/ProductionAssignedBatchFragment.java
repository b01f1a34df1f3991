/*
 * Assigned tab for production batches. The list comes from the assignedOrdersList argument, and
 * only batches whose own header state is started are kept. The tab reports started for the
 * status-based messages of the parent.
 */
package be.rennetra.combowarehouse.fragments;

import android.os.Bundle;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.cross.structure.OrderHeader;
import be.rennetra.combowarehouse.core.cross.structure.OrderItem;
import be.rennetra.combowarehouse.enums.StatusReference;
import be.rennetra.combowarehouse.model.ProductionOrderBatch;

import java.util.ArrayList;
import java.util.List;

/**
 * Production batch Fragment which shows the started batches in the assigned tab.
 */
public class ProductionAssignedBatchFragment extends ProductionBatchOrdersFragment {

    @Override
    protected List<ProductionOrderBatch> getOrdersListFromArguments(Bundle argsBundle) {
        return (List<ProductionOrderBatch>) argsBundle
                .getSerializable(getResources().getString(R.string.assignedOrdersList));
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
            // Unlike the order tabs, this tests the batch's own header status rather than the
            // status of its items.
            if (orderHeader.getHeaderStatus().getState().isStarted()) {
                ordersViewList.add((ProductionOrderBatch) orderHeader);
            }
        }
    }

    @Override
    protected ArrayList<OrderItem> getOrderItemsByStatus(ProductionOrderBatch selectedHeader) {
        // Returns null; the parent's startItemsActivity builds the batch items view without this
        // method, passing null as the item list.
        return null;
    }
}
