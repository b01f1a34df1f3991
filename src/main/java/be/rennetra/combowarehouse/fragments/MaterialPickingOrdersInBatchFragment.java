/*
 * Picking tab for the orders linked to a production batch, read from the arguments under the
 * materialPickingOrders key. It drops sales pickings and keeps orders with any item started, in
 * progress or open. The same three states select the items of a chosen order. It has no single
 * status tab, and both swipe and refresh fetch again through getProductionBatchLinkedOrders.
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

public class MaterialPickingOrdersInBatchFragment extends PickingOrdersFragment {

    @Override
    protected void addSwipeListeners() {
        // Shows the refresh spinner before the batch's orders are fetched again.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(true);
            getProductionBatchLinkedOrders();
        });
    }

    @Override
    protected List<PickingOrderHeader> getOrdersListFromArguments(Bundle arguments) {
        return (List<PickingOrderHeader>) arguments.getSerializable(getResources().getString(R.string.materialPickingOrders));
    }

    @Override
    protected ArrayList<PickingOrderItem> getOrderItemsByStatus(PickingOrderHeader pickingOrderHeader) {
        ArrayList<PickingOrderItem> itemsList = new ArrayList<>();
        for (PickingOrderItem pickingOrderItem : pickingOrderHeader.getOrderItems()) {
            // An item passes if its state is started, in progress or open; an item in none of
            // these states is left out.
            if (pickingOrderItem.getItemStatus().getState().isStarted()
                    || pickingOrderItem.getItemStatus().getState().isInProgress()
                    || pickingOrderItem.getItemStatus().getState().isOpen()) {
                itemsList.add(pickingOrderItem);
            }
        }
        return itemsList;
    }

    @Override
    protected StatusReference getCurrentStatusTab() {
        // Returns no tab, because this list mixes started, in-progress and open orders.
        return null;
    }

    @Override
    protected void segregateOrdersByTabList(List<? extends OrderHeader<? extends OrderItem>> ordersList) {
        getOrdersViewList().clear();
        for (OrderHeader<? extends OrderItem> order : ordersList) {
            // Entries that are not picking headers are skipped, and sales pickings are skipped
            // before any item check.
            if (order instanceof PickingOrderHeader) {
                PickingOrderHeader pickingOrderHeader = (PickingOrderHeader) order;
                if (pickingOrderHeader.isSalesPicking()) {
                    continue;
                }
                if (order.isAnyItemStarted() || order.isAnyItemInProgress() || order.isAnyItemOpen()) {
                    getOrdersViewList().add(pickingOrderHeader);
                }
            }
        }
    }

    @Override
    public void refreshOrdersList() {
        // Same fetch as the swipe gesture, but without turning the spinner on.
        getProductionBatchLinkedOrders();
    }

    @Override
    protected void toggleVisibility() {
        super.toggleVisibility();
        // No status tab to fetch more orders for: the batch's orders come with the batch.
        fetchOrdersBtn.setVisibility(View.GONE);
    }
}
