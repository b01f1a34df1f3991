package be.rennetra.combowarehouse.fragments;

import android.os.Bundle;
import android.view.View;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.cross.structure.OrderHeader;
import be.rennetra.combowarehouse.core.cross.structure.OrderItem;
import be.rennetra.combowarehouse.enums.StatusReference;
import be.rennetra.combowarehouse.model.PickingOrderHeader;
import be.rennetra.combowarehouse.model.PickingOrderItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Picking fragment which shows the overview of the orders list linked to the sales order. Only orders with
 * started, in-progress or open items are shown. The "Fetch More" button is hidden and a swipe refresh reloads
 * the sales linked orders.
 */
public class PickingOverviewOrdersFragment extends PickingOrdersFragment {

    @Override
    protected StatusReference getCurrentStatusTab() {
        // Since there is no status tab, no status reference is needed.
        return null;
    }

    @Override
    protected void toggleVisibility() {
        super.toggleVisibility();
        // Runs after the base toggle so the fetch-more button stays hidden whatever the base set.
        fetchOrdersBtn.setVisibility(View.GONE);
    }

    @Override
    protected void addSwipeListeners() {
        // Replaces the swipe behaviour: a swipe reloads the sales linked orders rather than
        // fetching more.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(true);
            getSalesLinkedOrdersList();
        });
    }

    @Override
    protected List<PickingOrderHeader> getOrdersListFromArguments(Bundle argsBundle) {
        return (List<PickingOrderHeader>) argsBundle
                .getSerializable(getResources().getString(R.string.pickingOrders));
    }

    @Override
    protected ArrayList<PickingOrderItem> getOrderItemsByStatus(PickingOrderHeader orderHeader) {
        ArrayList<PickingOrderItem> pickingItems = new ArrayList<>();
        // Only started, in-progress or open items are passed on; items in any other state are
        // dropped.
        for (PickingOrderItem item : orderHeader.getOrderItems()) {
            if (item.getItemStatus().getState().isStarted() || item.getItemStatus().getState().isInProgress()
                    || item.getItemStatus().getState().isOpen()) {
                pickingItems.add(item);
            }
        }
        return pickingItems;
    }

    @Override
    protected void segregateOrdersByTabList(List<? extends OrderHeader<? extends OrderItem>> ordersFetchedFromServer) {
        // The list is rebuilt on each call, so orders from an earlier fetch do not remain.
        ordersViewList.clear();

        // Segregate the orders based on the different tabs
        for (OrderHeader<? extends OrderItem> orderHeader : ordersFetchedFromServer) {
            // Headers of other types are skipped rather than cast. A kept header has at least one
            // started, in-progress or open item, the same states the item filter accepts.
            if (orderHeader instanceof PickingOrderHeader) {
                if (orderHeader.isAnyItemStarted() || orderHeader.isAnyItemInProgress()
                        || orderHeader.isAnyItemOpen()) {
                    ordersViewList.add((PickingOrderHeader) orderHeader);
                }
            }
        }
    }

    @Override
    public void refreshOrdersList() {
        // Refresh does the same reload as a swipe.
        getSalesLinkedOrdersList();
    }
}
