/*
 * Runs the location step of a daily expiration check. A bin location comes from the scanner,
 * manual entry (F2) or the location search (F3) and is then resolved by a chain of server calls
 * whose replies all arrive in onSuccess. A valid location leads to a scan-user availability check
 * for the check date. A returned user code leads to a lookup of existing check records for that
 * location. A non-empty result opens the product expiration update screen with the date, step,
 * user code, location and records. Each request shows a progress dialog, which onSuccess hides.
 */
package be.rennetra.combowarehouse.activities.inventory;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.login.MainHomePage;
import be.rennetra.combowarehouse.core.activities.LocationScanActivity;
import be.rennetra.combowarehouse.entities.DailyExpirationCheckStructure;
import be.rennetra.combowarehouse.entities.LocationEntity;
import be.rennetra.combowarehouse.enums.BusinessEntityType;
import be.rennetra.combowarehouse.interfaces.ComboTaskFlow;
import be.rennetra.combowarehouse.utilities.ComboDialog;
import be.rennetra.combowarehouse.utilities.ServerRequestUtil;

import com.honeywell.aidc.BarcodeFailureEvent;
import com.honeywell.aidc.TriggerStateChangeEvent;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import retrofit2.Response;

public class DailyExpirationLocationScan extends LocationScanActivity implements ComboTaskFlow {

    private static final String TAG = DailyExpirationLocationScan.class.getSimpleName();
    /**
     * Records returned by the last lookup for the current location; they are handed on as a bundle
     * extra.
     */
    private List<DailyExpirationCheckStructure> existingRuns;
    private String dailyExpirationCheckDate;
    private String dailyExpirationStep;
    /**
     * Set from the availability reply; null means no check is open at the location, otherwise it
     * is forwarded to the update screen.
     */
    private String userScanCode;

    /**
     * The check date and step come from the launching intent and are sent with every server lookup
     * and on to the next screen.
     */
    @Override
    protected void getExtras() {
        super.getExtras();
        dailyExpirationCheckDate = extras.getString("dailyExpirationCheckDate");
        dailyExpirationStep = extras.getString("dailyExpirationStep");
    }

    @Override
    protected void setLocation(LocationEntity entity) {

    }

    @Override
    protected String getLocationBarcodeString() {
        return null;
    }

    @Override
    protected String getLocationText() {
        return null;
    }

    @Override
    protected String getLocation() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void checkAndUpdateLocation(String locationToCheck) {
        binLocation = locationToCheck;
        checkInventoryAtLocation(locationToCheck);
    }

    @Override
    protected void updateLocationAndNavigateToItem() {

    }

    /**
     * existingRuns is cast to Serializable so it can travel in the bundle; the only caller here
     * passes override as false.
     */
    private Intent getProductExpirationUpdateIntent(String currentLocation, boolean override) {
        final Intent intent = new Intent(this, ProductExpirationUpdate.class);
        intent.putExtra("binLocation", currentLocation);
        intent.putExtra("dailyExpirationCheckDate", dailyExpirationCheckDate);
        intent.putExtra("userScanCode", userScanCode);
        intent.putExtra("dailyExpirationStep", dailyExpirationStep);
        intent.putExtra("override", override);

        Bundle bundle = new Bundle();
        bundle.putSerializable("dailyExpirationCheckUpdateList", (Serializable) existingRuns);
        intent.putExtras(bundle);

        return intent;
    }

    /**
     * Second server step: fetches check records for this date and location, and the reply comes
     * back as DAILYEXPIRATIONCHECKSBYLOCATIONANDUSER.
     */
    private void checkIfInventoryLocationAlreadyScanned(String location) {
        showProgressDialog();
        ServerRequestUtil.fetchDailyExpirationCheckByLocationAndUser(
                serviceRequest,
                this,
                dailyExpirationCheckDate,
                location
        );
    }

    /**
     * First step once a location is known: asks whether a scan user is available for this date and
     * location, and the reply comes back as DAILYEXPIRATIONCHECKATLOCATION.
     */
    private void checkInventoryAtLocation(String location) {
        showProgressDialog();
        ServerRequestUtil.fetchDailyExpirationCheckScanUserAvailability(
                serviceRequest,
                this,
                dailyExpirationCheckDate,
                location
        );
    }

    @Override
    protected void manualBarcodeDialog() {
        ComboDialog.renderInputEditTextDialog(
                this,
                null,
                R.string.enterLocationBarcode,
                -1,
                "",
                R.string.locationBarcode,
                R.string.submitButton,
                R.string.cancelButton,
                this,
                null,
                (di, i) -> {
                    // Empty input is ignored and the dialog just closes; any other text goes
                    // through the same server validity check as a scanned barcode.
                    final String enteredBarcode = Objects.requireNonNull(editTextInComboDialog.getText()).toString();
                    if (!enteredBarcode.isEmpty()) {
                        isValidLocation(enteredBarcode);
                    }
                },
                (di, i) -> di.cancel()
        ).show();
    }

    private void isValidLocation(String location) {
        showProgressDialog();
        ServerRequestUtil.isLocationValid(serviceRequest, this, location);
    }

    @Override
    protected void setValues() {

    }

    @Override
    protected void addListeners() {

        super.addListeners();



    }

    @Override
    public BusinessEntityType getEntityType() {
        return BusinessEntityType.DailyExpirationCheck;
    }

    /**
     * Falls back to a single space while no location is set, so the returned key is never null.
     */
    @Override
    public String getEntityKey() {
        return binLocation != null ? binLocation : " ";
    }

    @Override
    public void blockItem(String reason) {

    }

    /**
     * Clears the cached bin location list and starts the home page rather than going back to the
     * previous screen.
     */
    @Override
    public boolean onSupportNavigateUp() {
        this.binLocationsList = null;
        Intent intent = new Intent(this, MainHomePage.class);
        startActivity(intent);
        return true;
    }

    /**
     * On key down, F2 opens manual entry and F3 opens the location search; every event, key up
     * included, is still passed to the base handler.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        int keycode = event.getKeyCode();

        if (event.getAction() == KeyEvent.ACTION_DOWN) switch(keycode) {

            case KeyEvent.KEYCODE_F2:
                manualBarcodeDialog();
                break;

            case KeyEvent.KEYCODE_F3:
                searchBinLocationDialog();
                break;

        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.stockLocationScan);
    }

    @Override
    protected void mapContentView() {
        setContentView(R.layout.activity_stock_location_scan);
    }

    @Override
    protected void verifyBarcodeForScannedOrder(String barCode) {
        isValidLocation(barCode);
    }

    @Override
    public void onSuccess(ServerRequestUtil.ServerRequestReponse type, Response response) {
        // The progress dialog is hidden before the base class sees the reply, and each branch that
        // starts another request shows it again.
        hideProgressDialog();
        super.onSuccess(type, response);
        switch(type) {

            case ISLOCATIONVALID:

                LocationEntity location = (LocationEntity) response.body();
                // A null body ends the chain without a message; otherwise the resolved location
                // name replaces any earlier one before the availability check.
                if(location != null) {
                    binLocation = location.getBinlocation();
                    checkInventoryAtLocation(binLocation);
                }

                break;

            case DAILYEXPIRATIONCHECKATLOCATION:

                userScanCode = (String) response.body();
                // A null user code is reported with a toast and stops here; any code moves on to
                // the record lookup for the same location.
                if (userScanCode == null) {
                    Toast.makeText(this, R.string.noDailyExpirationCheckAtLoc, Toast.LENGTH_SHORT).show();
                }
                else checkIfInventoryLocationAlreadyScanned(binLocation);
                break;

            case DAILYEXPIRATIONCHECKSBYLOCATIONANDUSER:

                existingRuns = (List<DailyExpirationCheckStructure>) response.body();
                // Only a non-empty record list opens the update screen; a null or empty list
                // leaves the user here with no message.
                if (existingRuns != null && !existingRuns.isEmpty()) {
                    startActivity(getProductExpirationUpdateIntent(binLocation, false));
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The task-flow interface handles its own menu items first, and anything it leaves goes to
        // the activity's default handling.
        if(ComboTaskFlow.super.onOptionsItemSelected(item, this)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFailureEvent(BarcodeFailureEvent barcodeFailureEvent) {

    }

    @Override
    public void onTriggerEvent(TriggerStateChangeEvent triggerStateChangeEvent) {

    }
}
