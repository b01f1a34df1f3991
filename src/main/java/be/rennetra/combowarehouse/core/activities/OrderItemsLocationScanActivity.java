package be.rennetra.combowarehouse.core.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.cross.structure.OrderHeader;
import be.rennetra.combowarehouse.core.cross.structure.OrderItem;
import be.rennetra.combowarehouse.entities.processingEntity.OrderProcessingEntity;
import be.rennetra.combowarehouse.enums.StatusReference;
import be.rennetra.combowarehouse.interfaces.ComboTaskFlow;
import be.rennetra.combowarehouse.interfaces.OrderProcessingWorkflow;

import java.util.Objects;

/**
 * This abstract class serves as a fundamental structure for scanning locations in warehouse operations.
 * It is a subclass of {@link LocationScanActivity} and is responsible for displaying and managing item details within an Order.
 * <p>
 *
 * @see OrderProcessingWorkflow
 * @see LocationScanActivity
 * @see ComboTaskFlow
 */
public abstract class OrderItemsLocationScanActivity<T extends OrderHeader, I extends OrderItem> extends LocationScanActivity implements OrderProcessingWorkflow<T, I>, ComboTaskFlow {
    /**
     * The Logging tag.
     */
    private final static String TAG = "OrderItemsLocationScanActivity";
    /**
     * The Item number text.
     */
    protected TextView itemNumber;
    /**
     * The Item number tv.
     */
    protected TextView itemNumberTv;
    /**
     * The Product name text.
     */
    protected TextView productName;
    /**
     * The Product name tv.
     */
    protected TextView productNameTv;
    /**
     * The Product barcode.
     */
    protected TextView productBarcode;
    /**
     * The Product barcode tv.
     */
    protected TextView productBarcodeTv;
    /**
     * The Item type.
     */
    protected TextView itemType;
    /**
     * The Item type tv.
     */
    protected TextView itemTypeTv;
    /**
     * The Quantity field.
     */
    protected TextView quantityField;
    /**
     * The Quantity tv field.
     */
    protected TextView quantityTvField;
    /**
     * The Packing unit.
     */
    protected TextView packingUnit;
    /**
     * The Status.
     */
    protected TextView status;
    /**
     * The Status tv.
     */
    protected TextView statusTv;
    /**
     * The PalletProcess button.
     */
    protected Button palletProcess;
    /**
     * The NoPalletProcess button.
     */
    protected Button noPalletProcess;
    /**
     * The Pallet OptionsLayout.
     */
    protected LinearLayout palletOptionsLayout;
    /**
     * The ConfirmLocation button.
     */
    protected Button confirmLocationBtn;
    /**
     * The Order number.
     */
    protected String orderNumber;
    /**
     * The Order number tv.
     */
    protected TextView orderNumberTv;
    /**
     * The Header id.
     */
    protected String headerID = " ";
    /**
     * The Processing entity.
     */
    protected OrderProcessingEntity<T, I> processingEntity;
    /**
     * The CurrentProcessingItem.
     */
    protected I currentProcessingItem;
    /**
     * The CurrentProcessingHeader.
     */
    protected T currentProcessingHeader;
    /**
     * The LocationConfirmed flag.
     */
    protected boolean locationConfirmed = false;


    /**
     * {@inheritDoc}
     */
    @Override
    public String getEntityKey() {
        // Until setValues runs, this returns the initial " ".
        return headerID;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LocationScanActivity.onSuccess checks this field's type to decide whether a bin-location
        // result refreshes the screen.
        locationScanActivity = this;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Task-flow menu entries are added before the default menu handling.
        ComboTaskFlow.super.onCreateOptionsMenu(menu, this);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The task flow gets the first chance at the selection. It receives a null item when no
        // processing entity is present.
        if (ComboTaskFlow.super.onOptionsItemSelected(item, this, processingEntity != null ? processingEntity.getCurrentProcessingItem() : null))
            return true;

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void blockItem(String reason) {
        // This needs a processing entity with a current item. The reason and block status are set
        // before moving to the next activity.
        processingEntity.getCurrentProcessingItem().setBlockingReason(reason);
        processingEntity.getCurrentProcessingItem().setActionStatus(StatusReference.block);
        startNextActivity();
    }


    /**
     * Retrieves the LocationBarcode.
     *
     * @return The LocationBarcode as a String.
     */
    @Override
    protected abstract String getLocationBarcodeString();

    /**
     * Set action bar title and adds home icon.
     * Overrides {@link ComboScannerActivity#setupActionBar()}
     */
    @Override
    protected void setupActionBar() {
        super.setupActionBar();
        //show and enable home/back button
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home_action);
    }

    /**
     * Get the current processing entity passed from the previous activity
     *
     */
    @Override
    protected void getExtras() {
        super.getExtras();
        // extras is read again from the intent, replacing whatever the superclass stored.
        extras = getIntent().getExtras();
        processingEntity = (OrderProcessingEntity) extras.getSerializable("processingEntity");
    }


    /**
     * Set the layout.
     * Overrides {@link ComboScannerActivity#mapContentView()}
     */
    @Override
    protected void mapContentView() {
        setContentView(R.layout.activity_order_items_location_scan);
    }

    /**
     * Gets action bar title string.
     * Overrides {@link ComboScannerActivity#getActionBarTitle()}
     *
     * @return - action bar title string .
     */
    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.locationScan);
    }

    /**
     * Method to map Java objects to their corresponding UI elements layout.
     * Overrides {@link LocationScanActivity#mapLayout()}
     */
    @Override
    protected void mapLayout() {
        super.mapLayout();
        itemNumber = findViewById(R.id.itemNumber);
        itemNumberTv = findViewById(R.id.itemNumberTv);
        productName = findViewById(R.id.productName);
        productNameTv = findViewById(R.id.productNameTv);
        productBarcode = findViewById(R.id.productBarcode);
        productBarcodeTv = findViewById(R.id.productBarcodeTv);
        itemType = findViewById(R.id.itemType);
        itemTypeTv = findViewById(R.id.itemTypeTv);
        quantityField = findViewById(R.id.quantity);
        quantityTvField = findViewById(R.id.quantityTv);
        packingUnit = findViewById(R.id.packingUnit);
        // These are the views that LocationScanActivity.updateLocationDetailsOnUI writes to.
        locationText = findViewById(R.id.locationText);
        location = findViewById(R.id.location);
        verifiedLocation = findViewById(R.id.verifiedLocation);
        locationBarcodeId = findViewById(R.id.locationBarcodeId);
        status = findViewById(R.id.status);
        statusTv = findViewById(R.id.statusTv);
        palletProcess = findViewById(R.id.palletProcess);
        noPalletProcess = findViewById(R.id.noPalletProcess);
        palletOptionsLayout = findViewById(R.id.palletOptionsLayout);
        confirmLocationBtn = findViewById(R.id.confirmLocationBtn);
        // This runs last, so palletOptionsLayout and the pallet buttons are already bound.
        palletOptionsLayoutVisibility();
    }

    /**
     * This abstract method is responsible for setting up the visibility of the palletOptionsLayout.
     * Must be implemented in subclasses.
     */
    protected abstract void palletOptionsLayoutVisibility();

    /**
     * Assign the values to the UI elements.
     * Overrides {@link ComboScannerActivity#setValues()}
     */
    @Override
    protected void setValues() {

        // headerID, the entity key, is replaced here.
        headerID = processingEntity.getHeaderID();
        orderNumber = processingEntity.getOrderNumber();
        currentProcessingItem = processingEntity.getCurrentProcessingItem();
        currentProcessingHeader = processingEntity.getCurrentProcessingHeader();
        // The views are null-checked because findViewById returns null when the layout lacks the
        // id.
        if (itemNumber != null)
            itemNumber.setText(processingEntity.getNumber());
        if (itemType != null)
            itemType.setText(processingEntity.getItemType());
        if (productName != null)
            productName.setText(processingEntity.getProductName());
        if (productBarcode != null)
            productBarcode.setText(processingEntity.getProductBarcodeString(mContext));
        if (quantityField != null) {
            // packingUnit is set under the quantity check, so a layout with a quantity field must
            // also contain packingUnit. A null quantity throws here.
            String quantity = processingEntity.getQuantity().toString();
            quantityField.setText(quantity);
            packingUnit.setText(processingEntity.getPackingUnitDescription());
        }
        status.setText(processingEntity.getStatus());

        // The location details and pallet buttons are refreshed after the item fields are filled.
        updateLocationDetailsOnUI();
        updatePalletButtons();

        // Each time setValues runs, a leftover action status and blocking reason on the current
        // item, such as one set by blockItem, are cleared.
        if (processingEntity.getCurrentProcessingItem() != null && processingEntity.getCurrentProcessingItem().getActionStatus() != null) {
            processingEntity.getCurrentProcessingItem().setActionStatus(null);
            processingEntity.getCurrentProcessingItem().setBlockingReason(null);
        }

    }

    /**
     * This method is responsible for updating the states of palletProcess and noPalletProcess Buttons.
     * Must be implemented in subclasses.
     */
    protected abstract void updatePalletButtons();


    /**
     * Checks and updates the location by requesting it for the selected bin location.
     *
     * @param binLocation - binLocation which is used to check and update the location.
     */
    @Override
    protected void checkAndUpdateLocation(String binLocation) {
        // The argument is not used. A null barcode is sent with the binLocation field that
        // onItemClick stored just before this call.
        updateLocation(null);
    }

    /**
     * The following listeners are defined in this method:
     * "confirmLocationBtn" listener checks if location is not null, then it starts the next activity.
     * Override {@link LocationScanActivity#addListeners()}
     */
    @Override
    protected void addListeners() {
        super.addListeners();
        confirmLocationBtn.setOnClickListener(view -> {
            // Confirmation only requires a non-null location, not a verified barcode.
            if (getLocation() != null) {
                startNextActivity();
            } else {
                Toast.makeText(this, getResources().getString(R.string.validLocation), Toast.LENGTH_SHORT).show();
            }

        });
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
        // The adapter exists once the bin-location dialog has been opened, because this listener
        // is registered only there.
        binLocationsAdapter.filter(s);
        return false;
    }


    /**
     * Closes this activity when navigating up.
     *
     * @return Always true.
     */
    @Override
    public boolean onSupportNavigateUp() {
        // Navigating up closes the screen, and returning true marks the navigation as handled.
        finish();
        return true;
    }

    /**
     * Returns the view reference for this activity.
     * @return The view reference.
     */
    @Override
    public int getViewReference() {
        return R.array.locationScanFlow;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

}
