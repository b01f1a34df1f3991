/*
 * Shows shipping orders in three tabs, using the fragment fields, order lists, pager and tab
 * layout inherited from OrdersViewActivity. setupAdapterAndAddFragments gives each fragment its
 * list in an argument bundle and titles each tab with a status label plus an aggregate from Utils.
 * It then binds the pager to the tab layout. Scanned barcodes and list refreshes go to the server
 * through ServerRequestUtil, with this activity passed as the callback receiver.
 */
package be.rennetra.combowarehouse.activities.shipping;

import android.os.Bundle;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.activities.OrdersViewActivity;
import be.rennetra.combowarehouse.core.adapters.ViewPagerAdapter;
import be.rennetra.combowarehouse.core.cross.structure.OrderHeader;
import be.rennetra.combowarehouse.enums.OrderType;
import be.rennetra.combowarehouse.fragments.ShippingAssignedOrdersFragment;
import be.rennetra.combowarehouse.fragments.ShippingOpenOrdersFragment;
import be.rennetra.combowarehouse.fragments.ShippingRfstOrdersFragment;
import be.rennetra.combowarehouse.model.ShippingHeader;
import be.rennetra.combowarehouse.model.ShippingItem;
import be.rennetra.combowarehouse.utilities.ServerRequestUtil;
import be.rennetra.combowarehouse.utilities.Utils;

/**
 * Shipment list in three tabs: assigned (started), ready for shipment (in progress) and open.
 */
public class ShippingOrdersViewActivity extends OrdersViewActivity<ShippingHeader, ShippingItem> {
    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.taskShipping);
    }

    @Override
    protected void setupAdapterAndAddFragments() {
        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        assignedOrdersFragment = new ShippingAssignedOrdersFragment();
        Bundle assignedBundle = new Bundle();
        // The bundle key is a resource string, so the fragment has to read the list back with that
        // same string.
        assignedBundle.putSerializable(getResources().getString(R.string.assignedOrdersList), assignedOrdersList);
        assignedOrdersFragment.setArguments(assignedBundle);

        readyOrdersFragment = new ShippingRfstOrdersFragment();
        Bundle readyBundle = new Bundle();
        readyBundle.putSerializable(getResources().getString(R.string.readyOrdersList), readyOrdersList);
        readyOrdersFragment.setArguments(readyBundle);

        openOrdersFragment = new ShippingOpenOrdersFragment();
        Bundle openBundle = new Bundle();
        openBundle.putSerializable(getResources().getString(R.string.openOrdersList), openOrdersList);
        openOrdersFragment.setArguments(openBundle);

        // The tab order (started, in progress, open) is the one OrdersViewActivity assumes.
        pagerAdapter.addFragment(assignedOrdersFragment, getStartedOrdersStatus() + " " + Utils.getAggregateOrders(assignedOrdersList, false));
        pagerAdapter.addFragment(readyOrdersFragment, getInProgressOrdersStatus() + " " + Utils.getAggregateOrders(readyOrdersList, false));
        pagerAdapter.addFragment(openOrdersFragment, getOpenOrdersStatus() + " " + Utils.getAggregateOrders(openOrdersList, false));

        // The adapter is set before setupWithViewPager so that the tab layout builds its tabs from
        // the adapter's page titles.
        orderViewPager.setAdapter(pagerAdapter);
        ordersTabLayout.setupWithViewPager(orderViewPager);
    }

    @Override
    protected String getOpenOrdersStatus() {
        return getResources().getString(R.string.openStatus);
    }

    @Override
    protected String getStartedOrdersStatus() {
        return getResources().getString(R.string.assignedStatus);
    }

    @Override
    protected String getInProgressOrdersStatus() {
        return getResources().getString(R.string.inprogressStatus);
    }

    @Override
    protected void checkScannedCodeOnServer(String barcode) {
        // The lookup result comes back through this activity's server callbacks.
        ServerRequestUtil.getShippingOrderByBarcode(serviceRequest, this, barcode);
    }

    @Override
    public OrderType getOrderType() {
        return OrderType.SHIPPING;
    }

    @Override
    public void startItemsActivity(OrderHeader orderHeader) {
    }

    @Override
    public void refreshOrdersList() {
        // The dialog is shown before the list request goes out, so the user sees the reload start.
        showProgressDialog();
        ServerRequestUtil.getShippingOrdersList(serviceRequest, this, this);
    }
}
