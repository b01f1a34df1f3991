/*
 * Lists production batches in two tabs, planned and started, within the flow inherited from
 * OrdersViewActivity. segregateOrders sorts the batches by header state into lists, and
 * setupAdapterAndAddFragments turns two of them into fragments. A scanned code is looked up on the
 * server as a batch barcode, and refreshing reloads the batch list from the server behind a
 * progress dialog. Opening items from an order does nothing here.
 */
package be.rennetra.combowarehouse.activities.productionbatch;

import android.os.Bundle;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.activities.OrdersViewActivity;
import be.rennetra.combowarehouse.core.adapters.ViewPagerAdapter;
import be.rennetra.combowarehouse.core.cross.structure.OrderHeader;
import be.rennetra.combowarehouse.core.cross.structure.OrderItem;
import be.rennetra.combowarehouse.enums.OrderType;
import be.rennetra.combowarehouse.fragments.ProductionAssignedBatchFragment;
import be.rennetra.combowarehouse.fragments.ProductionReadyBatchFragment;
import be.rennetra.combowarehouse.model.ProductionOrderBatch;
import be.rennetra.combowarehouse.utilities.ServerRequestUtil;
import be.rennetra.combowarehouse.utilities.Utils;

import java.util.List;

public class ProductionBatchTasksView extends OrdersViewActivity<ProductionOrderBatch, OrderItem> {

    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.productionBatchList);
    }

    @Override
    protected void setValues() {
        super.setValues();
    }

    @Override
    public int getSelectedtTab() {
        if (highlightedOrder != null) {
            // A highlighted batch with an item in progress opens the started tab (1); one with a
            // started item, or neither, ends at tab 0.
            if(highlightedOrder.isAnyItemInProgress()) return 1; //start with the inprogress tab
            else if (highlightedOrder.isAnyItemStarted()) return 0; //start with the planning tab
        }  else if (assignedOrdersList.isEmpty() && !readyOrdersList.isEmpty()) {
            // Without a highlighted batch, an empty planned list next to a non-empty started list
            // opens tab 1.
            return 1;
        }
        return 0;
    }

    @Override
    public void segregateOrders(List orders){
        this.assignedOrdersList.clear();
        this.readyOrdersList.clear();
        this.openOrdersList.clear();

        // A null list leaves all three lists empty.
        if(orders == null ) return;
        for (Object orderObject : orders) {
            if(orderObject == null ) continue;
            ProductionOrderBatch order = (ProductionOrderBatch) orderObject;
            // The checks are independent, so a batch whose state matches several flags lands in
            // several lists; both in-progress and final states go to the ready list.
            if(order.getHeaderStatus().getState().isStarted()) this.assignedOrdersList.add(orderObject);
            if(order.getHeaderStatus().getState().isInProgress() || order.getHeaderStatus().getState().isFinalState())
                this.readyOrdersList.add(orderObject);
            // The open list is filled, but no fragment is built for it below.
            if(order.getHeaderStatus().getState().isOpen()) this.openOrdersList.add(orderObject);

        }
    }

    @Override
    protected void setupAdapterAndAddFragments() {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        assignedOrdersFragment = new ProductionAssignedBatchFragment();
        Bundle startedOrdersFragmentBundle = new Bundle();
        startedOrdersFragmentBundle.putSerializable(getResources().getString(R.string.assignedOrdersList), assignedOrdersList);
        assignedOrdersFragment.setArguments(startedOrdersFragmentBundle);

        readyOrdersFragment = new ProductionReadyBatchFragment();
        Bundle inProgressOrdersFragmentBundle = new Bundle();
        inProgressOrdersFragmentBundle.putSerializable(getResources().getString(R.string.readyOrdersList), readyOrdersList);
        readyOrdersFragment.setArguments(inProgressOrdersFragmentBundle);

        // The assigned list is labelled with the plan status text and the ready list with the
        // started status text.
        adapter.addFragment(assignedOrdersFragment, getStartedOrdersStatus() + " " + Utils.getAggregateOrders(assignedOrdersList,true));
        adapter.addFragment(readyOrdersFragment, getInProgressOrdersStatus() + " " + Utils.getAggregateOrders(readyOrdersList,true));
        orderViewPager.setAdapter(adapter);
        ordersTabLayout.setupWithViewPager(orderViewPager);
    }

    @Override
    public void startItemsActivity(OrderHeader order) {

    }

    @Override
    protected String getOpenOrdersStatus() {
        return getResources().getString(R.string.openStatus);
    }

    @Override
    protected String getStartedOrdersStatus() {
        return getResources().getString(R.string.planStatus);
    }

    @Override
    protected String getInProgressOrdersStatus() {
        return getResources().getString(R.string.startedStatus);
    }

    @Override
    protected void checkScannedCodeOnServer(String barcode) {
        // The barcode is looked up on the server as a production batch, with this activity passed
        // in for the response.
        ServerRequestUtil.getProductionBatchByBarcode(serviceRequest, this, barcode);
    }

    @Override
    public OrderType getOrderType() {
        return OrderType.PRODUCTION_BATCH;
    }

    @Override
    public void refreshOrdersList() {
        // The progress dialog is shown before the request is started.
        showProgressDialog();
        ServerRequestUtil.productionBatchProcessing(serviceRequest, this);
    }
}
