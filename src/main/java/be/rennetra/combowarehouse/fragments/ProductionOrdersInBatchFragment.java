/*
 * Lists the production orders that come with a production batch, taken from the fragment
 * arguments, and shows only the orders that are still active. segregateOrdersByTabList picks the
 * orders that have any started, in-progress or open step. getOrderItemsByStatus picks the matching
 * steps of one order. A swipe or a call to refreshOrdersList reloads the orders through
 * getProductionBatchLinkedOrders. An order whose header has reached a final state cannot be
 * opened.
 */
package be.rennetra.combowarehouse.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.cross.structure.OrderHeader;
import be.rennetra.combowarehouse.core.cross.structure.OrderItem;
import be.rennetra.combowarehouse.enums.StatusReference;
import be.rennetra.combowarehouse.model.ProductionOrderHeader;
import be.rennetra.combowarehouse.model.ProductionOrderStep;

import java.util.ArrayList;
import java.util.List;

public class ProductionOrdersInBatchFragment extends ProductionOrdersFragment {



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
            getProductionBatchLinkedOrders();

        });
    }

    @Override
    protected List<ProductionOrderHeader> getOrdersListFromArguments(Bundle bundle) {
        // The cast is unchecked, so elements are checked as ProductionOrderHeader only when they
        // are used later; a missing key gives null.
        return (List<ProductionOrderHeader>) bundle.getSerializable(getResources().getString(R.string.productionOrders));
    }

    @Override
    protected StatusReference getCurrentStatusTab() {
        // No status tab applies here; the started, in-progress or open checks below decide which
        // orders and steps show.
        return null;
    }

    @Override
    protected void segregateOrdersByTabList(List<? extends OrderHeader<? extends OrderItem>> ordersList) {

        // Cleared first so that a refresh replaces the list rather than appending duplicates. The
        // instanceof check skips non-production headers, and an order whose steps are in none of
        // the three states is left out.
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
        // Builds a new list on each call and drops steps in any other state; an order with three
        // steps, one of them open, gives a one-element list.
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
        getProductionBatchLinkedOrders();
    }

    @Override
    public void onItemClick(ProductionOrderHeader orderHeader) {
        // An order whose header is in a final state is not opened; a short toast with the
        // click_sales_picking message is shown instead, and every other order goes to the parent's
        // handling.
        if(orderHeader.getHeaderStatus().getState().isFinalState()){
            Toast.makeText(mContext, getString(R.string.click_sales_picking),Toast.LENGTH_SHORT).show();
        }   else {
            super.onItemClick(orderHeader);
        }

    }
}
