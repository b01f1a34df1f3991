/*
 * Screen showing the orders linked to one production batch in three tabs: material picking, in
 * production and sales picking. getExtras reads the batch, the highlighted order, the barcode map
 * and the subtitle from the intent extras. onCreate then splits the batch's orders into three
 * lists, hands each list to its own fragment and selects the first useful tab, so it expects
 * productionOrderBatch and the layout fields to be set by super.onCreate. A scanned code is
 * matched against all linked orders, and the fragment for that order's kind is asked to open it.
 * Tab titles show each fragment's aggregate count and are refreshed on page change or through
 * updateFragmentTitle.
 */
package be.rennetra.combowarehouse.activities.productionbatch;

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
import be.rennetra.combowarehouse.fragments.MaterialPickingOrdersInBatchFragment;
import be.rennetra.combowarehouse.fragments.ProductionOrdersInBatchFragment;
import be.rennetra.combowarehouse.fragments.SalesPickingOrdersInBatchFragment;
import be.rennetra.combowarehouse.model.PickingOrderHeader;
import be.rennetra.combowarehouse.model.ProductionOrderBatch;
import be.rennetra.combowarehouse.model.ProductionOrderHeader;
import be.rennetra.combowarehouse.utilities.Utils;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Displays the orders linked to a production batch
 *
 */
public class OrdersInProductionBatchViewActivity<T extends OrderHeader, I extends OrderItem>  extends ComboScannerActivity {

    private static final String TAG = "OrdersViewActivity";


    /**
     * Order passed in through the extras under "highlightedOrder"; it may be null.
     */
    protected T highlightedOrder;
    /**
     * Map of scanned barcode to processing source, passed unchanged to each of the three
     * fragments.
     */
    private HashMap<String, ProcessingFrom> barcodeValuePair;


    /**
     * Set in getExtras to the first key of barcodeValuePair, or to the batch's own barcode when
     * the map is null or empty.
     */
    private String barcode;
    private String subTitle;

    private ProductionOrderBatch productionOrderBatch;

    /**
     * Each list feeds exactly one fragment; the lists hold both picking and production headers, so
     * their element type is only cast to T.
     */
    protected ArrayList<T> materialPickingOrdersList = new ArrayList<>();
    protected ArrayList<T> salesPickingOrdersList = new ArrayList<>();
    protected ArrayList<T> productionOrdersList = new ArrayList<>();

    protected ViewPager orderViewPager;
    protected TabLayout ordersTabLayout;

    protected OrdersViewFragment<T, I> materialPickingOrdersFragment;
    protected OrdersViewFragment<T, I> salesPickingOrdersFragment;
    protected OrdersViewFragment<T, I> productionOrdersFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must run before the fragments are built, because their argument bundles carry these
        // lists.
        segregateProductionBatchLinkedOrders(productionOrderBatch);
        setupAdapterAndAddFragments();

        if (subTitle != null){
            getSupportActionBar().setSubtitle(subTitle);
        }

        // Selects the tab index computed by getSelectedtTab from the segregated lists.
        ordersTabLayout.getTabAt(getSelectedtTab()).select();
    }

    private void segregateProductionBatchLinkedOrders(ProductionOrderBatch productionOrderBatch) {
        // The lists are cleared first so a repeated call does not duplicate entries.
        materialPickingOrdersList.clear();
        salesPickingOrdersList.clear();
        productionOrdersList.clear();

        // A batch carries at most one steps picking order, so the material tab holds zero or one
        // entry.
        if(productionOrderBatch.getStepsPickingOrder() != null) {
            materialPickingOrdersList.add((T) productionOrderBatch.getStepsPickingOrder());
        }

        if(productionOrderBatch.getSalesPickingOrders() != null) {
            salesPickingOrdersList.addAll((List) productionOrderBatch.getSalesPickingOrders());
        }

        if(productionOrderBatch.getLinkedProductionOrders() != null) {
            productionOrdersList.addAll((List) productionOrderBatch.getLinkedProductionOrders());
        }
    }

    @Override
    protected void getExtras() {
        super.getExtras();
        productionOrderBatch = (ProductionOrderBatch) extras.getSerializable(getResources().getString(R.string.productionOrderBatch));
        // The inherited ordersList keeps all linked orders of the batch and is what scanned codes
        // are matched against.
        ordersList = (ArrayList) productionOrderBatch.getLinkedOrders();
        this.highlightedOrder = (T) extras.getSerializable("highlightedOrder");
        barcodeValuePair = (HashMap<String, ProcessingFrom>) extras.getSerializable("barcodeValuePair");
        // With several barcode keys, which key comes first depends on HashMap iteration order.
        if(barcodeValuePair == null || barcodeValuePair.isEmpty()) {
            barcode = productionOrderBatch.getBarcode();
        } else {
            barcode = barcodeValuePair.keySet().iterator().next();
        }
        subTitle = extras.getString("subTitle");
    }

    @Override
    protected void setValues() {

    }

    @Override
    protected void addListeners() {
        orderViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The loading text stays as the title for any position other than 0, 1 or 2.
                String string = getResources().getString(R.string.msg_loading);

                // Positions follow the order in which fragments are added in
                // setupAdapterAndAddFragments: 0 material picking, 1 production, 2 sales picking.
                switch (position) {
                    case 0:
                        string = getResources().getString(R.string.materialPick) + " " + materialPickingOrdersFragment.getAggregateOrders();
                        break;
                    case 1:
                        string = getResources().getString(R.string.inproduction) + " " + productionOrdersFragment.getAggregateOrders();
                        break;
                    case 2:
                        string = getResources().getString(R.string.salesPick) + " " + salesPickingOrdersFragment.getAggregateOrders();
                        break;
                }
                ordersTabLayout.getTabAt(position).setText(string);

            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void mapLayout() {
        ordersTabLayout = (TabLayout) findViewById(R.id.orderTabLayout);
        orderViewPager = (ViewPager) findViewById(R.id.orderViewPager);
    }

    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.batchNumber) +" "+ productionOrderBatch.getBatchNumber();
    }

    @Override
    protected void mapContentView() {
        setContentView(R.layout.activity_orders_view);
    }

    @Override
    protected void verifyBarcodeForScannedOrder(String scannedCode) {

        // The selected tab is only logged; the match below searches all linked orders whichever
        // tab is shown.
        int position = ordersTabLayout.getSelectedTabPosition();
        Log.d(TAG, "Selected tab is " + position);
        boolean gotIt = false;
        OrderHeader order = null;
        // With no linked orders the scan is ignored silently, without the not-matched toast.
        if(ordersList == null ) return;

        // The comparison ignores case and the loop does not stop at a match, so if several headers
        // match by barcode or SSCC, the last one wins.
        for(OrderHeader header : (List<OrderHeader>) ordersList){
            if(header.getBarcode()!= null && header.getBarcode().equalsIgnoreCase(scannedCode) ||
                    header.getSscc()!= null && header.getSscc().equalsIgnoreCase(scannedCode)){
                gotIt = true;
                order = header;
            }

        }

        if(gotIt){
            // The order's barcode is recorded even when the match came through its SSCC.
            scannedBarcodeNr = order.getBarcode();
            // Production headers go to the production fragment; picking headers go to the sales or
            // material fragment by their sales flag; a match of any other type opens nothing.
            if (order instanceof ProductionOrderHeader) {
                ((OrdersViewFragment) productionOrdersFragment).startItemsActivity(order);
            } else if (order instanceof PickingOrderHeader) {
                // distinguish between sales and material picking
                if (((PickingOrderHeader) order).isSalesPicking()){
                    ((OrdersViewFragment) salesPickingOrdersFragment).startItemsActivity(order);
                } else {
                    ((OrdersViewFragment) materialPickingOrdersFragment).startItemsActivity(order);
                }
            }
        } else
            Toast.makeText(this, getResources().getString(R.string.orderNotMatched), Toast.LENGTH_SHORT).show();
    }


    @Override
    protected void setupActionBar() {
        super.setupActionBar();

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stored pallet details are cleared each time this screen returns to the foreground.
        Utils.clearPalletDetails(this);
    }

    public void updateFragmentTitle(){
        // Same labels as onPageSelected, applied to all three tabs at once, using the fragments'
        // counts rather than the initial list counts.
        ordersTabLayout.getTabAt(0).setText( getResources().getString(R.string.materialPick) + " " + materialPickingOrdersFragment.getAggregateOrders());
        ordersTabLayout.getTabAt(1).setText( getResources().getString(R.string.inproduction) + " " + productionOrdersFragment.getAggregateOrders());
        ordersTabLayout.getTabAt(2).setText( getResources().getString(R.string.salesPick) + " " + salesPickingOrdersFragment.getAggregateOrders());
    }

    public int getSelectedtTab(){
       // Example: no material picking order and two production orders gives tab 1; all three lists
       // empty gives tab 2.
       if (materialPickingOrdersList.isEmpty()) {
           return !productionOrdersList.isEmpty() ? 1 : 2;
       }
       return 0;
    }


    protected void setupAdapterAndAddFragments() {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // The double cast through the raw type is needed because the concrete fragment classes are
        // not declared with T and I.
        materialPickingOrdersFragment = (OrdersViewFragment<T, I>) (OrdersViewFragment) new MaterialPickingOrdersInBatchFragment();
        Bundle materialPickingOrderFragmentBundle = new Bundle();
        materialPickingOrderFragmentBundle.putSerializable(getResources().getString(R.string.materialPickingOrders), materialPickingOrdersList);
        materialPickingOrderFragmentBundle.putSerializable("barcodeValuePair", barcodeValuePair);
        materialPickingOrdersFragment.setArguments(materialPickingOrderFragmentBundle);

        productionOrdersFragment = (OrdersViewFragment<T, I>) (OrdersViewFragment) new ProductionOrdersInBatchFragment();
        Bundle productionOrderFragmentBundle = new Bundle();
        productionOrderFragmentBundle.putSerializable(getResources().getString(R.string.productionOrders), productionOrdersList);
        productionOrderFragmentBundle.putSerializable("barcodeValuePair", barcodeValuePair);
        productionOrdersFragment.setArguments(productionOrderFragmentBundle);

        salesPickingOrdersFragment = (OrdersViewFragment<T, I>) (OrdersViewFragment) new SalesPickingOrdersInBatchFragment();
        Bundle salesPickingOrderFragmentBundle = new Bundle();
        salesPickingOrderFragmentBundle.putSerializable(getResources().getString(R.string.salesPickingOrders), salesPickingOrdersList);
        salesPickingOrderFragmentBundle.putSerializable("barcodeValuePair", barcodeValuePair);
        salesPickingOrdersFragment.setArguments(salesPickingOrderFragmentBundle);

        Log.v(TAG, "Adding materialPickingOrdersFragment for productionBatch " + productionOrderBatch.getBatchNumber());
        // Initial titles count the lists through Utils.getAggregateOrders; the boolean argument is
        // true only for the sales picking list.
        adapter.addFragment(materialPickingOrdersFragment, getResources().getString(R.string.materialPick) + " " + Utils.getAggregateOrders(materialPickingOrdersList, false));

        Log.v(TAG, "Adding productionOrdersFragment for productionBatch " + productionOrderBatch.getBatchNumber());
        adapter.addFragment(productionOrdersFragment, getResources().getString(R.string.inproduction) + " " + Utils.getAggregateOrders(productionOrdersList, false));

        Log.v(TAG, "Adding salesPickingOrdersFragment for productionBatch " + productionOrderBatch.getBatchNumber());
        adapter.addFragment(salesPickingOrdersFragment, getResources().getString(R.string.salesPick) + " " + Utils.getAggregateOrders(salesPickingOrdersList, true));

        orderViewPager.setAdapter(adapter);
        // Linking the tab layout to the pager takes the tab titles from the adapter.
        ordersTabLayout.setupWithViewPager(orderViewPager);
    }

}
