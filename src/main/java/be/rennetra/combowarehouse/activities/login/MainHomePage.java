/*
 * Home screen activity for the warehouse app. On creation it loads the signed-in user's details,
 * photo, quantity scale and workflow flags through ServerRequestUtil, then shows a two-column grid
 * of task tiles. Picking a tile, a drawer or menu entry, or entering or scanning an order barcode
 * opens the matching flow. ServerRequestUtil gets this activity as listener, and replies come back
 * into onSuccess by response kind, which caches values in Utils, fills the drawer header, or
 * starts the next request or screen. Some flows are two-step chains: an availability reply stores
 * a date in Utils, and the step reply reads and clears it before launching the scan screen. Logout
 * runs an OpenID end-session request and finishes in onActivityResult.
 */
package be.rennetra.combowarehouse.activities.login;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.inventory.DailyExpirationLocationScan;
import be.rennetra.combowarehouse.activities.inventory.StockLocationScan;
import be.rennetra.combowarehouse.adapters.HomeScreenrViewAdapter;
import be.rennetra.combowarehouse.core.activities.ComboScannerActivity;
import be.rennetra.combowarehouse.core.configuration.Configuration;
import be.rennetra.combowarehouse.entities.UserEntity;
import be.rennetra.combowarehouse.enums.HomeScreenCategory;
import be.rennetra.combowarehouse.enums.ORDER_PREFIX;
import be.rennetra.combowarehouse.utilities.ComboDialog;
import be.rennetra.combowarehouse.utilities.ComboIntentUtil;
import be.rennetra.combowarehouse.utilities.ItemOffsetDecoration;
import be.rennetra.combowarehouse.utilities.ServerRequestUtil;
import be.rennetra.combowarehouse.utilities.UserFactory;
import be.rennetra.combowarehouse.utilities.Utils;

import com.google.android.material.navigation.NavigationView;
import com.honeywell.aidc.BarcodeFailureEvent;
import com.honeywell.aidc.TriggerStateChangeEvent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Objects;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.EndSessionRequest;

import okhttp3.ResponseBody;

import org.json.JSONException;

import retrofit2.Response;

/**
 * Receives grid tile clicks as HomeScreenrViewAdapter.ItemListener; the scanner callbacks come
 * from ComboScannerActivity.
 */
public class MainHomePage extends ComboScannerActivity implements HomeScreenrViewAdapter.ItemListener {

    private static final String TAG = MainHomePage.class.getSimpleName();
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private CircleImageView nav_profile_photo;
    private TextView nav_header_user_name;
    private TextView nav_header_user_id;
    private Bitmap imageBitMap;
    private NavigationView navigation_view;
    private HomeScreenrViewAdapter homeScreenViewAdapter;
    /**
     * Kept so that an order barcode arriving while the manual entry dialog is open can dismiss it;
     * stays null until the menu's scan entry is first used.
     */
    private AlertDialog orderScanDialog;
    /**
     * Request code passed with the end-session intent; onActivityResult matches on it to clear
     * credentials and return to the launch screen.
     */
    private final int RC_END_SESSION = 1;
    /**
     * Null until a LOCATION_WORKFLOW reply arrives; while null, setUpHomeScreen leaves out the
     * LocationWorkflow tile. Its value is handed to the location scan screen as an extra.
     */
    private LocalDateTime location_workflow_instanceid = null;

    @Override
    protected void mapContentView() {
        setContentView(R.layout.activity_main_home_page);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ServerRequestUtil.checkAppVersion(serviceRequest, this);
        setNavUserDetails();
        // This first build runs while location_workflow_instanceid is still null, so the grid
        // starts without the LocationWorkflow tile.
        setUpHomeScreen();
        checkForManualInput();
        setUpDrawerLayout();
        getUserDetailsEntity();
        getQuantityScale();
        // Its LOCATION_WORKFLOW result stores the instance id and asks for the container types. The
        // LocationWorkflow tile needs that later setUpHomeScreen call, made on the CONTAINER_TYPES result.
        checkForLocationWorkflowForUser();
    }

    /**
     * Links the drawer to the action bar's home button: the toggle listens for the drawer opening
     * and closing, setDisplayHomeAsUpEnabled shows the indicator, and syncState draws it to match
     * the drawer's current state. requireNonNull throws if there is no support action bar.
     */
    protected void setUpDrawerLayout(){

        drawerLayout = findViewById(R.id.activity_main);
        actionBarDrawerToggle = new ActionBarDrawerToggle(this,drawerLayout, R.string.open_drawer, R.string.close_drawer);

        drawerLayout.addDrawerListener(actionBarDrawerToggle);

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        actionBarDrawerToggle.syncState();
    }

    @Override
    protected void mapLayout() {
        // Resolves the drawer, the navigation view and the photo, name and id views of its header
        // at index 0; those header views are filled later by setUserMage and the USERDETAIL reply.
        drawerLayout = findViewById(R.id.activity_main);
        navigation_view = findViewById(R.id.navigation_view);
        View headerView = navigation_view.getHeaderView(0);

        nav_profile_photo = headerView.findViewById(R.id.nav_profile_photo);
        nav_header_user_name = headerView.findViewById(R.id.nav_header_user_name);
        nav_header_user_id = headerView.findViewById(R.id.nav_header_user_id);
    }

    @Override
    protected String getActionBarTitle() {
        return mContext.getResources().getString(R.string.app_name);
    }

    @Override
    protected void verifyBarcodeForScannedOrder(String barcodeNumber) {

        if (Objects.nonNull(orderScanDialog)) {
            orderScanDialog.dismiss();
        }

        scannedOrderProcessing(barcodeNumber);
    }

    @Override
    protected void addListeners() {
        navigation_view.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {

               // Returning true after each branch marks the picked item as selected; ids not
               // listed still count as handled.
               switch (menuItem.getItemId()){
                   case R.id.home_page:
                       drawerLayout.closeDrawer(GravityCompat.START);
                       break;
                   case R.id.logout_combo_app:
                       logoutFromTaskList();
                       break;
                   case R.id.my_profile:

                       // The details fetch is only started here; the profile screen opens at once
                       // without waiting for the USERDETAIL reply.
                       if(Objects.isNull(Utils.getUserDetailEntity())){
                           getUserDetailsEntity();
                       }

                       Intent userProfile = ComboIntentUtil.getUserProfileActivity(MainHomePage.this);
                       startActivity(userProfile);
                       break;
                   case R.id.my_settings:
                       Intent settings = ComboIntentUtil.getSettingsIntent(MainHomePage.this, userNameKey);
                       startActivity(settings);
                       break;
               }
               return true;
            }
        });
    }

    /**
     * Builds the full tile list and a new adapter on each call, first from onCreate and again
     * after the CONTAINER_TYPES reply. The ten fixed tiles keep this order, and LocationWorkflow
     * is appended last only when an instance id is held.
     */
    private void setUpHomeScreen() {
        RecyclerView recyclerView = findViewById(R.id.homeScreenRecyclerView);

        ArrayList<HomeScreenCategory> homeScreenItems = new ArrayList<>();
        homeScreenItems.add(HomeScreenCategory.Picking);
        homeScreenItems.add(HomeScreenCategory.Shipping);
        homeScreenItems.add(HomeScreenCategory.Delivery);
        homeScreenItems.add(HomeScreenCategory.Production);
        homeScreenItems.add(HomeScreenCategory.ProductionBatch);
        homeScreenItems.add(HomeScreenCategory.InventoryScan);
        homeScreenItems.add(HomeScreenCategory.DailyExpirationCheck);
        homeScreenItems.add(HomeScreenCategory.Relocation);
        homeScreenItems.add(HomeScreenCategory.ManagePallets);
        homeScreenItems.add(HomeScreenCategory.Help);

        if(Objects.nonNull(location_workflow_instanceid)){
            homeScreenItems.add(HomeScreenCategory.LocationWorkflow);
        }

        homeScreenViewAdapter = new HomeScreenrViewAdapter(this, homeScreenItems, this);
        recyclerView.setAdapter(homeScreenViewAdapter);

        // The offset decoration is added on the first build only; RecyclerView applies every
        // decoration added, so adding one per rebuild would stack the spacing.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new ItemOffsetDecoration(this, R.dimen.recycler_space));
        }
        recyclerView.setLayoutManager(new GridLayoutManager(this,2,GridLayoutManager.VERTICAL,false));
    }

    @Override
    public void onItemClick(HomeScreenCategory homeScreenCategory) {
        // Clears any order barcode left from an earlier scan before a tile starts its own flow.
        scannedBarcodeNr = null;
         switch (homeScreenCategory){
             case Picking:
                 getPickingOrdersList();
                 break;
             case Shipping:
                 getShippingOrdersList();
                 break;
             case Delivery:
                 // Only the camera grant is tested, but storage read and write are asked for in
                 // the same prompt under request code 0, which onRequestPermissionsResult matches.
                 // When the camera is already granted the delivery list is fetched straight away.
                 if (ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ) {
                     ActivityCompat.requestPermissions(this,new String[
                             ]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                 }
                 else {
                     getDeliveryOrdersList();
                 }
                 break;
             case Relocation:
                 startActivity(ComboIntentUtil.getRelocationIntent(this));
                 break;
             case Production:
                 productionOrderProcessing();
                 break;
             case ProductionBatch:
                 productionBatchProcessing();
                 break;
             case Help:
                 startActivity(ComboIntentUtil.getAppHelpIntent(this));
                 break;
             case InventoryScan:
                 checkInventoryRunAvailability();
                break;
             case DailyExpirationCheck:
                 checkDailyExpirationCheckAvailability();
                 break;
             case ManagePallets:
                 startActivity(ComboIntentUtil.getManagePalletsIntent(this));
                 break;
             case LocationWorkflow:
                 // The tile exists only when the instance id was non-null at the last grid build,
                 // and nothing here resets it, so the extra carries a value.
                 Intent locationStepIntent = ComboIntentUtil.getNewLocationScanIntent(this);
                 Bundle bundle = new Bundle();
                 // The LocalDateTime from LOCATION_WORKFLOW is passed on as a Serializable
                 // extra.
                 bundle.putSerializable("location_workflow_instanceid",location_workflow_instanceid);
                 locationStepIntent.putExtras(bundle);
                 startActivity(locationStepIntent);
                 break;
         }
    }

    private void setNavUserDetails(){
        // Image and detail requests go out together; their replies arrive separately as USERIMAGE
        // and USERDETAIL in onSuccess.
        ServerRequestUtil.fetchUserImage(serviceRequest, this, userNameKey);
        getUserDetailsEntity();
    }

    protected void getQuantityScale() {
        // The request runs only while Utils returns -1; the QUANTITY_SCALE reply stores the
        // fetched scale there.
        if (Utils.getQuantityScale() == -1) {
            ServerRequestUtil.getQuantityScale(serviceRequest, this);
        }
    }

    protected void getUserDetailsEntity(){
        // Skipped while Utils holds an entity; logout sets it back to null, so the next call
        // fetches again.
        if (Objects.isNull(Utils.getUserDetailEntity())) {
            ServerRequestUtil.getUserDetailsEntity(serviceRequest, this, userNameKey, ServerRequestUtil.ServerRequestReponse.USERDETAIL);
        }
    }

    protected void checkForLocationWorkflowForUser(){
        ServerRequestUtil.checkForLocationWorkflowForUser(serviceRequest,this);
    }

    protected void checkForContainerTypes(){
        // Called from the LOCATION_WORKFLOW reply; the CONTAINER_TYPES reply sets
        // Utils.containerTypeExists and rebuilds the grid.
        ServerRequestUtil.getAllContainerTypes(serviceRequest, this);
    }

    /**
     * Shows the decoded image in the drawer header; a null bitmap, as from an empty or undecodable
     * body, clears the photo.
     */
    public void setUserMage(Bitmap userImage) {
        imageBitMap = userImage;
        nav_profile_photo.setImageBitmap(imageBitMap);
    }

    private void checkInventoryRunAvailability(){
        // The progress dialog shown here is hidden by onSuccess, which hides it first for every
        // reply.
        showProgressDialog();
        ServerRequestUtil.checkInventoryRunAvailability(serviceRequest, this);
    }

    private void checkDailyExpirationCheckAvailability(){
        showProgressDialog();
        ServerRequestUtil.checkDailyExpirationCheckAvailability(serviceRequest, this);
    }

    @Override
    protected void setValues() {
    }

    @Override
    public void onFailureEvent(BarcodeFailureEvent barcodeFailureEvent) {
    }

    @Override
    public void onTriggerEvent(TriggerStateChangeEvent triggerStateChangeEvent) {


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The end-session result clears stored credentials and reopens LaunchWarehouseApp;
        // CLEAR_TOP with SINGLE_TOP reuses an instance already in the task and drops the
        // activities above it.
        if(requestCode == RC_END_SESSION){
            UserFactory.removeCredentials(this.getApplicationContext());

            Intent intent = new Intent(this, LaunchWarehouseApp.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        else {
            Toast.makeText(this,
                    getText(R.string.error_logging_out),
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the CAMERA grant result is checked, matching the check made in onItemClick.
        if (requestCode == 0 && grantResults.length > 0) {
            // Walks both arrays together, bounded by the shorter one, and fetches delivery orders
            // when the camera entry is granted; the storage results are not looked at.
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                if (Manifest.permission.CAMERA.equals(permissions[i])
                        && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    getDeliveryOrdersList();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.home_page_menu, menu);
         return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        // The drawer toggle gets the first look so the home button opens and closes the drawer;
        // the camera entry opens image upload and the scan entry opens the manual order dialog.
        if (actionBarDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        switch (item.getItemId()) {
            case R.id.captureImageBtn:
                startActivity(ComboIntentUtil.getImageUploadIntent(this));
                return true;
            case R.id.scanOrdersBtn:
                scanOrderBarcodeDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void scanOrderBarcodeDialog() {

        // Submit reads the typed text, with requireNonNull throwing if the field returns none; a
        // non-empty value shows progress and is routed like a scan, an empty one shows the
        // invalid-barcode alert. Cancel closes the dialog and hides progress.
        AlertDialog.Builder builder = ComboDialog.renderScanDialog(this, R.drawable.ic_order_box, R.string.scanOrderBcode,
                R.string.submitButton, R.string.cancelButton, this, (dialog, id) -> {
                    String barcodeNumber = Objects.requireNonNull(editTextInComboDialog.getText()).toString();

                    if (!barcodeNumber.isEmpty()) {
                        showProgressDialog();
                        scannedOrderProcessing(barcodeNumber);
                    }
                    else {
                        ComboDialog.renderAlertDialog(this, R.string.barcodeScan, R.string.invalidBarcodeNumber);
                    }
                }, (dialog, id) -> {
                    dialog.cancel();
                    hideProgressDialog();
                });
                orderScanDialog = builder.create();
                AlertDialog dialog = orderScanDialog;
                dialog.show();
    }

    /**
     * Routes an order barcode by its first two characters. scannedBarcodeNr keeps the uppercased
     * input before padding; a 12-character code gets a leading zero, so "123456789012" becomes
     * "0123456789012" with prefix "01". Codes of two characters or fewer keep the prefix "NA".
     * Only the prefix is uppercased for matching: the sales request gets the padded code in its
     * original case, and the other branches pass no barcode.
     */
    private void scannedOrderProcessing(String orderBarcode){
        scannedBarcodeNr = orderBarcode.toUpperCase();
        String orderNr = "NA";
        if(orderBarcode.length() == 12){
            orderBarcode = "0" + orderBarcode;
        }

        if(orderBarcode.length() > 2){
           orderNr =  orderBarcode.substring(0,2).toUpperCase();
        }

        if(orderNr.equals(ORDER_PREFIX.SalesOrder.getPrefix())){
            ServerRequestUtil.getSalesLinkedOrders(serviceRequest, this, orderBarcode);
        }
         else if(orderNr.equals(ORDER_PREFIX.PickingOrder.getPrefix())){
             ServerRequestUtil.getPickingOrdersList(serviceRequest, this, this);
         }
         else if(orderNr.equals(ORDER_PREFIX.ShippingOrder.getPrefix())) {
             ServerRequestUtil.getShippingOrdersList(serviceRequest, this, this);
         }
         else if(orderNr.equals(ORDER_PREFIX.ProductionOrder.getPrefix())) {
             ServerRequestUtil.productionOrderProcessing(serviceRequest, this);
         }
         else if(orderNr.equals(ORDER_PREFIX.ProductionBatch.getPrefix())) {
             ServerRequestUtil.productionBatchProcessing(serviceRequest, this);
         }
         else if(orderNr.equals(ORDER_PREFIX.DeliveryOrder.getPrefix())){
             ServerRequestUtil.getDeliveryOrdersList(serviceRequest, this, this);
         }
         else {
             // Unknown prefixes show the invalid alert with the scanned text appended and hide the
             // progress dialog the manual path may have shown.
             ComboDialog.renderAlertDialog(this, R.string.barcodeScan, getResources().getString(R.string.invalidBarcodeNumber) + " " + scannedBarcodeNr);
             hideProgressDialog();
         }
    }

    private void logoutFromTaskList(){
        // Asks for confirmation first; only the confirm button runs the end-session steps below.
        ComboDialog.renderStandardDialog(this, null, R.string.logoutTittle, R.string.logoutMessage,
                R.string.logoutOkButton, R.string.cancelButton, (dialog, id) -> {

            //Logout Procedure from AuthState
            AuthState authState = null;

            try {
                authState = UserFactory.readAuthState(this);
                // A stored AuthState with a service configuration supplies both the endpoints and
                // the id token for the request.
                if (authState != null
                        && authState.getAuthorizationServiceConfiguration() != null) {
                    EndSessionRequest endSessionRequest =
                            new EndSessionRequest.Builder(authState.getAuthorizationServiceConfiguration())
                                    .setIdTokenHint(authState.getIdToken())
                                    .setPostLogoutRedirectUri(null)
                                    .build();

                    endSession(endSessionRequest);
                }
                else {
                    // Fallback: the endpoints come from Configuration with no registration
                    // endpoint, and the id token is read on its own; with no token an error toast
                    // shows instead.
                    String id_token = UserFactory.readIDToken(mContext);

                    if (id_token != null) {
                        Configuration config = Configuration.getInstance(this);
                        AuthorizationServiceConfiguration authorizationServiceConfiguration = new AuthorizationServiceConfiguration(config.getAuthEndpointUri(),
                                config.getTokenEndpointUri(), null,
                                config.getEndSessionEndpoint());

                        EndSessionRequest endSessionRequest =
                                new EndSessionRequest.Builder(authorizationServiceConfiguration)
                                        .setIdTokenHint(id_token)
                                        .setPostLogoutRedirectUri(null)
                                        .build();
                        endSession(endSessionRequest);


                    }
                    else {
                        Toast.makeText(this,
                                getText(R.string.error_logging_out),
                                Toast.LENGTH_SHORT)
                                .show();

                    }
                }
            } catch (JSONException e) {
                // A JSONException while reading the stored state or token gets the same error
                // toast as a missing token.
                e.printStackTrace();
                Toast.makeText(this,
                        getText(R.string.error_logging_out),
                        Toast.LENGTH_SHORT)
                        .show();
            }
            // Runs whether or not a session request was started, so the next getUserDetailsEntity
            // call fetches fresh details.
            Utils.setUserDetailEntity(null);
        }, (dialog, id) -> dialog.cancel()).show();
    }

    /**
     * The AuthorizationService is only needed to build the intent, so it is disposed right after
     * the intent is started; the browser result comes back through onActivityResult under
     * RC_END_SESSION.
     */
    private void endSession(EndSessionRequest request){
        AuthorizationService authorizationService = new AuthorizationService(this);
        Intent endSessionIntent = authorizationService.getEndSessionRequestIntent(request);
        startActivityForResult(endSessionIntent, RC_END_SESSION);
        authorizationService.dispose();
    }

    @Override
    public void onBackPressed() {
        // With the drawer open, back closes it; otherwise back does nothing, since the base
        // handler is not called.
        if(drawerLayout.isDrawerOpen(GravityCompat.START)){
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    private void getPickingOrdersList() {
        // Each of these helpers shows the progress dialog before its request; onSuccess hides it
        // when the reply arrives.
        showProgressDialog();
        ServerRequestUtil.getPickingOrdersList(serviceRequest, this, this);
    }

    private void getShippingOrdersList() {
        showProgressDialog();
        ServerRequestUtil.getShippingOrdersList(serviceRequest, this, this);
    }

    private void getDeliveryOrdersList() {
        showProgressDialog();
        ServerRequestUtil.getDeliveryOrdersList(serviceRequest, this, this);
    }

    private void productionOrderProcessing() {
        showProgressDialog();
        ServerRequestUtil.productionOrderProcessing(serviceRequest, this);
    }

    private void productionBatchProcessing() {
        showProgressDialog();
        ServerRequestUtil.productionBatchProcessing(serviceRequest, this);
    }

    private void checkForManualInput(){
        ServerRequestUtil.checkForManualInput(serviceRequest, this, TAG);
    }

    private void checkInventoryRunStep(String date){
        // Second step of the inventory chain: asks for the run step of the date the
        // INVENTORYRUNAVAILABILITY reply just stored.
        ServerRequestUtil.getInventoryRunStep(serviceRequest, this, date);
    }

    private void checkDailyExpirationCheckStep(String date){
        ServerRequestUtil.getDailyExpirationCheckStep(serviceRequest, this, date);
    }

    @Override
    public void onSuccess(ServerRequestUtil.ServerRequestReponse reponse, Response response) {
        // Resource id of the inventory title, reused as the title of every up-to-date alert below,
        // the daily expiration ones included.
        Integer inventoryRun = R.string.inventoryScan;
        // Progress is hidden before any dispatch, for every reply kind, and the base class then
        // handles the reply too.
        hideProgressDialog();
        super.onSuccess(reponse, response);
        switch (reponse) {
            case USERDETAIL:
                // Each reply kind's body is cast to the type that kind carries.
                UserEntity userEntity  = (UserEntity) response.body();
                Utils.setUserDetailEntity(userEntity);

                String userName = userEntity.getFirstName() + " " + userEntity.getLastName();
                nav_header_user_name.setText(userName);
                nav_header_user_id.setText(userEntity.getUserId());
                break;
            case USERIMAGE:
                ResponseBody responseBody = (ResponseBody) response.body();
                // Starts empty so a failed read still decodes, to a null bitmap, which clears the
                // header photo.
                byte[] image = new byte[0];
                try {
                    image = responseBody.bytes();
                } catch (IOException e) {
                    Log.d(TAG, String.valueOf(e.getMessage()));
                }
                setUserMage(BitmapFactory.decodeByteArray(image, 0, image.length));
                break;
            case QUANTITY_SCALE:
                Utils.setQuantityScale((Integer) response.body());
                break;
            case INVENTORYRUNAVAILABILITY:
                String inventoryDate = (String) response.body();

                // A null date means there is no pending run. The date is stored first because the
                // INVENTORYRUNSTEP handler reads it back.
                if(Objects.nonNull(inventoryDate)){
                    Utils.setInventoryDate(mContext,inventoryDate);

                    //controleernaar step
                    checkInventoryRunStep(inventoryDate);
                }
                else{
                    ComboDialog.renderAlertDialog(this, inventoryRun, R.string.inventoryUptoDate);
                }
                break;
            case DAILYEXPIRATIONCHECKSTEP:
                String expiStep = (String) response.body();

                // Only the step "scan" opens the location scan. If the date stored by the
                // availability reply is gone, the reply is dropped with no alert; the date is
                // cleared before the screen starts so a later step reply cannot reuse it.
                if(Objects.nonNull(expiStep) && expiStep.equals("scan")) {
                    Intent intent = new Intent(this,DailyExpirationLocationScan.class);
                    if(Objects.isNull(Utils.getDailyExpirationCheckDate(mContext))) break;
                    intent.putExtra("dailyExpirationCheckDate",Utils.getDailyExpirationCheckDate(mContext));
                    intent.putExtra("dailyExpirationStep",expiStep);
                    Utils.setDailyExpirationCheckDate(mContext,null);
                    startActivity(intent);
                }else{
                    ComboDialog.renderAlertDialog(this, inventoryRun, R.string.inventoryUptoDate);
                }
                break;
            case INVENTORYRUNSTEP:
                String inventoryStep = (String) response.body();

                // Either inventory step opens StockLocationScan with the stored date and the step;
                // as with daily expiration, a missing date drops the reply silently, and the date
                // is cleared once used.
                if(Objects.nonNull(inventoryStep) && (inventoryStep.equals("inventory_01") || inventoryStep.equals("inventory_02"))){
                    Intent intent = new Intent(this,StockLocationScan.class);
                    if(Objects.isNull(Utils.getInventoryDate(mContext))) break;
                    intent.putExtra("inventoryDate",Utils.getInventoryDate(mContext));
                    intent.putExtra("inventoryRunStep",inventoryStep);
                    Utils.setInventoryDate(mContext,null);
                    startActivity(intent);
                }
                else{
                    ComboDialog.renderAlertDialog(this, inventoryRun, R.string.inventoryUptoDate);
                }
                break;
            case DAILYEXPIRATIONCHECKAVAILABILITY:
                String expiDate = (String) response.body();

                if(Objects.nonNull(expiDate)){
                    // Stored for the DAILYEXPIRATIONCHECKSTEP handler, which reads it and then clears
                    // it.
                    Utils.setDailyExpirationCheckDate(mContext,expiDate);

                    //controleernaar step
                    checkDailyExpirationCheckStep(expiDate);
                }
                else{
                    ComboDialog.renderAlertDialog(this, inventoryRun, R.string.inventoryUptoDate);
                }
                break;
            case LOCATION_WORKFLOW:
                // Holds the instance id but leaves the grid as it is; the tile appears when the
                // CONTAINER_TYPES reply calls setUpHomeScreen.
                location_workflow_instanceid = (LocalDateTime) response.body();
                checkForContainerTypes();
                 break;
            case CONTAINER_TYPES:
                ArrayList containerTypes = (ArrayList) response.body();
                // A null or empty list leaves the flag false; the grid is rebuilt either way, so
                // the LocationWorkflow tile depends only on the instance id.
                Utils.containerTypeExists = containerTypes != null && !containerTypes.isEmpty();
                setUpHomeScreen();
                break;
            default:
        }
    }
}
