/*
 * Shows an overview of shipments that still have work left, keeping only those with an item that
 * is started, in progress or open. The same three states decide which items reach the items view.
 * A swipe or a refresh reloads the list of orders linked to sales, with no route needed. There is
 * no status tab, and updateStatus does nothing.
 */
package be.rennetra.combowarehouse.fragments;

import android.os.Bundle;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.cross.structure.OrderHeader;
import be.rennetra.combowarehouse.core.cross.structure.OrderItem;
import be.rennetra.combowarehouse.enums.StatusReference;
import be.rennetra.combowarehouse.model.ShippingHeader;
import be.rennetra.combowarehouse.model.ShippingItem;

import java.util.ArrayList;
import java.util.List;

public class ShippingOverviewOrdersFragment extends ShippingOrdersFragment {

    @Override
    protected void addSwipeListeners() {
        // The spinner is turned on before the reload starts, so the user sees the swipe take
        // effect at once.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(true);
            getSalesLinkedOrdersList();
        });
    }

    @Override
    protected List<ShippingHeader> getOrdersListFromArguments(Bundle arguments) {
        return (List<ShippingHeader>) arguments.getSerializable(getResources().getString(R.string.shippingOrders));
    }

    @Override
    protected StatusReference getCurrentStatusTab() {
        return null;
    }

    @Override
    protected ArrayList<ShippingItem> getOrderItemsByStatus(ShippingHeader orderHeader) {
        // For example, an order with one open item and one finished item passes only the open
        // item.
        ArrayList<ShippingItem> items = new ArrayList<>();
        for (ShippingItem item : orderHeader.getOrderItems()) {
            if (item.getItemStatus().getState().isStarted() || item.getItemStatus().getState().isInProgress()
                    || item.getItemStatus().getState().isOpen()) {
                items.add(item);
            }
        }
        return items;
    }

    @Override
    protected void segregateOrdersByTabList(List<? extends OrderHeader<? extends OrderItem>> shippingList) {
        // The list is cleared first, so orders that no longer qualify vanish after each pass.
        getOrdersViewList().clear();
        for (OrderHeader<? extends OrderItem> o : shippingList) {
            if (o instanceof ShippingHeader && (o.isAnyItemStarted() || o.isAnyItemInProgress()
                    || o.isAnyItemOpen())) {
                getOrdersViewList().add((ShippingHeader) o);
            }
        }
    }

    @Override
    public void refreshOrdersList() {
        // This replaces the base behaviour, which reloads only when a transport route is chosen.
        getSalesLinkedOrdersList();
    }

    @Override
    protected void updateStatus(List<ShippingHeader> items) {
    }
}
