/*
 * Shows the sales-picking orders that still have an open, started or in-progress item. For each
 * order it shows only the items that are linked to the production batch and are in those states.
 * The orders arrive in the fragment arguments and are reloaded through
 * getProductionBatchLinkedOrders on a swipe or on refreshOrdersList.
 */
package be.rennetra.combowarehouse.fragments;

import android.view.View;
import android.os.Bundle;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.cross.structure.OrderHeader;
import be.rennetra.combowarehouse.core.cross.structure.OrderItem;
import be.rennetra.combowarehouse.enums.StatusReference;
import be.rennetra.combowarehouse.model.PickingOrderHeader;
import be.rennetra.combowarehouse.model.PickingOrderItem;

import java.util.ArrayList;
import java.util.List;

public class SalesPickingOrdersInBatchFragment  extends PickingOrdersFragment {

    @Override
    protected void addSwipeListeners() {
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // Turns on the refresh spinner before the reload starts.
            swipeRefreshLayout.setRefreshing(true);
            getProductionBatchLinkedOrders();

        });
    }

    @Override
    protected List<PickingOrderHeader> getOrdersListFromArguments(Bundle bundle) {
        return (List<PickingOrderHeader>) bundle.getSerializable(getResources().getString(R.string.salesPickingOrders));
    }

    @Override
    protected StatusReference getCurrentStatusTab() {
        // Returns null because this view has no status tab; the checks below do the filtering.
        return null;
    }

    @Override
    protected void segregateOrdersByTabList(List<? extends OrderHeader<? extends OrderItem>> ordersList) {

        // An order is kept only if it passes three nested conditions: it is a picking header, it
        // is flagged as sales picking, and it has an active item. Other picking orders in the same
        // list are dropped.
        getOrdersViewList().clear();
        for (OrderHeader<?> order : ordersList) {
            if (order instanceof PickingOrderHeader) {
                if(((PickingOrderHeader)order).isSalesPicking()) {
                    if (order.isAnyItemStarted() || order.isAnyItemInProgress() || order.isAnyItemOpen()) {
                        getOrdersViewList().add((PickingOrderHeader) order);
                    }
                }
            }
        }

    }

    @Override
    protected ArrayList<PickingOrderItem> getOrderItemsByStatus(PickingOrderHeader orderHeader) {
        // Adds the batch-link condition that the order filter lacks. An order shown in the list
        // can therefore give an empty item list when none of its active items is linked to the
        // production batch.
        ArrayList<PickingOrderItem> filteredOrderItemsList = new ArrayList<>();
        for(PickingOrderItem step: orderHeader.getOrderItems()){
            if(step.isLinkedToProductionBatch() && (step.getItemStatus().getState().isStarted() || step.getItemStatus().getState().isInProgress() || step.getItemStatus().getState().isOpen()) ){
                filteredOrderItemsList.add(step);
            }
        }
        return filteredOrderItemsList;
    }

    @Override
    public void refreshOrdersList() {
        getProductionBatchLinkedOrders();
    }

    @Override
    protected void toggleVisibility() {
        super.toggleVisibility();
        // No status tab to fetch more orders for: the batch's orders come with the batch.
        fetchOrdersBtn.setVisibility(View.GONE);
    }
}
