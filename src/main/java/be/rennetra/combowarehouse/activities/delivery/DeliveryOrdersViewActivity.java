/*
 * Shows the delivery orders list as two tabs: assigned orders at position 0 and open orders at
 * position 1, each in a fragment that receives its list through a Bundle. A scanned barcode is
 * first matched against the list of the selected tab. A match opens that order's items through the
 * tab's fragment; otherwise the barcode goes to the server. onSuccess merges the returned headers
 * into ordersList and restarts the orders view. Tab titles join a status label with an aggregate
 * taken from the lists at setup and from the fragments on later refreshes.
 */
package be.rennetra.combowarehouse.activities.delivery;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.activities.OrdersViewActivity;
import be.rennetra.combowarehouse.core.adapters.ViewPagerAdapter;
import be.rennetra.combowarehouse.core.cross.structure.OrderHeader;
import be.rennetra.combowarehouse.core.fragments.OrdersViewFragment;
import be.rennetra.combowarehouse.enums.OrderType;
import be.rennetra.combowarehouse.fragments.DeliveryAssignedOrdersFragment;
import be.rennetra.combowarehouse.fragments.DeliveryOpenOrdersFragment;
import be.rennetra.combowarehouse.model.DeliveryHeader;
import be.rennetra.combowarehouse.model.DeliveryItem;
import be.rennetra.combowarehouse.utilities.ServerRequestUtil;
import be.rennetra.combowarehouse.utilities.Utils;

import java.util.List;

import retrofit2.Response;

public class DeliveryOrdersViewActivity extends OrdersViewActivity<DeliveryHeader, DeliveryItem> {
    private static final String TAG = "DeliveryOrdersViewActivity";

    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.openDeliveryOrders);
    }

    protected void setValues() {
        super.setValues();
        // Runs after the base class has set its values, so pallet details held by Utils are
        // cleared each time this screen sets them up.
        Utils.clearPalletDetails(this);
    }

    /**
     * The order of the addFragment calls fixes the tab positions: assigned is 0 and open is 1.
     * verifyBarcodeForScannedOrder, updateFragmentTitle and getSelectedtTab all rely on that
     * mapping. Each fragment reads its list under a string-resource key.
     */
    protected void setupAdapterAndAddFragments() {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        openOrdersFragment = new DeliveryOpenOrdersFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(getResources().getString(R.string.openOrdersList), openOrdersList);
        openOrdersFragment.setArguments(bundle);
        assignedOrdersFragment = new DeliveryAssignedOrdersFragment();

        Bundle bundle1 = new Bundle();
        bundle1.putSerializable(getResources().getString(R.string.assignedOrdersList), assignedOrdersList);
        assignedOrdersFragment.setArguments(bundle1);

        // Each title is the status label, a space, then the Utils aggregate for that list; the
        // boolean is false for the assigned list and true for the open one.
        adapter.addFragment(assignedOrdersFragment, getStartedOrdersStatus() + " " + Utils.getAggregateOrders(assignedOrdersList, false));
        adapter.addFragment(openOrdersFragment, getOpenOrdersStatus() + " " + Utils.getAggregateOrders(openOrdersList, true));

        orderViewPager.setAdapter(adapter);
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
        return getResources().getString(R.string.inprogress);
    }

    @Override
    protected void checkScannedCodeOnServer(String barcode) {
        // This activity is passed to ServerRequestUtil; its onSuccess handles DELIVERY_BARCODE
        // replies by merging the returned headers.
        ServerRequestUtil.getDeliveryOrdersByBarcode(serviceRequest, this, barcode);
    }

    @Override
    public OrderType getOrderType() {
        return OrderType.DELIVERY;
    }


    @Override
    protected void verifyBarcodeForScannedOrder(String barcode) {
        int currentTab = ordersTabLayout.getSelectedTabPosition();
        Log.d(TAG, "Selected tab is " + currentTab);
        List<DeliveryHeader> list = null;
        OrdersViewFragment<DeliveryHeader, DeliveryItem> viewFragment = null;
        // Position 0 maps to the assigned list and fragment and position 1 to the open ones,
        // matching the order in which tabs were added.
        switch (currentTab) {
            case 0:
                list = (List<DeliveryHeader>) assignedOrdersList;
                viewFragment = assignedOrdersFragment;
                break;
            case 1:
                list = (List<DeliveryHeader>) openOrdersList;
                viewFragment = openOrdersFragment;
                break;

        }
        boolean found = false;
        DeliveryHeader orderHeader = null;
        // Barcodes are compared ignoring case, so a scanned "abc" matches a header barcode "ABC",
        // and headers with no barcode are skipped. The loop does not stop at a match, so if
        // several headers match, the last one is used.
        for (DeliveryHeader header : list) {
            if (header.getBarcode() != null && header.getBarcode().equalsIgnoreCase(barcode)) {
                orderHeader = header;
                found = true;
            }
        }
        // A barcode that matches nothing on the current tab is looked up on the server instead.
        if (found) {
            viewFragment.startItemsActivity(orderHeader);
        } else {
            checkScannedCodeOnServer(barcode);
        }
    }

    @Override
    public void updateFragmentTitle() {
        // Later refreshes take the aggregates from the fragments themselves, not from the activity
        // lists that were used when the tabs were built.
        ordersTabLayout.getTabAt(0).setText(getStartedOrdersStatus() + " " + assignedOrdersFragment.getAggregateOrders());
        ordersTabLayout.getTabAt(1).setText(getOpenOrdersStatus() + " " + openOrdersFragment.getAggregateOrders());
    }

    @Override
    public int getSelectedtTab() {
        // With a highlighted order, any open item selects the open tab (1), and otherwise it lands
        // on tab 0. Without one, the open tab is chosen only when the assigned list is empty.
        if (highlightedOrder != null) {
            if (highlightedOrder.isAnyItemOpen()) {
                return 1;
            } else if (highlightedOrder.isAnyItemStarted()) {
                return 0;
            }
        } else if (assignedOrdersList.isEmpty()) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onSuccess(ServerRequestUtil.ServerRequestReponse reponse, Response response) {
        hideProgressDialog();
        switch (reponse) {
            case DELIVERY_BARCODE:
                // Each returned header is flagged as scanned on the home screen and matched by
                // headerId against ordersList. A new header is appended; an existing one only gets
                // the flag. The whole list then reopens the orders view, and a null or empty body
                // shows a toast instead.
                List<DeliveryHeader> list = (List<DeliveryHeader>) response.body();
                if (list != null && !list.isEmpty()) {
                    for (DeliveryHeader header : list) {
                        header.setScannedOnHomeScreen(true);
                        DeliveryHeader orderHeader = ((List<DeliveryHeader>) ordersList).stream().filter(o -> o.getHeaderId().equals(header.getHeaderId())).findFirst().orElse(null);
                        if (orderHeader == null) {
                            ordersList.add(header);
                        } else {
                            orderHeader.setScannedOnHomeScreen(true);
                        }
                    }
                    startOrdersViewActivity(ordersList, OrderType.DELIVERY);
                } else {
                    Toast.makeText(this, R.string.noDeliveryOrderWithScannedBarcode, Toast.LENGTH_SHORT).show();
                }
                break;
            // Every other reply kind is left to the base class; the progress dialog has already
            // been hidden above.
            default:
                super.onSuccess(reponse, response);
        }
    }

    @Override
    public void refreshOrdersList() {
        // The dialog shown here is hidden at the start of onSuccess.
        showProgressDialog();
        ServerRequestUtil.getDeliveryOrdersList(serviceRequest, this, this);
    }

    /**
     * Does nothing at activity level; items for a matched barcode are opened through the tab
     * fragment's startItemsActivity instead.
     */
    @Override
    public void startItemsActivity(OrderHeader orderHeader) {

    }
}
