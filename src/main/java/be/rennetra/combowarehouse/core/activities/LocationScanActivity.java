package be.rennetra.combowarehouse.core.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.adapters.ComboSearchAdapter;
import be.rennetra.combowarehouse.entities.LocationEntity;
import be.rennetra.combowarehouse.utilities.ComboDialog;
import be.rennetra.combowarehouse.utilities.ServerRequestUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Response;

/**
 * This abstract class serves as a fundamental structure for scanning locations in warehouse operations.
 */
public abstract class LocationScanActivity extends ComboScannerActivity implements SearchView.OnQueryTextListener, ComboSearchAdapter.ItemListener {
    /**
     * The Logging tag.
     */
    private final static String TAG = "LocationScanActivity";
    /**
     * The Search manager.
     */
    private SearchManager searchManager;
    /**
     * The List holding Bin Locations.
     */
    protected List<String> binLocationsList = new ArrayList<>();
    /**
     * The Scanned Barcode.
     */
    protected String scannedBarcode;
    /**
     * The Bin Location.
     */
    protected String binLocation;
    /**
     * The Locationscanactivity where {@link LocationScanActivity} needs to be implemented.
     **/
    protected LocationScanActivity locationScanActivity;
    /**
     * Adapter to manage Bin Locations.
     */
    protected ComboSearchAdapter binLocationsAdapter;
    /**
     * The locationText.
     */
    protected TextView locationText;
    /**
     * The location.
     */
    protected TextView location;
    /**
     * The verifiedLocation.
     */
    protected ImageView verifiedLocation;
    /**
     * The locationBarcodeId.
     */
    protected TextView locationBarcodeId;
    /**
     * The ManualLocationBarcodeEntry.
     */
    protected Button manualLocationBarcodeEntry;
    /**
     * The SearchBinLocation button.
     */
    private Button searchBinLocationButton;
    /**
     * The Alert dialog for Bin Locations.
     */
    private AlertDialog binLocationDialog;

    /**
     * Gets the barcode associated from the location.
     *
     * @return The barcode.
     */
    protected abstract String getLocationBarcodeString();

    /**
     * Gets text representation of the location.
     *
     * @return The location text.
     */
    protected abstract String getLocationText();

    /**
     * Gets the Location as a plain string.
     *
     * @return The location.
     */
    protected abstract String getLocation();

    /**
     * Sets location from the provided LocationEntity.
     *
     * @param location The LocationEntity from which the location is to be set.
     */
    protected abstract void setLocation(LocationEntity location);

    /**
     * Implementation of checking and updating location for this screen.
     *
     * @param binLocation The bin location identifier for which location check and update operation should be performed.
     */
    protected abstract void checkAndUpdateLocation(String binLocation);

    /**
     * Method to update location and navigate to item.
     */
    protected abstract void updateLocationAndNavigateToItem();

    /**
     * Map layout elements to their corresponding Java objects (variables).
     * This method is useful for initializing UI elements of the current layout.
     */
    @Override
    protected void mapLayout() {
        // Only the two buttons are bound here. Subclasses must bind locationText, location,
        // verifiedLocation and locationBarcodeId before updateLocationDetailsOnUI runs.
        manualLocationBarcodeEntry = findViewById(R.id.manualLocationBarcodeEntry);
        searchBinLocationButton = findViewById(R.id.searchBinLocationButton);

    }

    /**
     * Attaches listeners to UI elements.
     * This method is responsible for setting up listeners on UI elements such as buttons,
     * so that appropriate actions can be taken when these user interface elements are interacted with.
     */
    @Override
    protected void addListeners() {

        // Both buttons must already be bound by mapLayout, or setOnClickListener throws a
        // NullPointerException.
        manualLocationBarcodeEntry.setOnClickListener(view -> manualBarcodeDialog());
        searchBinLocationButton.setOnClickListener(view -> searchBinLocationDialog());

    }

    /**
     * Called when the activity is starting.
     * This is where most of the initialization of the activity should be performed:
     * inflate the UI, initialize the individual components, bind data to lists, and start animations, etc.
     *
     * @param savedInstanceState If the activity is being re-created from a previous saved state, this is the state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The reply arrives in onSuccess under BINLOCATIONS. It replaces binLocationsList and
        // enables the search button only when the list is non-empty.
        getAllBinLocations();
        // searchManager is only read in searchBinLocationDialog, which runs after a button press.
        searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
    }

    /**
     * Triggered when a bin location item is clicked. Dismisses the bin location dialog
     * and initiates the check and update process for the selected bin location.
     *
     * @param binLocation The selected bin location item.
     */
    @Override
    public void onItemClick(String binLocation) {
        // The stored bin location is sent with every later updateLocation call, including barcode
        // lookups.
        binLocationDialog.dismiss();
        this.binLocation = binLocation;
        checkAndUpdateLocation(binLocation);
    }

    /**
     * Implementation of verify barcode functionality along with information associated with item for this screen.
     *
     * @param barcode is the scanned barcode.
     */
    @Override
    protected void verifyBarcodeForScannedOrder(String barcode) {
        // Null and empty input are passed on unchanged. Only non-empty scans are trimmed.
        if (barcode != null && !barcode.isEmpty())
            verifyLocationBarcode(barcode.trim());
        else
            verifyLocationBarcode(barcode);
    }

    /**
     * This method is responsible for showing a manual barcode dialog which allows the user to
     * enter the location barcode manually. If exactly six characters are entered and they match
     * the last six characters of the current location barcode, the full location barcode is verified;
     * otherwise the entered text is verified as is.
     */
    protected void manualBarcodeDialog() {

        ComboDialog.renderInputEditTextDialog(this, null, R.string.enterLocationBarcode,
                R.string.location, getLocation(), R.string.locationBarcode,
                R.string.submitButton, R.string.cancelButton, this, null,
                (dialog, which) -> {
                    // editTextInComboDialog is read when Submit is pressed. A null text throws a
                    // NullPointerException instead of being verified.
                    String enteredBarcode = Objects.requireNonNull(editTextInComboDialog.getText()).toString();
                    // Six characters act as a short code for the end of the current barcode,
                    // matched case-insensitively. For example, "a1b2c3" against "LOC-00A1B2C3"
                    // verifies the full barcode, which then matches directly without a server
                    // lookup.
                    if (enteredBarcode.length() == 6) {
                        String locationBarcodeString = getLocationBarcodeString();
                        // This guard keeps substring from getting a negative start index on null
                        // or short barcodes.
                        if (locationBarcodeString != null && locationBarcodeString.length() >= 6) {
                            String lastSixChars = locationBarcodeString.substring(locationBarcodeString.length() - 6);
                            if (lastSixChars.equalsIgnoreCase(enteredBarcode)) {
                                verifyLocationBarcode(locationBarcodeString);
                                return;
                            }
                        }
                    }
                    // Any other input, including six characters that do not match, is verified as
                    // typed. Unlike the scanner path, it is not trimmed.
                    verifyLocationBarcode(enteredBarcode);
                },
                (dialog, which) -> dialog.cancel()
        ).show();
    }


    /**
     * Updates the UI to reflect the current location details.
     * Barcodes longer than 20 characters are shortened to their last 20 characters with a leading ellipsis.
     */
    protected void updateLocationDetailsOnUI() {
        locationText.setText(getLocationText());
        if (getLocation() != null) {
            location.setText(getLocation());
            String barcodeString = getLocationBarcodeString();
            if (barcodeString != null) {
                // A barcode of exactly 20 characters is shown in full. A 25-character barcode
                // shows "…" plus its last 20 characters, 21 in all.
                if (barcodeString.length() <= 20) {
                    locationBarcodeId.setText(barcodeString);
                } else {
                    String finalSSCC = "…" + barcodeString.substring(barcodeString.length() - 20);
                    locationBarcodeId.setText(finalSSCC);
                }
            } else {
                locationBarcodeId.setText(mContext.getResources().getString(R.string.notAvailable));
            }
        } else {
            // The barcode label is left unchanged in this branch.
            location.setText(mContext.getResources().getString(R.string.notAvailable));
        }
    }

    /**
     * Displays an AlertDialog for searching a bin location.
     * <p>
     * The function inflates a custom dialog layout, sets up a SearchView and a RecyclerView within the dialog,
     * and sets a QueryTextListener to handle text input. The function also handles focus changes on the SearchView.
     * <p>
     * The SearchView's and its adapter's listeners are also set up in this function.
     * <p>
     * Finally, this function displays the dialog to the user and starts the search operation
     * based on the SearchManager's searchable info.
     */
    protected void searchBinLocationDialog() {
        // With a null root, layout parameters on the inflated root are ignored and the dialog
        // supplies its own.
        View dialogLayout = LayoutInflater.from(this).inflate(R.layout.search_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogLayout);

        SearchView searchView = dialogLayout.findViewById(R.id.searchView);
        RecyclerView recyclerView = dialogLayout.findViewById(R.id.listView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A new adapter is built on every opening, so it wraps whatever list reference onSuccess
        // last assigned.
        binLocationsAdapter = new ComboSearchAdapter(this, binLocationsList, this);
        recyclerView.setAdapter(binLocationsAdapter);
        // Query changes go to this activity's onQueryTextChange, which filters the adapter
        // assigned just above.
        searchView.setOnQueryTextListener(this);

        builder.setNegativeButton(R.string.cancelButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        // Show the soft keyboard shortly after the search field gains focus
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) LocationScanActivity.this
                                    .getSystemService(INPUT_METHOD_SERVICE);
                            imm.showSoftInput(view.findFocus(), 0);
                        }
                    }, 200);
                }
            }
        });

        // binLocationDialog must be assigned here so onItemClick can dismiss it. The search field
        // is configured and focused after the dialog is shown, which fires the focus listener that
        // opens the keyboard.
        binLocationDialog = builder.show();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);
        searchView.setFocusable(true);
        searchView.setIconified(false);
        searchView.requestFocusFromTouch();
    }

    /**
     * Initiates an asynchronous API request to retrieve all bin locations from the server.
     *
     */
    private void getAllBinLocations() {
        // The call is asynchronous, and its result is handled in onSuccess.
        ServerRequestUtil.getAllBinLocations(serviceRequest, this);
    }

    /**
     * Verifies the location barcode. If it matches the current location barcode, the location is
     * confirmed directly; otherwise the location details are fetched from the server.
     *
     * @param barcode The scanned/or entered barcode to verify.
     */
    protected void verifyLocationBarcode(String barcode) {
        // A non-null scannedBarcode makes a later server reply confirm the location and navigate,
        // rather than only display it.
        scannedBarcode = barcode;
        // The comparison ignores case. A null current barcode always leads to a server lookup.
        if (getLocationBarcodeString() != null && getLocationBarcodeString().equalsIgnoreCase(barcode)) {
            updateLocationAndNavigateToItem();
        } else {
            updateLocation(barcode);
        }
    }

    /**
     * Updates the location details by calling appropriate request.
     *
     * @param barcode the barcode to be used to fetch location details from api response.
     */
    protected void updateLocation(String barcode) {
        // The last selected bin location is sent together with the barcode. The reply is handled
        // under LOCATIONFROMSCANORBINLOCATION.
        ServerRequestUtil.fetchLocationFromBarcodeOrBinLocation(serviceRequest, this, barcode, binLocation);
    }

    /**
     * Sets the confirmed location and navigates to the item.
     *
     * @param locationDetails the confirmed location details.
     */
    protected void showLocationConfirmationSuccessDialog(LocationEntity locationDetails) {

        // The location is set first so navigation sees the confirmed value.
        setLocation(locationDetails);
        updateLocationAndNavigateToItem();

    }

    /**
     * This method is called when the query text in the search bar changes.
     * It updates the search query in the bin location adapter.
     *
     * @param s The new query string entered in the search bar.
     * @return Always false.
     */
    @Override
    public boolean onQueryTextChange(String s) {
        // binLocationsAdapter exists once the dialog has been opened, which is the only place this
        // listener is registered. Returning false leaves the SearchView's default handling in
        // place.
        binLocationsAdapter.filter(s);
        return false;
    }

    /**
     * Callback called when an API request is successful.
     * Handles specific actions based on the type of API request.
     *
     * @param type     The type of the API request.
     * @param response The API response.
     */
    @Override
    public void onSuccess(ServerRequestUtil.ServerRequestReponse type, Response response) {
        hideProgressDialog();
        super.onSuccess(type, response);
        switch (type) {
            case BINLOCATIONS:
                // The list reference is replaced, not refilled. An adapter created earlier keeps
                // the list it was given.
                binLocationsList = (List<String>) response.body();
                if (binLocationsList != null && !binLocationsList.isEmpty()) {
                    // The button is enabled only for a non-empty list. Otherwise a toast is shown
                    // and the button is left as it was.
                    searchBinLocationButton.setEnabled(true);
                } else {
                    hideProgressDialog();
                    Toast.makeText(this, R.string.locationFetchError, Toast.LENGTH_SHORT).show();
                }
                break;
            case LOCATIONFROMSCANORBINLOCATION:
                LocationEntity locationDetails = (LocationEntity) response.body();
                // A null body means no location was found. A toast is shown and nothing else
                // changes.
                if (locationDetails == null) {
                    Toast.makeText(this, getResources().getString(R.string.validLocation), Toast.LENGTH_SHORT).show();
                } else {
                    // With no barcode recorded, the result is only stored. The subclass type held
                    // in locationScanActivity then decides whether to refresh the screen or
                    // navigate. If that field is null, neither happens.
                    if (scannedBarcode == null) {
                        setLocation(locationDetails);
                        if (locationScanActivity instanceof OrderItemsLocationScanActivity) {
                            updateLocationDetailsOnUI();
                        }
                        if (locationScanActivity instanceof PalletLocationScan) {
                            updateLocationAndNavigateToItem();
                        }
                    } else {
                        // With a recorded barcode, the location is set and navigation follows.
                        showLocationConfirmationSuccessDialog(locationDetails);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * This method is called when the query is submitted in the SearchView.
     * Currently, it's not implemented and always returns false.
     *
     * @param query The submitted query string.
     * @return Always return false, since the method is not implemented.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets the SearchView perform its default submit action.
        return false;
    }
}
