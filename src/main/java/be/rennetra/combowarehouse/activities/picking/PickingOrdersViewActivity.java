/*
 * Lists picking orders in three tabs: assigned, in progress and open. Each tab is a fragment that
 * receives its list through a bundle. Before the base class sorts the headers into those lists,
 * segregateOrders removes items linked to a production batch from each header. Scanned barcodes
 * are looked up on the server, and refreshOrdersList reloads the whole list.
 */
package be.rennetra.combowarehouse.activities.picking;

import android.os.Bundle;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.activities.OrdersViewActivity;
import be.rennetra.combowarehouse.core.adapters.ViewPagerAdapter;
import be.rennetra.combowarehouse.core.cross.structure.OrderHeader;
import be.rennetra.combowarehouse.enums.OrderType;
import be.rennetra.combowarehouse.enums.PickingType;
import be.rennetra.combowarehouse.fragments.PickingAssignedOrdersFragment;
import be.rennetra.combowarehouse.fragments.PickingOpenHeadersFragment;
import be.rennetra.combowarehouse.fragments.PickingPickedOrdersFragment;
import be.rennetra.combowarehouse.model.PickingOrderHeader;
import be.rennetra.combowarehouse.model.PickingOrderItem;
import be.rennetra.combowarehouse.utilities.ServerRequestUtil;
import be.rennetra.combowarehouse.utilities.Utils;

import java.util.List;

public class PickingOrdersViewActivity extends OrdersViewActivity<PickingOrderHeader, PickingOrderItem> {

    /**
     * Written only by checkForSalesPicking, which only ever sets it to true.
     */
    private boolean isSalesPicking = false;

    @Override
    protected String getActionBarTitle() {
        return this.getResources().getString(R.string.title_picking_order_list);
    }

    @Override
    protected void getExtras() {
        super.getExtras();
    }

    /**
     * Returns true if any header in ordersList has the SalesOrderPicking type. The flag is never
     * cleared, so once it is true, later calls return true even after the list changes.
     */
    private boolean checkForSalesPicking() {
        if (ordersList != null && !ordersList.isEmpty()) {
            for (Object order : ordersList) {
                if (order instanceof PickingOrderHeader) {
                    PickingOrderHeader pickingOrder = (PickingOrderHeader) order;
                    if (pickingOrder.getPickingType() != null && pickingOrder.getPickingType().equals(PickingType.SalesOrderPicking)) {
                        this.isSalesPicking = true;
                    }
                }
            }
        }
        return this.isSalesPicking;
    }

    @Override
    protected void setupAdapterAndAddFragments() {
        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        assignedOrdersFragment = new PickingAssignedOrdersFragment();
        Bundle bundle = new Bundle();
        // Each bundle key comes from a string resource, and the matching fragment must read its
        // list under the same key.
        bundle.putSerializable(this.getResources().getString(R.string.assignedOrdersList), assignedOrdersList);
        assignedOrdersFragment.setArguments(bundle);

        readyOrdersFragment = new PickingPickedOrdersFragment();
        Bundle fifoBundle = new Bundle();
        fifoBundle.putSerializable(this.getResources().getString(R.string.readyOrdersList), readyOrdersList);
        readyOrdersFragment.setArguments(fifoBundle);

        this.openOrdersFragment = new PickingOpenHeadersFragment();
        Bundle bundleOpen = new Bundle();
        bundleOpen.putSerializable(this.getResources().getString(R.string.openOrdersList), openOrdersList);
        this.openOrdersFragment.setArguments(bundleOpen);

        // Tab order matters because setupWithViewPager takes titles from the adapter in the order
        // fragments are added. Each title is the status label plus an aggregate from Utils for
        // that list.
        pagerAdapter.addFragment(assignedOrdersFragment, getStartedOrdersStatus() + " " + Utils.getAggregateOrders(assignedOrdersList, false));
        pagerAdapter.addFragment(readyOrdersFragment, getInProgressOrdersStatus() + " " + Utils.getAggregateOrders(readyOrdersList, false));
        pagerAdapter.addFragment(openOrdersFragment, getOpenOrdersStatus() + " " + Utils.getAggregateOrders(openOrdersList, false));

        orderViewPager.setAdapter(pagerAdapter);
        ordersTabLayout.setupWithViewPager(orderViewPager);
    }

    @Override
    protected String getOpenOrdersStatus() {
        return this.getResources().getString(R.string.openStatus);
    }

    @Override
    protected String getStartedOrdersStatus() {
        return this.getResources().getString(R.string.assignedStatus);
    }

    @Override
    protected String getInProgressOrdersStatus() {
        return this.getResources().getString(R.string.inprogressStatus);
    }

    @Override
    protected void checkScannedCodeOnServer(String barcode) {
        ServerRequestUtil.getPickingOrderByBarcode(serviceRequest, this, barcode);
    }


    @Override
    public void segregateOrders(List orders) {
        // The unchecked cast means every element must be a PickingOrderHeader, or a
        // ClassCastException is thrown. The removal changes the header objects in place, so the
        // base class only ever sees the remaining items.
        for (PickingOrderHeader pickingOrderHeader : (List<PickingOrderHeader>) orders) {
            if (pickingOrderHeader.getOrderItems() != null) {
                pickingOrderHeader.getOrderItems().removeIf(item -> item.isLinkedToProductionBatch());
            }
        }
        super.segregateOrders(orders);
    }

    @Override
    public OrderType getOrderType() {
        return OrderType.PICKING;
    }

    @Override
    public void startItemsActivity(OrderHeader orderHeader) {
    }

    @Override
    public void refreshOrdersList() {
        // The progress dialog is shown before the request. The reply arrives through this activity
        // as both listener arguments.
        showProgressDialog();
        ServerRequestUtil.getPickingOrdersList(this.serviceRequest, this, this);
    }

}
