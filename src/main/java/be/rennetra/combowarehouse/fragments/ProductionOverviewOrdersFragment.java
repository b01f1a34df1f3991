/*
 * Shows the production orders from the fragment arguments, keeping only those with a started,
 * in-progress or open step. segregateOrdersByTabList builds the visible order list and
 * getOrderItemsByStatus builds the visible steps of one order, both with the same three-state
 * check. A swipe or refreshOrdersList reloads the orders through getSalesLinkedOrdersList.
 */
package be.rennetra.combowarehouse.fragments;

import android.os.Bundle;
import android.view.View;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.cross.structure.OrderHeader;
import be.rennetra.combowarehouse.core.cross.structure.OrderItem;
import be.rennetra.combowarehouse.enums.StatusReference;
import be.rennetra.combowarehouse.model.ProductionOrderHeader;
import be.rennetra.combowarehouse.model.ProductionOrderStep;

import java.util.ArrayList;
import java.util.List;

public class ProductionOverviewOrdersFragment extends ProductionOrdersFragment {

    @Override
    protected void toggleVisibility() {
        super.toggleVisibility();
        // Called after super, so this hide is the last setting applied to the fetch button.
        fetchOrdersBtn.setVisibility(View.GONE);
    }

    @Override
    protected void addSwipeListeners() {
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(true);
            getSalesLinkedOrdersList();

        });
    }

    @Override
    protected List<ProductionOrderHeader> getOrdersListFromArguments(Bundle bundle) {
        // The unchecked cast does not verify the element type; a missing key gives null.
        return (List<ProductionOrderHeader>) bundle.getSerializable(getResources().getString(R.string.productionOrders));
    }

    @Override
    protected StatusReference getCurrentStatusTab() {
        // Returns null because this view is not split by a status tab.
        return null;
    }

    @Override
    protected void segregateOrdersByTabList(List<? extends OrderHeader<? extends OrderItem>> ordersList) {

        // Cleared before refilling so a reload does not duplicate rows; headers that are not
        // production orders, or that have no active step, are skipped.
        getOrdersViewList().clear();
        for (OrderHeader<?> order : ordersList) {
            if (order instanceof ProductionOrderHeader) {
                if (order.isAnyItemStarted() || order.isAnyItemInProgress() || order.isAnyItemOpen()) {
                    getOrdersViewList().add((ProductionOrderHeader) order);
                }
            }
        }

    }

    @Override
    protected ArrayList<ProductionOrderStep> getOrderItemsByStatus(ProductionOrderHeader orderHeader) {
        // Returns a new list of only the started, in-progress or open steps; if the order has none
        // of these, the list is empty.
        ArrayList<ProductionOrderStep> filteredOrderItemsList = new ArrayList<>();
        for(ProductionOrderStep step: orderHeader.getOrderItems()){
            if(step.getItemStatus().getState().isStarted() || step.getItemStatus().getState().isInProgress() || step.getItemStatus().getState().isOpen() ){
                filteredOrderItemsList.add(step);
            }
        }
        return filteredOrderItemsList;
    }

    @Override
    public void refreshOrdersList() {
        // Uses the same reload as the swipe listener.
        getSalesLinkedOrdersList();
    }
}
