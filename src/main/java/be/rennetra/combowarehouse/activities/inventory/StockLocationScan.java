/*
 * Runs the location step of an inventory run: a scanned or typed bin barcode is checked through a
 * chain of server requests, and each answer, arriving in onSuccess, either starts the next request
 * or opens the next screen. The chain runs isLocationValid, then the scan-user availability check,
 * then the lookup of runs already at that bin. It ends in StockProductScan, in
 * StockScanUserSelection when the server answers "replace", or in a dialog. binLocation,
 * userScanCode and existingRuns are set by earlier answers and read by later steps. In the recount
 * step the bin must also be in the recountable list fetched at creation.
 */
package be.rennetra.combowarehouse.activities.inventory;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.login.MainHomePage;
import be.rennetra.combowarehouse.adapters.StockUpdateViewAdapter;
import be.rennetra.combowarehouse.core.activities.LocationScanActivity;
import be.rennetra.combowarehouse.entities.InventoryRunStructure;
import be.rennetra.combowarehouse.entities.LocationEntity;
import be.rennetra.combowarehouse.enums.BusinessEntityType;
import be.rennetra.combowarehouse.interfaces.ComboTaskFlow;
import be.rennetra.combowarehouse.utilities.ComboDialog;
import be.rennetra.combowarehouse.utilities.ServerRequestUtil;
import be.rennetra.combowarehouse.utilities.Utils;

import com.honeywell.aidc.BarcodeFailureEvent;
import com.honeywell.aidc.TriggerStateChangeEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import retrofit2.Response;

public class StockLocationScan extends LocationScanActivity implements ComboTaskFlow {

    private static final String TAG = StockLocationScan.class.getSimpleName();
    private String inventoryDate;
    private String inventoryRunStep;
    /**
     * Step code of the recount step; it switches the title, the fetch of recountable bins and the
     * per-bin recount check.
     */
    private static final String INVENTORY_STEP_2 = "inventory_02";
    /**
     * Scan slot returned by the server for the current bin, passed unchanged to StockProductScan.
     */
    private String userScanCode;
    /**
     * Runs found at the current bin by the last lookup, of every step; the dialog lists only those
     * of the current step, but Update forwards them all.
     */
    private List<InventoryRunStructure> existingRuns;
    // The bins of the recount step; binLocationsList is the search list, which the bin fetch replaces.
    private List<String> recountBinLocationsList;
    /**
     * Filled from the Utils cache, or from the PRODUCTSBYNUMBERS answer when the cache is null or
     * empty at creation.
     */
    protected List<String> productList = new ArrayList<>();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The shared task menu handles its own items first; any other item falls through to the
        // activity default.
        if (ComboTaskFlow.super.onOptionsItemSelected(item, this)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public BusinessEntityType getEntityType() {
        return BusinessEntityType.InventoryRun;
    }

    @Override
    public String getEntityKey() {
        // Returns a single space rather than null while no location has been chosen.
        return binLocation != null ? binLocation : " ";
    }

    @Override
    protected void addListeners() {
        super.addListeners();
    }

    @Override
    protected String  getActionBarTitle() {
        return this.getResources().getString(R.string.stockLocationScan);
    }

    @Override
    protected void mapContentView() {
        setContentView(R.layout.activity_stock_location_scan);
    }

    @Override
    protected void setValues() {
        ActionBar actionBar = this.getSupportActionBar();
        // Only the recount step changes the title; requireNonNull throws if the activity has no
        // support action bar.
        if(inventoryRunStep != null && inventoryRunStep.equals(INVENTORY_STEP_2)){
            Objects.requireNonNull(actionBar).setTitle(R.string.recount);
        }
    }

    @Override
    protected void verifyBarcodeForScannedOrder(String scanCode) {
        // A scanned barcode goes through the server validity check, unlike a location set through
        // checkAndUpdateLocation.
        isValidLocation(scanCode);
    }


    @Override
    protected void checkAndUpdateLocation(String locationName) {
        // Takes the name as a valid location: it skips isLocationValid and the recount check and
        // goes straight to the scan-user availability request.
        this.binLocation = locationName;
        checkInventoryAtLocation(locationName);
    }


    /**
     * Disclaimer message notifying user when another inventory run is detected at the same location for current step
     */
    private void warnExistingInventoryRunsDialog(String binLocation) {
        vibrate();
        // Upper-cases the first letter for the message, e.g. "abc" becomes "Abc"; userNameKey must
        // hold at least one character.
        final String userName = userNameKey.substring(0,1).toUpperCase()+userNameKey.substring(1);
        // The dialog list holds only runs of the current step; a null existingRuns gives an empty
        // list.
        StockUpdateViewAdapter stockUpdateViewAdapter = new StockUpdateViewAdapter(getApplicationContext(),
                R.layout.stock_update_row_layout, R.id.stockUpdateProduct, Optional.ofNullable(existingRuns).orElse(new ArrayList<>()).stream()
                .filter(inventoryRunStructure -> inventoryRunStructure.getStep().equals(inventoryRunStep))
                .collect(Collectors.toList()));
        final String message = getString(R.string.inventoryScanExistsAtLoc,binLocation,userName);
        // Override reopens product scanning at this bin with override true, Cancel only closes the
        // dialog, and Update opens it with override false and existingRuns in the bundle.
        ComboDialog.renderInventoryScanDialog(this, R.drawable.error_icon, null,
                message,
                stockUpdateViewAdapter,R.string.override,R.string.cancelButton,R.string.update, (dialogInterface, id) -> {
                    //override
                    startActivity(getStockProductScanIntent(binLocation,true));
                },(dialogInterface, id) -> {
                    dialogInterface.cancel();
                }, (dialogInterface, id) -> {
                    //Update
                    Intent intent = getStockProductScanIntent(binLocation, false);
                    Bundle bundle = new Bundle();
                    // The whole list goes in as inventoryUpdateList, runs of other steps included,
                    // not only the ones the dialog listed.
                    bundle.putSerializable("inventoryUpdateList",(Serializable)existingRuns);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    dialogInterface.cancel();
                }
        ).show();
    }

    /**
     * Extras keys here must match what StockProductScan reads; userScanCode is the value left by
     * the last INVENTORYATLOCATION answer.
     */
    private Intent getStockProductScanIntent(String binLocation, boolean override) {
        Intent intent  = new Intent(this, StockProductScan.class);
        intent.putExtra("binLocation",binLocation);
        intent.putExtra("inventoryDate",inventoryDate);
        intent.putExtra("userScanCode",userScanCode);
        intent.putExtra("inventoryRunStep",inventoryRunStep);
        intent.putExtra("override",override);
        return intent;
    }

    @Override
    protected void getExtras() {
        super.getExtras();
        inventoryDate = extras.getString("inventoryDate");
        // getString gives null when the extra is absent, which takes the non-recount path
        // everywhere.
        inventoryRunStep = extras.getString("inventoryRunStep");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Products are requested only when the cache is null or empty, so a later creation reuses
        // the cached list.
        productList = Utils.getComboProducts();
        if(productList == null || productList.isEmpty()){
            getAllProductsByNumber();
        }
        // Needed before scanning in the recount step, because its response fills
        // recountBinLocationsList, which isRecountEnabled reads.
        checkForRecountableInventoryRuns();

    }

    private void checkIfInventoryLocationAlreadyScanned(String binLocation) {
        // Third request of the chain; its answer arrives as INVENTORYRUNSBYLOCATIONANDUSER.
        showProgressDialog();
        ServerRequestUtil.fetchInventoryRunsByLocationAndUser(serviceRequest, this, inventoryDate, binLocation);
    }

    private void checkInventoryAtLocation(String binLocation) {
        // Second request of the chain; its answer, INVENTORYATLOCATION, carries the scan slot or
        // "replace".
        showProgressDialog();
        ServerRequestUtil.fetchInventoryRunScanUserAvailability(serviceRequest, this, inventoryDate, binLocation);
    }

    @Override
    protected void manualBarcodeDialog() {
        // Opened by F2. A non-empty entry runs the same validity check as a scanned barcode; an
        // empty one only shows the location-not-available alert.
        ComboDialog.renderInputEditTextDialog(this, null, R.string.enterLocationBarcode,-1,"",
                R.string.locationBarcode,R.string.submitButton,R.string.cancelButton, this, null,(dialogInterface, id) -> {
                    String barcodeEntered = Objects.requireNonNull(editTextInComboDialog.getText()).toString();
                    if (!barcodeEntered.isEmpty()) {
                        isValidLocation(barcodeEntered);
                    } else {
                        ComboDialog.renderAlertDialog(this,R.string.barcodeScan, R.string.locNotAvailable );
                    }
                },(dialogInterface, id) -> {
                    dialogInterface.cancel();
                }).show();
    }

    private void isValidLocation(String binLocation) {
        // Returns nothing itself; the result comes back as ISLOCATIONVALID in onSuccess.
        showProgressDialog();
        ServerRequestUtil.isLocationValid(serviceRequest, this, binLocation);
    }

    private boolean isRecountEnabled(String binLocation) {
        // Exact, case-sensitive match; false while the list is null, e.g. before the
        // RECOUNTABLEINVENTORY answer arrives or after navigating up cleared it.
        return (recountBinLocationsList !=null) && recountBinLocationsList.stream().anyMatch(s -> s.equals(binLocation));
    }

    private void checkForRecountableInventoryRuns() {
        // Outside the recount step nothing is fetched and recountBinLocationsList stays null,
        // which isRecountEnabled never reads on that path.
        if(INVENTORY_STEP_2.equals(inventoryRunStep)){
            ServerRequestUtil.fetchRecountableInventoryRuns(serviceRequest, this, inventoryDate);
        }
    }

    private void checkInventoryRunScanUserAvailability (){
        // Shown when the server answers "replace"; only Proceed asks for the current scan users of
        // binLocation, whose answer opens StockScanUserSelection.
        ComboDialog.renderWarningDialog(this,R.string.inventorReScanHeading, R.string.inventoryReScanWarn,
                R.string.proceed,R.string.cancelButton,null,(dialogInterface, id) -> {
                    showProgressDialog();
                    ServerRequestUtil.getCurrentInventoryRunScanUsers(serviceRequest, this, inventoryDate, binLocation);
                },(dialogInterface, id) -> {
                    dialogInterface.cancel();
                },null).show();
    }

    private void getAllProductsByNumber() {
        showProgressDialog();
        ServerRequestUtil.getAllProductsByNumbers(serviceRequest, this);
    }

    @Override
    public void blockItem(String reason) {
        //not applicable
    }

    @Override
    public void onFailureEvent(BarcodeFailureEvent barcodeFailureEvent) {
        //not applicable
    }

    @Override
    public void onTriggerEvent(TriggerStateChangeEvent triggerStateChangeEvent) {
        //not applicable
    }

    @Override
    protected void updateLocationAndNavigateToItem() {
        //not applicable
    }

    @Override
    protected void setLocation(LocationEntity locationEntity) {
        //not applicable
    }

    @Override
    protected String getLocation() {
        //not applicable
        return null;
    }

    @Override
    protected String getLocationText() {
        //not applicable
        return null;
    }

    @Override
    protected String getLocationBarcodeString() {
        //not applicable
        return null;
    }


    @Override
    public boolean onSupportNavigateUp() {
        // Clears the recount list and opens the home page as a new activity instead of finishing
        // this one.
        this.recountBinLocationsList = null;
        startActivity(new Intent(this, MainHomePage.class));
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key-up events map to KEYCODE_UNKNOWN, so F2 or F3 opens its dialog once per press, on
        // key-down; every event still goes on to super.
        int keyCode = event.getAction() == KeyEvent.ACTION_DOWN ? event.getKeyCode() : KeyEvent.KEYCODE_UNKNOWN;
        switch (keyCode) {
            case KeyEvent.KEYCODE_F2:
                manualBarcodeDialog();
                break;
            case KeyEvent.KEYCODE_F3:
                searchBinLocationDialog();
                break;
            default:
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    private void showAlertDialog(Integer message) {
        // OK finishes this screen; used when the recount step has no bins to recount.
        ComboDialog.renderStandardDialog(this, null,R.string.recount, message
                ,R.string.okButton,
                R.string.cancelButton, (dialog, id) -> {
                    finish();
                }, null).show();
    }

    @Override
    public void onSuccess(ServerRequestUtil.ServerRequestReponse type, Response response) {
        // Progress is hidden before any branch runs, and the base class also gets each answer;
        // types not listed below do nothing here.
        hideProgressDialog();
        super.onSuccess(type,response);
        switch (type) {
            case ISLOCATIONVALID:
                LocationEntity locationEntity = (LocationEntity) response.body();
                if (locationEntity != null) {
                    // Following steps use the bin name from the server's entity, not the raw
                    // scanned code.
                    binLocation = locationEntity.getBinlocation();
                    //check if recount is enabled for the given location
                    if (INVENTORY_STEP_2.equals(inventoryRunStep)) {
                        // E.g. with recount list [A-01, B-02], a scan of B-02 continues to the
                        // availability check while C-03 only shows the not-enabled warning.
                        if (isRecountEnabled(binLocation)) {
                            checkInventoryAtLocation(binLocation);
                        } else {
                            ComboDialog.renderWarningDialog(this,R.string.locationScan, R.string.inventoryRecountNotEnabledForLocation);
                        }
                    }else {
                        checkInventoryAtLocation(binLocation);
                    }
                }else {
                    // A null body means the code matched no location.
                    ComboDialog.renderWarningDialog(this,R.string.barcodeScan, R.string.locNotAvailable);
                }
                break;
            case INVENTORYATLOCATION:
                // The body is the scan slot: null stops here with a toast, "replace" in any case
                // opens the user-replacement dialog, and any other value goes on to the
                // existing-runs lookup.
                userScanCode = (String) response.body();
                if (userScanCode == null) {
                    Toast.makeText(this, R.string.noInventoryAtLoc, Toast.LENGTH_SHORT).show();
                    return;
                } else if (userScanCode.equalsIgnoreCase("replace")) {
                    //show replace user delete option
                    checkInventoryRunScanUserAvailability();
                }else {
                    //check if location already scanned at other activity
                    checkIfInventoryLocationAlreadyScanned(binLocation);
                }
                break;
            case INVENTORYRUNSBYLOCATIONANDUSER:
                existingRuns = (List<InventoryRunStructure>) response.body();
                // With no existing runs of the current step, scanning starts directly without
                // override. Runs of the current step raise the override/update dialog.
                if(existingRuns == null || existingRuns.isEmpty()){
                    startActivity(getStockProductScanIntent(binLocation,false));
                }else if (existingRuns.stream().anyMatch(inventoryRunStructure -> inventoryRunStructure.getStep().equals(inventoryRunStep))) {
                    warnExistingInventoryRunsDialog(binLocation);
                }else {
                    // Runs exist here but only of another step, so scanning starts without
                    // override.
                    startActivity(getStockProductScanIntent(binLocation,false));
                }
                break;
            case INVENTORYRUNSCANUSERS:
                // A null map opens nothing; progress is already hidden, so the screen stays as it
                // was.
                HashMap<String, String> userCodeAndNameMap = (HashMap) response.body();
                if (userCodeAndNameMap != null) {
                    Intent intent = new Intent(this, StockScanUserSelection.class);
                    intent.putExtra("binLocation", binLocation);
                    intent.putExtra("inventoryDate", inventoryDate);
                    intent.putExtra("inventoryRunStep", inventoryRunStep);
                    // Passed as a Serializable extra; StockScanUserSelection labels its boxes from
                    // the SCAN1 and SCAN2 entries.
                    intent.putExtra("userCodeAndName", (HashMap) userCodeAndNameMap);
                    startActivity(intent);
                }
                break;
            case RECOUNTABLEINVENTORY:
                List<InventoryRunStructure> responseRecountableInventory = (List<InventoryRunStructure>) response.body();
                // One location per returned run, duplicates kept; a null or empty body leaves the
                // list empty and leads to the dialog below.
                List<String> recountBinLocations = new ArrayList<>();
                if((responseRecountableInventory != null) && (!responseRecountableInventory.isEmpty())){
                    for(InventoryRunStructure structure: responseRecountableInventory){
                        recountBinLocations.add(structure.getLocation());
                    }
                }
               // The result replaces the recount list. An empty result also shows a dialog whose
               // OK closes this screen.
               this.recountBinLocationsList = recountBinLocations;
               if(recountBinLocations.isEmpty()){
                   showAlertDialog(R.string.inventoryRecountNoLocations);
                }
                break;
            case PRODUCTSBYNUMBERS:
                // Stored here and in the Utils cache that onCreate checks.
                productList = (List<String>) response.body();
                Utils.setComboProducts(productList);
                break;
        }
    }
}
