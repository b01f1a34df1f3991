/*
 * Provides a generic base for the warehouse order screens. onCreate reads the stored user
 * credentials, builds a service request when a user key exists, and then runs a fixed series of
 * hooks that subclasses implement. Helper methods sort orders and items into started, in-progress
 * and open lists, and sort sales-linked orders by header class. A scanned barcode goes through
 * startOrdersViewActivity to a local match, an online lookup or a screen launch. Server replies
 * arrive in onSuccess or onFailure, and onSuccess feeds them back into those same launch methods.
 * An idle timer opens the screensaver after five minutes without a touch.
 */
package be.rennetra.combowarehouse.core.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.delivery.DeliveryOrdersViewActivity;
import be.rennetra.combowarehouse.activities.login.ScreenSaverActivity;
import be.rennetra.combowarehouse.activities.picking.PickingOrdersViewActivity;
import be.rennetra.combowarehouse.activities.production.ProductionOrdersView;
import be.rennetra.combowarehouse.activities.productionbatch.ProductionBatchTasksView;
import be.rennetra.combowarehouse.activities.sales.SalesOverviewActivity;
import be.rennetra.combowarehouse.activities.shipping.ShippingOrdersViewActivity;
import be.rennetra.combowarehouse.core.cross.structure.OrderHeader;
import be.rennetra.combowarehouse.core.cross.structure.OrderItem;
import be.rennetra.combowarehouse.entities.UserEntity;
import be.rennetra.combowarehouse.enums.OrderType;
import be.rennetra.combowarehouse.enums.ProcessingFrom;
import be.rennetra.combowarehouse.enums.StatusReference;
import be.rennetra.combowarehouse.interfaces.ComboTaskFlow;
import be.rennetra.combowarehouse.model.DeliveryHeader;
import be.rennetra.combowarehouse.model.PickingOrderHeader;
import be.rennetra.combowarehouse.model.ProductionOrderHeader;
import be.rennetra.combowarehouse.model.ShippingHeader;
import be.rennetra.combowarehouse.remote.ApiUtils;
import be.rennetra.combowarehouse.remote.ServiceRequest;
import be.rennetra.combowarehouse.utilities.ComboDialog;
import be.rennetra.combowarehouse.utilities.ContextUtils;
import be.rennetra.combowarehouse.utilities.ServerRequestUtil;
import be.rennetra.combowarehouse.utilities.UserFactory;
import be.rennetra.combowarehouse.utilities.Utils;

import com.google.android.material.textfield.TextInputEditText;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import lombok.Getter;
import retrofit2.Response;

public abstract class ComboActivity<T extends OrderHeader, I extends OrderItem> extends AppCompatActivity implements ServerRequestUtil.ServerRequestCallback, ComboDialog.ComboDialogInterface {
    private static final String TAG = ComboActivity.class.getSimpleName();
    /**
     * startOrdersViewActivity compares the first two characters of a scanned barcode, upper-cased,
     * with this value; a match skips the local order search.
     */
    protected final String SALES_PREFIX = "00";
    /**
     * Idle time in milliseconds before the screensaver starts: 300000 ms is 300 s, which is five
     * minutes.
     */
    private static final long SCREENSAVER_DELAY = 300000;

    protected Context mContext;
    protected Bundle extras;
    @Getter
    protected SharedPreferences userSharedPreference;
    @Getter
    protected String userNameKey;
    @Getter
    protected String credentials;
    @Getter
    protected ServiceRequest serviceRequest;
    /**
     * Set from a returned header in the barcode cases of onSuccess and read by
     * startOrdersViewActivity; initFields clears it on every creation so an old scan cannot
     * trigger a lookup.
     */
    protected String scannedBarcodeNr = null;
    @Getter
    protected TextInputEditText editTextInComboDialog = null;

    /**
     * Accumulates headers returned by barcode lookups, with no two sharing a header id, and is
     * passed whole to startOrdersViewActivity.
     */
    protected ArrayList<T> ordersList = new ArrayList<>();
    /**
     * These three lists are rebuilt by segregateOrders, and one order can sit in more than one of
     * them at the same time.
     */
    protected ArrayList<T> assignedOrdersList = new ArrayList<>();
    protected ArrayList<T> readyOrdersList = new ArrayList<>();
    protected ArrayList<T> openOrdersList = new ArrayList<>();
    /**
     * These three item lists are rebuilt by segregateItems and exposed through Lombok getters.
     */
    @Getter
    protected ArrayList<I> assignedItemsList = new ArrayList<>();
    @Getter
    protected ArrayList<I> readyItemsList = new ArrayList<>();
    @Getter
    protected ArrayList<I> openItemsList = new ArrayList<>();

    /**
     * Rebuilt by segregateSalesLinkedOrders according to the runtime class of each header.
     */
    protected ArrayList<T> pickingOrdersList = new ArrayList<>();
    protected ArrayList<T> shippingOrdersList = new ArrayList<>();
    protected ArrayList<T> productionOrdersList = new ArrayList<>();

    /**
     * Created at the end of onCreate and released in onDestroy, so it can be null before creation,
     * after destruction, or if MediaPlayer.create fails.
     */
    protected MediaPlayer warnAudio;
    private UserEntity userDetailsEntity;
    /**
     * Stays null until initDialog runs in onCreate, which is why the show and hide methods check
     * for null.
     */
    private HourGlassProgressDialog progressDialog;

    private static final int PERMISSION_REQUEST_CODE = 200;
    private Handler screensaverHandler;
    private Runnable screensaverRunnable;

    /**
     * The Handler built with no arguments binds to the looper of the thread that constructs the
     * activity. Keeping one Runnable instance lets removeCallbacks find and cancel the exact
     * callback that was posted.
     */
    public ComboActivity() {
        screensaverHandler = new Handler();
        screensaverRunnable = this::startScreensaver;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        String lang;
        String userName = UserFactory.getUserId(newBase);

        // Use the user's language setting if a user is known, otherwise fall back to the app language.
        if(userName != null){
            lang = UserFactory.getUserLanguage(newBase, userName);
        }else{
            lang = Utils.getAppLanguage(newBase);
        }

        super.attachBaseContext(ContextUtils.updateLocale(newBase, new Locale(lang)));
    }

    /**
     * onCreate calls these hooks in this order: mapContentView, mapLayout, setValues,
     * addListeners, and then the optional postInitialization.
     */
    protected abstract void mapContentView();
    protected abstract void setValues();
    protected abstract void mapLayout();
    protected abstract void addListeners();
    protected abstract String getActionBarTitle();
    protected void postInitialization(){}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set first because initFields and buildServiceRequest read mContext.
        mContext = getApplicationContext();

        // Runs before super.onCreate. setupActionBar later looks up R.id.toolBar, so the content
        // holding it must be in place by then.
        mapContentView();
        super.onCreate(savedInstanceState);
        // initFields runs before the layout hooks, so mapLayout, setValues and addListeners can
        // already use serviceRequest, the credentials and extras.
        initFields();
        getExtras();
        initDialog();
        setupActionBar();
        mapLayout();
        setValues();
        addListeners();
        postInitialization();
        // Created after every hook has run, so a call to warn() from inside a hook finds it null
        // and stays silent.
        warnAudio = MediaPlayer.create(this, R.raw.beep_03);

        // Keep screen on if a serviceRequest is defined
        if(serviceRequest != null){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Attach touch listener to reset the timer on user interaction
        findViewById(android.R.id.content).setOnTouchListener((v, event) -> {
            resetScreensaverTimer();
            return false;
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume starts a fresh five-minute countdown, and onPause cancels it, so a paused
        // activity never launches the screensaver.
        resetScreensaverTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopScreensaverTimer();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch on the window resets the idle timer, including touches consumed by child views.
        resetScreensaverTimer();
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        // Releases the player's native resources and clears the field so a later warn() call does
        // nothing.
        if (warnAudio != null) {
            warnAudio.release();
            warnAudio = null;
        }
        super.onDestroy();
    }

    /**
     * Creates the list lazily and adds the order only if no entry has the same header id. For
     * example, with ids A and B present, adding another A leaves the list unchanged. getHeaderId()
     * is called on existing entries, so their ids must be non-null.
     */
    protected void addToOrdersList(T newOrder){
        if(ordersList == null){
            ordersList = new ArrayList<>();
        }

        // Check if the order is already in the list to avoid duplicates
        if(ordersList.stream().noneMatch(existingOrder -> existingOrder.getHeaderId().equals(newOrder.getHeaderId()))){
            ordersList.add(newOrder);
        }
    }

    /**
     * Extras are null when the launching intent carried none, so subclasses must check for null
     * before reading them.
     */
    protected void getExtras() {
        extras = getIntent().getExtras();
    }

    /**
     * UserFactory supplies a pair whose first value is the user name key and whose second is the
     * credentials. Without a key, no service request is built here.
     */
    protected void initFields() {
        Pair<String, String> userDetails = UserFactory.getUserCredentials(getApplicationContext());
        userNameKey = userDetails.first;
        credentials = userDetails.second;
        userSharedPreference = UserFactory.getUserSharedPreference(mContext, UserFactory.getUserId(mContext));
        if(userNameKey != null){
            // initialize the retrofit request provider with the user's credentials.
            serviceRequest = buildServiceRequest();
        }
        // Clear value of any captured scan from the last session.
        scannedBarcodeNr = null;
    }

    /**
     * requireNonNull throws if setSupportActionBar did not install an action bar. The up arrow it
     * enables is handled by onSupportNavigateUp.
     */
    protected void setupActionBar() {
        Toolbar toolbar = (androidx.appcompat.widget.Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setTitle(getActionBarTitle());
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Subclasses can override this method. The default builds the request from the user's own
     * server URL plus the stored credentials, and passes this activity as the third argument.
     */
    protected ServiceRequest buildServiceRequest(){
        return ApiUtils.getServiceRequest(UserFactory.getUserComboUrl(mContext, userNameKey), credentials, this);
    }

    /**
     * Because the dialog is cancelable, the user can dismiss it with back while a request is still
     * running.
     */
    private void initDialog() {
        progressDialog = new HourGlassProgressDialog(this);
        progressDialog.setCancelable(true);
    }

    /**
     * Shows the dialog only when it is not already visible, so overlapping requests never stack
     * dialogs. Every path through onSuccess and onFailure hides it again.
     */
    public void showProgressDialog() {
        if (progressDialog != null) {
            if (!progressDialog.isShowing())
                progressDialog.show();
        }
    }

    public void hideProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    /**
     * The three lists are cleared first so nothing from an earlier call survives, and a null input
     * leaves them empty. The three checks are independent, so an order with both started and open
     * items goes into assignedOrdersList and openOrdersList, and its status tab ends as the last
     * match: open, then inProgress, then started.
     */
    public void segregateOrders(List<T> ordersList ) {
        assignedOrdersList.clear();
        readyOrdersList.clear();
        openOrdersList.clear();
        if (ordersList == null) return;
        for(T order : ordersList){
            if(order == null) continue;

            if (order.isAnyItemStarted()) {
                order.setCurrentStatusTab(StatusReference.started);
                addHeaderToList(assignedOrdersList, order);
            }
            if (order.isAnyItemInProgress()) {
                // A sales picking order that is in progress is tagged postProcess instead of
                // inProgress, though it still goes into readyOrdersList.
                if(order instanceof PickingOrderHeader && ((PickingOrderHeader) order).isSalesPicking()){
                    order.setCurrentStatusTab(StatusReference.postProcess);
                }else{
                    order.setCurrentStatusTab(StatusReference.inProgress);
                }
                addHeaderToList(readyOrdersList, order);
            }
            if (order.isAnyItemOpen()) {
                order.setCurrentStatusTab(StatusReference.open);
                addHeaderToList(openOrdersList, order);
            }
        }
    }

    /**
     * Adds the order only when no entry already carries the same header id, so repeated
     * segregation input cannot duplicate a header in one tab.
     */
    protected void addHeaderToList(List<T> orderList, T newOrder){
        if(orderList.stream().noneMatch(existingOrder -> existingOrder.getHeaderId().equals(newOrder.getHeaderId()))){
           orderList.add(newOrder);
        }
    }

    /**
     * Works like segregateOrders but for items: the lists are cleared first, each item can land in
     * several lists, and there is no duplicate check and no status tab.
     */
    public void segregateItems(List<I> ordersList ) {
        assignedItemsList.clear();
        readyItemsList.clear();
        openItemsList.clear();
        if (ordersList == null) return;
        for(I order : ordersList){
            if (order.isStarted()) {
                assignedItemsList.add(order);
            }
            if (order.isInProgress()) {
                readyItemsList.add(order);
            }
            if (order.isOpen()) {
                openItemsList.add(order);
            }
        }
    }

    /**
     * Only picking, shipping and production headers are kept; any other header class in the input
     * is dropped. A header is added to every list whose class it matches.
     */
    public void segregateSalesLinkedOrders(List<T> ordersList ) {
        pickingOrdersList.clear();
        shippingOrdersList.clear();
        productionOrdersList.clear();
        if (ordersList == null) return;
        for(T order : ordersList){
            if(order == null) continue;

            if(order instanceof PickingOrderHeader)
                pickingOrdersList.add(order);

            if(order instanceof ShippingHeader)
                shippingOrdersList.add(order);

            if(order instanceof ProductionOrderHeader)
                productionOrdersList.add(order);
        }
    }

    /**
     * Sends the current scannedBarcodeNr to the server endpoint for this order type. The barcode
     * cases of onSuccess then add the returned header and call startOrdersViewActivity again. Any
     * other enum value sends nothing.
     */
    private void checkForOrderBarcodeOnline(OrderType orderType) {
        switch(orderType) {
            case PICKING:
                ServerRequestUtil.getPickingOrderByBarcode(serviceRequest, this, scannedBarcodeNr);
                break;
            case SHIPPING:
                ServerRequestUtil.getShippingOrderByBarcode(serviceRequest, this, scannedBarcodeNr);
                break;
            case DELIVERY:
                ServerRequestUtil.getDeliveryOrderByBarcode(serviceRequest, this, scannedBarcodeNr);
                break;
            case PRODUCTION:
                ServerRequestUtil.getProductionOrderByBarcode(serviceRequest, this, scannedBarcodeNr);
                break;
            case PRODUCTION_BATCH:
                ServerRequestUtil.getProductionBatchByBarcode(serviceRequest, this, scannedBarcodeNr);
                break;
        }
    }

    /**
     * Fetches a fresh copy of the header by its id. The reply is opened through the PICKINGORDER,
     * SHIPPINGORDER, DELIVERYORDER and PRODUCTIONORDER cases of onSuccess.
     */
    private void startItemsViewActivity(OrderHeader orderHeader) {
        if(orderHeader instanceof PickingOrderHeader) {
            ServerRequestUtil.getPickingHeader(serviceRequest, this, orderHeader.getHeaderId());
        }

        if(orderHeader instanceof ShippingHeader){
            ServerRequestUtil.getShippingHeader(serviceRequest, this, orderHeader.getHeaderId());
        }

        if(orderHeader instanceof ProductionOrderHeader){
            ServerRequestUtil.getProductionHeader(serviceRequest, this, orderHeader.getHeaderId());
        }

        if(orderHeader instanceof DeliveryHeader){
            ServerRequestUtil.getDeliveryHeader(serviceRequest, this, orderHeader.getHeaderId());
        }
    }

    /**
     * A pending scan longer than two characters is matched against the list unless it has the
     * sales prefix. For example, "PK77" gives the prefix "PK" and is searched for; "00123" gives
     * "00" and goes straight to the list screen. A scan of two characters or fewer gets "NA" and
     * is always searched.
     */
    public void startOrdersViewActivity(List<T> ordersList, OrderType orderType) {
        // Check if the request is the result of a scan from the home page.
        OrderHeader editableHeader = null;
        if(scannedBarcodeNr != null && !scannedBarcodeNr.isEmpty()) {
            String prefix = scannedBarcodeNr.length() > 2 ? (scannedBarcodeNr.substring(0,2).toUpperCase()) : "NA";
            if(!prefix.equals(SALES_PREFIX)) {
                // Takes the first order whose barcode is exactly equal to the scan; orders without
                // a barcode are skipped.
                editableHeader = (OrderHeader) ordersList.stream().filter(order -> order.getBarcode() != null && order.getBarcode().equals(scannedBarcodeNr)).findFirst().orElse(null);
                if(editableHeader == null){
                    // The barcode does not match any order in the list, so look it up online.
                    checkForOrderBarcodeOnline(orderType);
                    return;
                }else{
                    // An editable order that is not a shipping order bypasses the list screen and
                    // opens its items directly. Shipping orders, and orders that cannot be edited,
                    // open the list with that order highlighted instead.
                    if(editableHeader.isOrderEditable() && !(editableHeader instanceof ShippingHeader)){
                        startItemsViewActivity(editableHeader);
                        return;
                    }else{
                        // Open the orders view with this order flagged as scanned on the home screen.
                        editableHeader.setScannedOnHomeScreen(true);
                    }
                }
            }
        }
        // The order type chooses which list screen to open. The intent stays null for any enum
        // value not listed here.
        Intent intent = null;
        switch(orderType) {
            case PICKING:
                intent = new Intent(this, PickingOrdersViewActivity.class);
                break;
            case SHIPPING:
                intent = new Intent(this, ShippingOrdersViewActivity.class);
                break;
            case DELIVERY:
                intent = new Intent(this, DeliveryOrdersViewActivity.class);
                break;
            case PRODUCTION:
                intent = new Intent(this, ProductionOrdersView.class);
                break;
            case PRODUCTION_BATCH:
                intent = new Intent(this, ProductionBatchTasksView.class);
                break;
        }
        Bundle bundle = new Bundle();
        // The list is stored under the text of R.string.ordersList, and the cast requires the
        // runtime list to be Serializable.
        bundle.putSerializable(getResources().getString(R.string.ordersList), (Serializable) ordersList);
        // highlightedOrder is added only when a scan matched an order that the code above did not
        // open directly.
        if(editableHeader != null) bundle.putSerializable("highlightedOrder", (Serializable) editableHeader);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Only the first map entry is used. With more than one entry, HashMap iteration order decides
     * which one. An empty map would throw here, which is why onSuccess checks the size first.
     */
    public void startSalesOrdersViewActivity(HashMap<String,ArrayList<T>> ordersMap) {
        List<T> ordersList = ordersMap.values().iterator().next();
        if(ordersList != null) {
            Intent intent = new Intent(this, SalesOverviewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable(getResources().getString(R.string.ordersList), (Serializable) ordersList);
            HashMap<String, ProcessingFrom> barcodesValuePictureMap = new HashMap<>();
            String barcodeKeyValue = ordersMap.keySet().iterator().next();
            // The map key is sent as the single barcode, paired with ProcessingFrom.SalesOrder.
            barcodesValuePictureMap.put(barcodeKeyValue, ProcessingFrom.SalesOrder);
            // The single barcode key is always mapped to SalesOrder.
            bundle.putSerializable("barcodeValuePair", barcodesValuePictureMap);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * On API 26 and above it vibrates once for 200 ms at the default amplitude. Older devices use
     * the legacy call for 300 ms.
     */
    public void vibrate() {
        Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(300);
        }
    }

    /**
     * Plays the beep loaded in onCreate. It is silent when the player is null.
     */
    public void warn() {
        if (warnAudio != null) {
            warnAudio.start();
        }
    }

    /**
     * Asks the system to show the soft keyboard for the given view with no flags.
     */
    public void showInputMethod(View view) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * Cancelling before posting keeps at most one pending callback, so the screensaver fires five
     * minutes after the last touch rather than the first.
     */
    private void resetScreensaverTimer(){
        // Cancel the pending screensaver
        screensaverHandler.removeCallbacks(screensaverRunnable);

        // Start a new timer
        screensaverHandler.postDelayed(screensaverRunnable, SCREENSAVER_DELAY);
    }

    private void stopScreensaverTimer(){
        screensaverHandler.removeCallbacks(screensaverRunnable);
    }

    /**
     * Opens the screensaver on top of this activity, which stays in the back stack.
     */
    private void startScreensaver(){
        Intent intent = new Intent(ComboActivity.this, ScreenSaverActivity.class);
        startActivity(intent);
    }

    /**
     * The progress dialog is hidden first on every path. The reason code decides how
     * response.body() is cast, and the casts are unchecked, so each reason must deliver the body
     * type its case expects.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(ServerRequestUtil.ServerRequestReponse onSuccessReason, Response response) {
        hideProgressDialog();

        switch (onSuccessReason) {
            case TASKCREATED:
                Toast.makeText(ComboActivity.this, R.string.taskSubmitted, Toast.LENGTH_SHORT).show();
                break;
            case CREATETASK:
                // The user details ComboTaskFlow fetched before opening its create-task dialog.
                Utils.setUserDetailEntity((UserEntity) response.body());
                if (this instanceof ComboTaskFlow) {
                    ComboTaskFlow taskFlow = (ComboTaskFlow) this;
                    taskFlow.showCreateTaskDialog(this, taskFlow.getEntityType(), taskFlow.getEntityKey());
                }
                break;
            // Each list case opens the list screen for its order type, or shows a toast when the
            // body is null or empty.
            case PICKINGORDERLIST:
                List<T> ordersList = (List<T>) response.body();
                if (ordersList != null && !ordersList.isEmpty()) {
                    startOrdersViewActivity(ordersList, OrderType.PICKING);
                } else {
                    Toast.makeText(ComboActivity.this, R.string.noPickingOrders, Toast.LENGTH_SHORT).show();
                }
                break;
            case SHIPPINGORDERLIST:
                ordersList = (List<T>) response.body();
                if (ordersList != null && !ordersList.isEmpty()) {
                    startOrdersViewActivity(ordersList, OrderType.SHIPPING);
                } else {
                    Toast.makeText(ComboActivity.this, R.string.noShippingOrders, Toast.LENGTH_SHORT).show();
                }
                break;
            case DELIVERYORDERLIST:
                ordersList = (List<T>) response.body();
                if (ordersList != null && !ordersList.isEmpty()) {
                    startOrdersViewActivity(ordersList, OrderType.DELIVERY);
                } else {
                    Toast.makeText(ComboActivity.this, R.string.noDeliveryOrders, Toast.LENGTH_SHORT).show();
                }
                break;
            // A single-header reply shows the items that belong to the header's default status
            // tab. Delivery headers go to the image upload screen and all others to the items
            // view. A null intent is ignored.
            case PICKINGORDER:
            case SHIPPINGORDER:
            case DELIVERYORDER:
            case PRODUCTIONORDER:
                OrderHeader<OrderItem> orderHeader = (OrderHeader<OrderItem>) response.body();
                if(orderHeader != null){
                    ArrayList<OrderItem> orderItems = orderHeader.getOrderItemsByStatus(orderHeader.getDefaultStatusTab());
                    Intent intent;
                    if(orderHeader instanceof DeliveryHeader){
                        intent = ((DeliveryHeader) orderHeader).getIntentForImageUploadActivity(mContext, (ArrayList) orderItems);
                    }else{
                        intent = orderHeader.getIntentForItemsView(mContext, null, orderItems);
                    }
                    if(intent != null){
                        startActivity(intent);
                    }
                }else{
                    Toast.makeText(ComboActivity.this, R.string.noItemsAvailable, Toast.LENGTH_SHORT).show();
                }
                break;
            // Production orders and production batch tasks are handled like the other lists, each
            // cast to T before it is passed on.
            case PRODUDCTIONORDERPROCESSING:
                ArrayList<ProductionOrderHeader> productionOrderHeaderArrayList = (ArrayList<ProductionOrderHeader>) response.body();
                if (productionOrderHeaderArrayList != null && !productionOrderHeaderArrayList.isEmpty()) {
                    startOrdersViewActivity((ArrayList<T>)productionOrderHeaderArrayList, OrderType.PRODUCTION);
                } else {
                    Toast.makeText(ComboActivity.this, R.string.noProductionOrders, Toast.LENGTH_SHORT).show();
                }
                break;
            case PRODUDCTIONBATCHPROCESSING:
                ArrayList<ProductionOrderHeader> productionBatchProcessingHeaderArrayList = (ArrayList<ProductionOrderHeader>) response.body();
                if (productionBatchProcessingHeaderArrayList != null && !productionBatchProcessingHeaderArrayList.isEmpty()) {
                    startOrdersViewActivity((ArrayList<T>)productionBatchProcessingHeaderArrayList, OrderType.PRODUCTION_BATCH);
                } else {
                    Toast.makeText(ComboActivity.this, R.string.noProductionBatchTasks, Toast.LENGTH_SHORT).show();
                }
                break;
            // A null or empty map shows a toast; otherwise the first entry opens the sales
            // overview.
            case ORDERLIST:
                HashMap<String, ArrayList<T>> salesOrdersList = null;
                salesOrdersList = (HashMap<String, ArrayList<T>>) response.body();
                if (salesOrdersList == null || salesOrdersList.size() == 0) {
                    Toast.makeText(ComboActivity.this, R.string.nolinkedOrders, Toast.LENGTH_SHORT).show();
                } else {
                    startSalesOrdersViewActivity(salesOrdersList);
                }
                break;
            // Each barcode case works the same way: it records the header's own barcode as the
            // scan, adds the header to ordersList and reruns startOrdersViewActivity. If the
            // header has no barcode, the scan is cleared and the list opens with no highlighted
            // order.
            case PICKING_BARCODE:
                OrderHeader orderHeaderPicking = (OrderHeader) response.body();
                if(orderHeaderPicking != null){
                    scannedBarcodeNr = orderHeaderPicking.getBarcode();
                    addToOrdersList((T)orderHeaderPicking);
                    startOrdersViewActivity(this.ordersList, OrderType.PICKING);
                }else{
                    Toast.makeText(ComboActivity.this, R.string.noPickingOrderWithScannedBarcode,Toast.LENGTH_SHORT).show();
                }
                break;
            case SHIPPING_BARCODE:
                OrderHeader orderHeaderShipping = (OrderHeader) response.body();
                if(orderHeaderShipping != null){
                    scannedBarcodeNr = orderHeaderShipping.getBarcode();
                    addToOrdersList((T)orderHeaderShipping);
                    startOrdersViewActivity(this.ordersList, OrderType.SHIPPING);
                }else{
                    Toast.makeText(ComboActivity.this, R.string.noShippingOrderWithScannedBarcode,Toast.LENGTH_SHORT).show();
                }
                break;
            case DELIVERY_BARCODE:
                OrderHeader orderHeaderDelivery = (OrderHeader) response.body();
                if(orderHeaderDelivery != null){
                    scannedBarcodeNr = orderHeaderDelivery.getBarcode();
                    addToOrdersList((T)orderHeaderDelivery);
                    startOrdersViewActivity(this.ordersList, OrderType.DELIVERY);
                }else{
                    Toast.makeText(ComboActivity.this, R.string.noDeliveryOrderWithScannedBarcode,Toast.LENGTH_SHORT).show();
                }
                break;
            case PRODUCTION_BARCODE:
                OrderHeader orderHeaderProduction = (OrderHeader) response.body();
                if(orderHeaderProduction != null){
                    scannedBarcodeNr = orderHeaderProduction.getBarcode();
                    addToOrdersList((T)orderHeaderProduction);
                    startOrdersViewActivity(this.ordersList, OrderType.PRODUCTION);
                }else{
                    Toast.makeText(ComboActivity.this, R.string.noProductionOrderWithScannedBarcode,Toast.LENGTH_SHORT).show();
                }
                break;
            case PRODUCTION_BATCH_BARCODE:
                OrderHeader orderHeaderProductionBatch = (OrderHeader) response.body();
                if(orderHeaderProductionBatch != null){
                    scannedBarcodeNr = orderHeaderProductionBatch.getBarcode();
                    addToOrdersList((T)orderHeaderProductionBatch);
                    startOrdersViewActivity(this.ordersList, OrderType.PRODUCTION_BATCH);
                }else{
                    Toast.makeText(ComboActivity.this, R.string.noProductionBatchWithScannedBarcode,Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * A non-zero errorReason is treated as a string resource id and replaces the message; zero
     * keeps the message that was passed in. Every failure shows a toast, writes a log entry and
     * plays the warning beep.
     */
    @Override
    public void onFailure(int errorReason, String errorMessage) {
        hideProgressDialog();

        if(errorReason != 0){
            errorMessage = getResources().getString(errorReason);
        }
        Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();

        Log.e(TAG, String.valueOf(errorMessage));
        warn();
    }

    /**
     * Up navigation only finishes this activity and returns to whatever lies beneath it in the
     * back stack.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Throws ClassCastException if the dialog passes any view that is not a TextInputEditText.
     */
    @Override
    public void setEditTextView(View view) {
        this.editTextInComboDialog = (TextInputEditText) view;
    }
}
