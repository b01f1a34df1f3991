/*
 * Shows the orders linked to a sale in three tabs: production, picking and shipping. A scan can
 * open one of those orders. getExtras reads an order list, a highlighted order and a map from
 * barcode to ProcessingFrom out of the launching intent. onCreate passes the order list to
 * segregateSalesLinkedOrders, builds one fragment each from productionOrdersList,
 * pickingOrdersList and shippingOrdersList, and selects the first non-empty stage. A scanned code
 * is matched against each order's barcode or SSCC and sent to the fragment for that order's type.
 * Each tab title carries an aggregate count; it is refreshed on page change or through
 * updateFragmentTitle.
 */
package be.rennetra.combowarehouse.activities.sales;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.activities.ComboScannerActivity;
import be.rennetra.combowarehouse.core.adapters.ViewPagerAdapter;
import be.rennetra.combowarehouse.core.cross.structure.OrderHeader;
import be.rennetra.combowarehouse.core.cross.structure.OrderItem;
import be.rennetra.combowarehouse.core.fragments.OrdersViewFragment;
import be.rennetra.combowarehouse.enums.ProcessingFrom;
import be.rennetra.combowarehouse.fragments.PickingOverviewOrdersFragment;
import be.rennetra.combowarehouse.fragments.ProductionOverviewOrdersFragment;
import be.rennetra.combowarehouse.fragments.ShippingOverviewOrdersFragment;
import be.rennetra.combowarehouse.model.PickingOrderHeader;
import be.rennetra.combowarehouse.model.ProductionOrderHeader;
import be.rennetra.combowarehouse.model.ShippingHeader;
import be.rennetra.combowarehouse.utilities.Utils;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class SalesOverviewActivity<T extends OrderHeader,I extends OrderItem> extends ComboScannerActivity {
    private static final String TAG = "OrdersViewActivity";
    /**
     * Used as the action-bar subtitle. It holds the first key of barcodeValuePair, or null when
     * the map is absent or empty.
     */
    private String barcode;
    /**
     * Passed as it is into each fragment's arguments under "barcodeValuePair".
     */
    private HashMap<String,ProcessingFrom> barcodeValuePair;



    protected ViewPager orderViewPager;

    protected TabLayout ordersTabLayout;


    protected T highlightedOrder;

    protected OrdersViewFragment<T,I> pickingOrdersFragment;
    protected OrdersViewFragment<T,I> productionOrdersFragment;
    protected OrdersViewFragment<T,I> shippingOrdersFragment;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setupAdapterAndAddFragments and getSelectedtTab, because both read the
        // three per-stage lists.
        segregateSalesLinkedOrders(ordersList);
        setupAdapterAndAddFragments();

        getSupportActionBar().setSubtitle(barcode);
        // Tabs exist only once setupAdapterAndAddFragments has linked the tab layout to the pager,
        // so this call must come after it.
        ordersTabLayout.getTabAt(getSelectedtTab()).select();

    }

    @Override
    protected void getExtras() {
        super.getExtras();
        ordersList=(ArrayList) extras.getSerializable(getResources().getString(R.string.ordersList));
        highlightedOrder=(T) extras.getSerializable("highlightedOrder");
        barcodeValuePair=(HashMap<String, ProcessingFrom>) extras.getSerializable("barcodeValuePair");
        if (barcodeValuePair != null && !barcodeValuePair.isEmpty()) {
            // HashMap iteration order is unspecified. With one entry this is that entry's key;
            // with several, the key chosen is arbitrary.
            barcode= barcodeValuePair.keySet().iterator().next();
        }
    }


    @Override
    protected void addListeners() {
        orderViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                String title = getResources().getString(R.string.msg_loading);
                switch (i) {
                    case 0:
                        title = getResources().getString(R.string.inproduction) + " " + productionOrdersFragment.getAggregateOrders();
                        break;
                    case 1:
                        title = getResources().getString(R.string.inpicking)+" " + pickingOrdersFragment.getAggregateOrders();
                        break;
                    case 2:
                        title = getResources().getString(R.string.inshipping) + " " + shippingOrdersFragment.getAggregateOrders();
                        break;
                }
                ordersTabLayout.getTabAt(i).setText(title);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    @Override
    protected void mapLayout() {
        ordersTabLayout = (TabLayout) findViewById(R.id.orderTabLayout);
        orderViewPager = (ViewPager) findViewById(R.id.orderViewPager);
    }

    @Override
    protected void setValues() {
    }




    protected String getActionBarTitle() {
        return this.getResources().getString(R.string.sales_overview);
    }

    @Override
    protected void mapContentView() {
        setContentView(R.layout.activity_orders_view);
    }



    @Override
    protected void verifyBarcodeForScannedOrder(String scannedBarcode){
        // The selected tab is only logged; matching below does not depend on it.
        int selectedTab = ordersTabLayout.getSelectedTabPosition();
        Log.d(TAG,"Selected tab is "+ selectedTab);
        OrderHeader matchedHeader=null;
        boolean matchFound=false;

        if (ordersList==null){
            return;
        }
        // Every header is checked. A case-insensitive match on either barcode or SSCC replaces any
        // earlier match, so when several orders match, the last one in list order wins.
        for (OrderHeader header:(List<OrderHeader>) ordersList){
            if (header.getBarcode()!=null) {
                if (header.getBarcode().equalsIgnoreCase(scannedBarcode)){
                    matchedHeader=header;
                    matchFound=true;
                }
            }
            if (header.getSscc()!=null){
                if (header.getSscc().equalsIgnoreCase(scannedBarcode)){
                    matchedHeader=header;
                    matchFound=true;
                }
            }
        }
        if (matchFound){
            // This stores the matched order's barcode, not the scanned text. An SSCC scan
            // therefore records the barcode, which is null if the header has none.
            scannedBarcodeNr=matchedHeader.getBarcode();
            // The header's runtime class picks the fragment. A matched header of any other type
            // opens nothing and shows no message.
            if (matchedHeader instanceof  ProductionOrderHeader){
                ((OrdersViewFragment) productionOrdersFragment).startItemsActivity(matchedHeader);
            } else if (matchedHeader instanceof  PickingOrderHeader){
                ((OrdersViewFragment) pickingOrdersFragment).startItemsActivity(matchedHeader);
            } else if (matchedHeader instanceof  ShippingHeader){
                ((OrdersViewFragment) shippingOrdersFragment).startItemsActivity(matchedHeader);
            }

        } else {
            Toast.makeText(this, getResources().getString(R.string.orderNotMatched), Toast.LENGTH_SHORT).show();
        }
    }


    protected void setupActionBar() {
        super.setupActionBar();
        // requireNonNull throws if the activity has no support action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from an items screen opened by a scan.
        Utils.clearPalletDetails(this);
    }


    /**
     * Assumes tabs 0, 1 and 2 are production, picking and shipping, as setupAdapterAndAddFragments
     * adds them.
     */
    public void updateFragmentTitle() {
        ordersTabLayout.getTabAt(0).setText(getResources().getString(R.string.inproduction) + " " + productionOrdersFragment.getAggregateOrders());
        ordersTabLayout.getTabAt(1).setText(getResources().getString(R.string.inpicking)+" " + pickingOrdersFragment.getAggregateOrders());
        ordersTabLayout.getTabAt(2).setText(getResources().getString(R.string.inshipping) + " " + shippingOrdersFragment.getAggregateOrders());
    }

    public int getSelectedtTab(){
        // 2 (shipping) is the fallback. For example, empty production and three picking orders
        // gives 1. Empty production and empty picking gives 2, whether or not shipping has orders.
        int tabNr=2;

        if (productionOrdersList.isEmpty()){
            if (pickingOrdersList.isEmpty()){
                tabNr=2;
            } else {
                tabNr=1;
            }
        } else {
            tabNr=0;
        }
        return tabNr;
    }


    protected  void setupAdapterAndAddFragments(){
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // The raw cast drops the concrete fragment's type arguments so it can be stored as
        // OrdersViewFragment<T,I>. The conversion is unchecked.
        productionOrdersFragment=(OrdersViewFragment<T,I>) (OrdersViewFragment) new ProductionOverviewOrdersFragment();
        // Each fragment gets its own Bundle. It holds that fragment's stage list under a
        // string-resource key plus the shared barcodeValuePair.
        Bundle bundle = new Bundle();
        bundle.putSerializable(getResources().getString(R.string.productionOrders), productionOrdersList);
        bundle.putSerializable("barcodeValuePair",barcodeValuePair);
        productionOrdersFragment.setArguments(bundle);

        pickingOrdersFragment=(OrdersViewFragment<T,I>) (OrdersViewFragment) new PickingOverviewOrdersFragment();
        bundle = new Bundle();
        bundle.putSerializable(getResources().getString(R.string.pickingOrders), pickingOrdersList);
        bundle.putSerializable("barcodeValuePair",barcodeValuePair);

        pickingOrdersFragment.setArguments(bundle);

        shippingOrdersFragment=(OrdersViewFragment<T,I>) (OrdersViewFragment) new ShippingOverviewOrdersFragment();
        bundle = new Bundle();
        bundle.putSerializable(getResources().getString(R.string.shippingOrders), shippingOrdersList);
        bundle.putSerializable("barcodeValuePair",barcodeValuePair);
        shippingOrdersFragment.setArguments(bundle);

        Log.v(TAG,"Adding productionOrdersFragment");
        // Initial titles count through Utils.getAggregateOrders, with the flag true only for
        // shipping. Later refreshes use each fragment's getAggregateOrders instead.
        adapter.addFragment(productionOrdersFragment, getResources().getString(R.string.inproduction)+" "+
                Utils.getAggregateOrders(productionOrdersList, false));
        Log.v(TAG,"Adding pickingOrdersFragment");
        adapter.addFragment(pickingOrdersFragment, getResources().getString(R.string.inpicking)+" "+
                Utils.getAggregateOrders(pickingOrdersList, false));
        Log.v(TAG,"Adding shippingOrdersFragment");
        adapter.addFragment(shippingOrdersFragment, getResources().getString(R.string.inshipping)+" "+
                Utils.getAggregateOrders(shippingOrdersList, true));

        orderViewPager.setAdapter(adapter);
        // Builds the tabs from the adapter's page titles, which gives onCreate and the page
        // listener tabs to look up.
        ordersTabLayout.setupWithViewPager(orderViewPager);
    }

}
