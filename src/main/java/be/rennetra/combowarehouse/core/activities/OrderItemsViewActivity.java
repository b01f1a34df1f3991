/*
 * Abstract base screen that lists an order's items in a RecyclerView, grouped under parent ids,
 * and matches scanned barcodes or item taps to those items before handing them to subclass steps.
 * getExtras either takes a ready OrderProcessingEntity or builds one and reads the separate
 * extras, which setValues then copies into the entity before grouping the items and building the
 * adapter. Scans go through verifyBarcodeForScannedOrder, verifyBarcodeAndProceed and
 * processMatchedItem to the abstract checkStatusAndAct, and taps take the same path through
 * onItemClick. navigateToNextActivity records the container and chosen item in the entity before
 * startNextActivity. The list menu button and Up navigation refetch the user's orders and open
 * either the orders view or the home page.
 */
package be.rennetra.combowarehouse.core.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.login.MainHomePage;
import be.rennetra.combowarehouse.core.adapters.OrderItemsViewAdapter;
import be.rennetra.combowarehouse.core.cross.structure.OrderHeader;
import be.rennetra.combowarehouse.core.cross.structure.OrderItem;
import be.rennetra.combowarehouse.entities.ContainerEntity;
import be.rennetra.combowarehouse.entities.processingEntity.OrderProcessingEntity;
import be.rennetra.combowarehouse.enums.ProcessingFrom;
import be.rennetra.combowarehouse.interfaces.ComboTaskFlow;
import be.rennetra.combowarehouse.interfaces.OrderProcessingWorkflow;
import be.rennetra.combowarehouse.model.DeliveryItem;
import be.rennetra.combowarehouse.model.OrderItemFields;
import be.rennetra.combowarehouse.model.PickingOrderItem;
import be.rennetra.combowarehouse.model.ShippingItem;
import be.rennetra.combowarehouse.remote.ServiceRequest;
import be.rennetra.combowarehouse.utilities.CallbackWithRetry;
import be.rennetra.combowarehouse.utilities.ComboDialog;
import be.rennetra.combowarehouse.utilities.Utils;

import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Response;

public abstract class OrderItemsViewActivity <T extends OrderHeader, I extends OrderItem>
        extends ComboScannerActivity implements OrderItemsViewAdapter.ItemListener<I>, OrderProcessingWorkflow<T,I>, ComboTaskFlow{
    private static final String TAG = OrderItemsViewActivity.class.getSimpleName();
    private final ArrayList<I> orderParentItemList = new ArrayList<I>();
    protected ArrayList<I> orderItems = new ArrayList<I>();
    /**
     * Replaced in setValues by the result of Utils.segregateParentAndChildItems and passed to the
     * adapter as the grouped data it shows.
     */
    protected HashMap<String, List<I>> parentIdAndItemMap = new HashMap<>();
    protected RecyclerView orderItemsRecyclerView;
    protected Button nextActivityBtn,scanItemsBtn, skipItemsScanBtn;
    protected LinearLayout scanBarcodeOrChooseList, nextButtonLayout, scanDecisionLayout;
    protected TextInputEditText palletBarcodeViewInDialog;
    /**
     * Starts as a single space, so getEntityKey returns that until an extra supplies a header id;
     * when a processing entity is passed in, it is never overwritten.
     */
    protected String headerID = " ", subTitle;
    protected String orderNumber;
    protected I parentItem = null;
    protected ContainerEntity containerEntity = null,latestContainerOnServer=null;
    private List<T> orderList = new ArrayList<>();
    /**
     * Barcode-to-source pairs passed through to the processing entity; this class only stores and
     * forwards them.
     */
    protected HashMap<String, ProcessingFrom> barcodeValuePair;
    protected boolean scanItems = false;
    private boolean isItemsEditable = true;
    /**
     * enablePalletScan is set by onItemClick and, while true, makes verifyBarcodeAndProceed ignore
     * any match; isProcessingEntitySet records that the entity came ready-made from the intent.
     */
    protected boolean enablePalletScan = false, isProcessingEntitySet = false;
    private String sscc, navigationFrom;
    protected OrderProcessingEntity<T,I> processingEntity = null;
    @Override
    public String getEntityKey() {
        return headerID;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // The ComboTaskFlow default adds its menu entries first, then the list view button is
        // inflated on top.
        ComboTaskFlow.super.onCreateOptionsMenu(menu,this);
        getMenuInflater().inflate(R.menu.list_view_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Shared task-flow items are handled first; only an unhandled item is compared with the
        // list view button.
        if (ComboTaskFlow.super.onOptionsItemSelected(item,this)){
            return true;
        }

        if(item.getItemId()!=R.id.listViewBtn){
            return super.onOptionsItemSelected(item);
        }
            getOrdersList();
        return true;
    }
    @Override
    protected void getExtras() {
        super.getExtras();
        // Throws a NullPointerException if the activity was started without extras.
        navigationFrom = Objects.requireNonNull(extras).getString("navigationFrom");
        processingEntity = (OrderProcessingEntity<T,I>) extras.getSerializable("processingEntity");
        // A passed entity already carries the order state, so the separate extras below are
        // skipped and the fields keep their defaults (empty orderItems, null parentItem).
        if(processingEntity != null) {isProcessingEntitySet = true;}
        else {
            initializeProcessingEntity();
            orderItems = (ArrayList<I>) extras.getSerializable("orderItems");
            parentItem = (I) extras.getSerializable("parentItem");
            headerID = extras.getString("headerID");
            barcodeValuePair = (HashMap<String, ProcessingFrom>) extras.getSerializable("barcodeValuePair");
            orderNumber = extras.getString("orderNumber");
            // Both flags fall back to editable and not scanning when the extras are absent.
            isItemsEditable = extras.getBoolean("isItemsEditable", true);
            scanItems = extras.getBoolean("scanItems", false);
            sscc = extras.getString("sscc");
            subTitle = extras.getString("subTitle");
            latestContainerOnServer = (ContainerEntity) extras.getSerializable("latestContainer");
        }
    }
    protected void initializeProcessingEntity() {
        processingEntity  = new OrderProcessingEntity<>();
    }
    protected void segregateParentAndChildItems() {
        parentIdAndItemMap = Utils.segregateParentAndChildItems(orderItems,parentItem, mContext);
    }

    @Override
    protected void setValues() {
        // Only a freshly built entity needs filling; a passed-in one is left untouched.
        if(!isProcessingEntitySet){
        processingEntity.setHeaderID(headerID);
        processingEntity.setOrderNumber(orderNumber);
        processingEntity.setOrderItems(orderItems);
        processingEntity.setSscc(sscc);
        processingEntity.setBarcodeValuePair(barcodeValuePair);
        processingEntity.setSubTitle(subTitle);
        processingEntity.setLatestContainerFromServer(latestContainerOnServer);
        }

        // Bundle.getSerializable returns null for a missing key, so grouping is skipped when no
        // items were sent and the map stays empty.
        if (orderItems != null) {
            segregateParentAndChildItems();
        }
        // Needs mapLayout to have bound orderItemsRecyclerView first, or this throws a
        // NullPointerException.
        initializeList();
    }
    @Override
    protected void mapContentView() {
        setContentView(R.layout.activity_order_items_view);
    }

    @Override
    protected void setupActionBar(){
        super.setupActionBar();
        if (subTitle != null) {
            getSupportActionBar().setSubtitle(subTitle);
        }
        // setSubtitle above calls getSupportActionBar without this null check.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home_action);
    }

    @Override
    protected void addListeners() {
        // When items are read-only, the two buttons get no listeners and do nothing.
        if (isItemsEditable) {
            scanItemsBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0) {
                    // Swaps the scan-or-skip choice for the scan prompt and turns on scanning, so
                    // later matches reach checkStatusAndAct.
                    scanDecisionLayout.setVisibility(View.GONE);
                    scanBarcodeOrChooseList.setVisibility(View.VISIBLE);
                    scanItems = true;
                }
            });
            skipItemsScanBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0) {
                    // Skipping the item scan hands the parent item straight to the subclass as a
                    // container, with the parent flag set.
                    processContainer(parentItem,true);
                }
            });
        }
    }

    @Override
    protected void mapLayout() {
        orderItemsRecyclerView= (RecyclerView)findViewById(R.id.itemsRecyclerView);
        scanBarcodeOrChooseList = findViewById(R.id.scanBarcodeOrChooseList);
        scanDecisionLayout = findViewById(R.id.scanDecisionLayout);
        nextButtonLayout = findViewById(R.id.nextButtonLayout);
        scanItemsBtn = findViewById(R.id.scanItemsBtn);
        skipItemsScanBtn = findViewById(R.id.skipItemsScanBtn);
        nextActivityBtn = findViewById(R.id.nextActivityBtn);
        // The scan-or-skip choice is shown only when there is a parent item and displayPalletItems
        // finds a shipping or delivery item.
        if (parentItem != null && displayPalletItems()) {
            scanBarcodeOrChooseList.setVisibility(View.GONE);
            scanDecisionLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Returns true at the first ShippingItem or DeliveryItem; other items, including picking items
     * with a parent, never change the result, so an empty list gives false. orderItems must not be
     * null here.
     */
    protected boolean displayPalletItems() {
        for (final I item : orderItems) {
            if (item instanceof ShippingItem) {
                return true;
            } else if (item instanceof DeliveryItem) {
                return true;
            }
            else if (item.getParentItem() != null && !TextUtils.isEmpty(item.getParentItem()))
            {
                if(item instanceof PickingOrderItem){
                }
            }
        }
        return false;
    }
    protected void initializeList() {

        orderItemsRecyclerView.setHasFixedSize(true);
        orderItemsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // With no parent item there is no scan-or-skip choice, so scanning is enabled straight
        // away.
        if(parentItem==null){
            scanItems=true;
        }
        // scanItems is passed by value, so this adapter keeps the value it had now even if the
        // scan button later sets the field.
        OrderItemsViewAdapter orderAdapter = new OrderItemsViewAdapter<I>(this, parentItem,
                parentIdAndItemMap,scanItems, this);
        orderItemsRecyclerView.setAdapter(orderAdapter);
    }
    @Override
    protected void verifyBarcodeForScannedOrder(String barcode) {
        // Read-only orders must be assigned first, so scans only raise the assign dialog.
        if(isItemsEditable) {
            verifyBarcodeAndProceed(barcode);
        } else {
            ComboDialog.renderAlertDialog(this, R.string.assignOrder, R.string.assignOrderToProceed);
        }
    }
    protected void verifyBarcodeAndProceed(String barcode){
        // Container barcodes take precedence: a code matching both a container and a product
        // resolves to the container, and the product check runs only when no container matches.
        I matchedItem = processingEntity.checkForMatchingContainer(barcode);
        if (matchedItem == null)
        {
            //check if itemCode is present in order
            matchedItem = processingEntity.checkForMatchingProduct(barcode);
        }
        if (matchedItem != null) {
            // While a container row is selected for pallet scanning, a matched barcode is dropped
            // without a message.
            if(!enablePalletScan) {
                processMatchedItem(matchedItem);
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.itemNotMatched), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets pallet scanning from the item type and processes the item.
     *
     * @param item OrderItem
     */
    @Override
    public void onItemClick(final I item) {
        if(item.getItemType()!=null){
            // valueOf throws IllegalArgumentException if the stored type is not an enum constant
            // name; for example "CN" turns pallet scanning on, "IT" turns it off, and any other
            // constant leaves the previous setting.
            OrderItemFields.ItemType itemType = OrderItemFields.ItemType.valueOf(item.getItemType());
            switch (itemType) {
                case IT:
                    enablePalletScan = false;
                    break;
                case CN:
                    enablePalletScan = true;
                    break;
                default:
                    break;
            }
        }else{
            enablePalletScan = false;
        }
        processMatchedItem(item);
    }

    /**
     * @param item OrderItem to process
     */
    protected void processMatchedItem(I item) {
        // The dialog is shown and the next check then fails, so nothing else happens; an editable
        // order with scanning off also does nothing.
        if (!isItemsEditable) {
            ComboDialog.renderAlertDialog(this, R.string.assignOrder, R.string.assignOrderToProceed);
        }
        if (scanItems && isItemsEditable) {
            checkStatusAndAct(item);
        }
    }

    /**
     * Reached only when the order is editable and scanning is on; decides from the item's status
     * what to do next.
     */
    protected abstract void checkStatusAndAct(I item);

    /**
     * Called with the parent item and true by the skip button.
     */
    protected abstract void processContainer(I item,boolean isParentItem);

    protected abstract void processArticle(I item);

    protected abstract void callPalletItem(I item);

    /**
     * Receives only a non-empty list fetched in getOrdersList.
     */
    protected abstract void startOrdersViewAcitvity(List<T> ordersList);
    /**
     * Builds the request that getOrdersList enqueues; the call must not already have been
     * executed.
     */
    protected abstract Call<List<T>> fetchOrdersUsingServiceRequest(ServiceRequest serviceInput);

    protected void navigateToNextActivity(I pickedItem, boolean isArticle ) {
        // Set on every path, so a null containerEntity clears any container held in the entity.
        processingEntity.setContainer(containerEntity);
        if(isArticle){
            processingEntity.setArticle(true);
            // For an article the picked item becomes the current item and the parent, if any,
            // becomes the pallet; otherwise the picked item itself is the pallet.
            processingEntity.setCurrentProcessingItem(pickedItem);
            if (parentItem != null) {
                processingEntity.setPalletItem(parentItem);
            }
        }
        else{
            processingEntity.setArticle(false);
            processingEntity.setPalletItem(pickedItem);
        }
       startNextActivity();
    }

    private void getOrdersList() {
        // Every outcome hides the progress dialog; a non-empty list opens the orders view, while
        // an empty or null body, an error response or a failure sends the user to MainHomePage.
        Call<List<T>> call = fetchOrdersUsingServiceRequest(buildServiceRequest());
        showProgressDialog();
        call.enqueue(new CallbackWithRetry<List<T>>() {
            @Override
            public void onResponse(Call<List<T>> call, Response<List<T>> response) {
                if (response.isSuccessful()) {
                    hideProgressDialog();
                    orderList = response.body();
                    if (orderList != null && !orderList.isEmpty()) {
                        startOrdersViewAcitvity(orderList);
                    } else {
                        hideProgressDialog();
                        Log.d(TAG, "No orders assigned to user,hence redirecting to the home screen");
                        Intent homeIntent = new Intent(OrderItemsViewActivity.this,
                                MainHomePage.class);
                        startActivity(homeIntent);
                    }
                } else {
                    hideProgressDialog();
                    Log.d(TAG, "No orders assigned to user,hence redirecting to the home screen");
                    Intent homeIntent = new Intent(OrderItemsViewActivity.this,
                            MainHomePage.class);
                    startActivity(homeIntent);
                }
            }
            @Override
            public void onFailure(Call<List<T>> call, Throwable t) {
                hideProgressDialog();
                Intent nextActivity = new Intent(OrderItemsViewActivity.this, MainHomePage.class);
                Log.d(TAG, "Error retrieving the order list ,hence redirecting to the home screen");
                startActivity(nextActivity);
            }
        });
    }
    @Override
    public boolean onSupportNavigateUp(){
        // Up navigation refetches the orders instead of simply finishing this screen.
        getOrdersList();
        return true;
    }
    @Override
    public int getViewReference(){
        // Array resource naming the flow steps that the ComboTaskFlow defaults use for this
        // screen.
        return R.array.itemsViewFlow;
    }

    @Override
    public void blockItem(String reason) {
        // no action in this view
    }
}
