/*
 * Drives the scan screen for one order item. It reads an OrderProcessingEntity from the intent
 * extras, shows its item, product, location and quantities in the views, and sends barcodes from
 * the hardware reader, the search button and a manual dialog to the subclass's verifyItemBarcode.
 * A quantity typed into qtyScanned goes back into the entity and the container overview list. A
 * menu switch moves between manual and scan mode by releasing or reclaiming the reader. With
 * multi-product flow, a spinner lets the user change the current item, and the screen then reloads
 * every shown value from the entity.
 */
package be.rennetra.combowarehouse.core.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.adapters.ItemListAdapter;
import be.rennetra.combowarehouse.adapters.ItemScanDetailsViewAdapter;
import be.rennetra.combowarehouse.core.cross.structure.OrderHeader;
import be.rennetra.combowarehouse.core.cross.structure.OrderItem;
import be.rennetra.combowarehouse.entities.processingEntity.OrderProcessingEntity;
import be.rennetra.combowarehouse.entities.structures.ContainerProductScanOverview;
import be.rennetra.combowarehouse.enums.StatusReference;
import be.rennetra.combowarehouse.interfaces.ComboTaskFlow;
import be.rennetra.combowarehouse.interfaces.OrderProcessingWorkflow;
import be.rennetra.combowarehouse.model.Lot;
import be.rennetra.combowarehouse.utilities.ComboDialog;
import be.rennetra.combowarehouse.utilities.Utils;
import be.rennetra.combowarehouse.utilities.helper.OrderItemComparator;
import be.rennetra.combowarehouse.utilities.helper.PickingOrderLocationComparator;

import com.honeywell.aidc.ScannerUnavailableException;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Generic over the order's header and item types. Subclasses supply the barcode check, the
 * location label, the quantity layout and text, the initial scanned quantity, product and scan
 * data set-up, and the exception check that runs before moving on.
 */
@SuppressWarnings("unchecked,rawtypes")
public abstract class OrderItemsScanActivity<T extends OrderHeader,I extends OrderItem> extends ComboScannerActivity implements OrderProcessingWorkflow<T,I>, ComboTaskFlow {
    protected static final String TAG = OrderItemsScanActivity.class.getSimpleName();
    protected OrderProcessingEntity<T,I> processingEntity;
    /**
     * Holds a single space until setValues copies the entity's header ID. getEntityKey returns it,
     * so calls made before setValues get the space.
     */
    protected String headerID = " ";
    protected String orderNumber;
    /**
     * Replaced when the product spinner changes item, and always kept equal to the entity's
     * current item at that moment.
     */
    protected I currentProcessingItem;
    protected T currentProcessingHeader;
    protected TextView itemNumber, productName,productBarcode,locationText,location, quantityField, packingUnit, confirmedQuantity, qtyConfirmedTv, qtyRequestedTv, status,totalQuantityToBeScanned, productBarcodeTv,qtyScannedTv,stockAtLocation;
    protected EditText barcodeInputEditTxt, qtyScanned,damagedQuantity;
    protected Button manualItemBarcodeEntry, scanItemsDoneButton, containerFullBtn;
    protected LinearLayout containerFullBtnLyt;
    protected ImageButton searchBarocdeBtn;
    protected ImageView checkCircle;
    protected ToggleButton productTaken;
    protected LinearLayout scanLayout, quantityLayout, quantityScanLayout, locationLayout, stockLayout, noStockMovementLayout,damagedQuantityLayout;
    protected List<Lot> availableLots;
    /**
     * Starts at zero. setValues overwrites it with the subclass's initial value, and every
     * parsable manual entry in qtyScanned replaces it.
     */
    protected BigDecimal quantityAlreadyScanned = BigDecimal.ZERO,initialQuantityStockAtLocation,quantityStockAtLocation;
    /**
     * Set only by toggleManualQuantityEdit. The qtyScanned watcher reads it to decide whether
     * typed text counts as a manual quantity.
     */
    protected boolean manualMode = false;
    protected AppCompatSpinner productListSpinner;
    /**
     * Defaults to the items-scan flow array. Subclasses can replace it through setViewReference
     * before getViewReference is read.
     */
    protected int viewReference = R.array.itemsScanFlow;
    protected RecyclerView scanDetailsView;
    /**
     * Stays null until initializeContainerOverview runs, which is why
     * checkAndUpdateItemScanDetailView checks for null first.
     */
    protected ItemScanDetailsViewAdapter itemScanDetailsViewAdapter = null;

    public String getHeaderID() {
        return headerID;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    @Override
    public int getViewReference(){
        return viewReference;
    }

    protected String getLocation() {
        return processingEntity.getBinLocation();
    }

    public void setViewReference(int viewReference){
        this.viewReference = viewReference;
    }
    @Override
    public String getEntityKey() {
        return headerID;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // processingEntity is dereferenced right after super.onCreate, so it must already be set
        // by then. setUpProductList selects currentProcessingItem in the spinner, so that field
        // must already be assigned too.
        if(processingEntity.isMultiProductFlowEnabled()){
            setUpProductList();
            processingEntity.updateProcessingItems(currentProcessingItem);
        }
    }

    @Override
    protected void mapContentView() {
        setContentView(R.layout.activity_order_items_scan);
    }

    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.itemsScan);
    }

    @Override
    protected void getExtras() {
        super.getExtras();
        // The entity arrives as a Serializable under the key "processingEntity". The generic cast
        // is unchecked, so a wrong type only fails later, where a member is used.
        processingEntity = (OrderProcessingEntity<T,I>) extras.getSerializable("processingEntity");
    }

    @Override
    protected void mapLayout() {
        itemNumber = findViewById(R.id.itemNumber);
        productName = findViewById(R.id.productName);
        productBarcode = findViewById(R.id.productBarcode);
        productBarcodeTv = findViewById(R.id.productBarcodeTv);
        locationText = findViewById(R.id.locationText);
        location = findViewById(R.id.location);
        quantityField = findViewById(R.id.quantity);
        packingUnit = findViewById(R.id.packingUnit);
        confirmedQuantity = findViewById(R.id.confirmedQuantity);
        qtyConfirmedTv = findViewById(R.id.quantityConfirmedTv);
        qtyRequestedTv = findViewById(R.id.quantityRequestedTv);
        status = findViewById(R.id.status);
        qtyScanned = findViewById(R.id.quantityScanned);
        qtyScannedTv = findViewById(R.id.quantityScannedTv);
        barcodeInputEditTxt = findViewById(R.id.barcodeInputEditTxt);
        totalQuantityToBeScanned = findViewById(R.id.totalQuantityToBeScanned);
        manualItemBarcodeEntry = findViewById(R.id.manualItemBarcodeEntry);
        scanItemsDoneButton = findViewById(R.id.scanItemsDoneButton);
        searchBarocdeBtn = findViewById(R.id.searchBarocde);
        checkCircle = findViewById(R.id.checkCirlce);
        productTaken = findViewById(R.id.productTaken);
        // The subclass chooses which quantity layout is used. Whatever it returns is forced
        // visible here.
        quantityLayout = getQuantityLayout();
        quantityLayout.setVisibility(View.VISIBLE);
        quantityScanLayout = findViewById(R.id.quantityScanLayout);
        locationLayout = findViewById(R.id.locationLayout);
        scanLayout = findViewById(R.id.scanLayout);
        noStockMovementLayout = findViewById(R.id.noStockMovementLayout);
        // The no-stock-movement and damaged-quantity sections start hidden. Subclasses must show
        // them if needed.
        noStockMovementLayout.setVisibility(View.GONE);
        stockLayout = findViewById(R.id.stockLayout);
        stockAtLocation = findViewById(R.id.stockAtLocation);
        damagedQuantityLayout = findViewById(R.id.damagedQuantityLayout);
        damagedQuantity = findViewById(R.id.damagedQuantity);
        damagedQuantityLayout.setVisibility(View.GONE);
        scanDetailsView = findViewById(R.id.scanDetailsView);
        containerFullBtn = findViewById(R.id.containerFullButton);
        containerFullBtnLyt = findViewById(R.id.containerFullButtonLyt);
        productListSpinner = findViewById(R.id.productListSpinner);
    }

    @Override
    protected void setValues() {
        // Runs again on each spinner change, so it re-reads every field from the entity, including
        // the current item and header.
        this.headerID = processingEntity.getHeaderID();
        this.orderNumber = processingEntity.getOrderNumber();
        currentProcessingItem = processingEntity.getCurrentProcessingItem();
        currentProcessingHeader = processingEntity.getCurrentProcessingHeader();
        itemNumber.setText(processingEntity.getNumber());
        productName.setText(processingEntity.getProductName());
        productBarcode.setText(processingEntity.getProductBarcodeString(this));
        quantityField.setText(getQuantity());
        // A failure while getting the packing unit is only printed, and the remaining values are
        // still shown.
        try {
            packingUnit.setText(processingEntity.getPackingUnitDescription());
        }catch (Exception e){
            e.printStackTrace();
        }
        status.setText(processingEntity.getStatus());
        totalQuantityToBeScanned.setText(processingEntity.getQuantityToBeScanned().toString());
        // A product that has no barcode can't be scanned, so manual quantity entry is switched on
        // and a message explains why.
        if ((processingEntity.getProduct() != null) && (processingEntity.isBarcodeEmpty())) {
            toggleManualQuantityEdit(true, R.string.no_barcode_manual_quantity_entry);
        }
        locationText.setText(getLocationText());
        // The location text and check mark are set only when the entity has a bin location.
        if (getLocation() != null) {
            location.setText(getLocation());
            checkCircle.setVisibility(View.VISIBLE);
        }
        // Writing qtyScanned fires its TextWatcher. When the field is editable and no product
        // change is in progress, that also runs onManualQuantityChange with this same value.
        quantityAlreadyScanned = getInitialQuantityAlreadyScanned();
        qtyScanned.setText(quantityAlreadyScanned.toString());
    }

    protected abstract boolean verifyItemBarcode(String barcode);
    protected abstract String getLocationText();

    protected abstract LinearLayout getQuantityLayout();

    protected abstract String getQuantity();

    protected abstract BigDecimal getInitialQuantityAlreadyScanned();

    @Override
    protected void postInitialization(){
        super.postInitialization();
        toggleVisibility();
        // Clears any block status and reason left on the item, such as those set by blockItem.
        // This happens only when an action status is present.
        if(processingEntity.getCurrentProcessingItem() != null && processingEntity.getCurrentProcessingItem().getActionStatus() != null){
            processingEntity.getCurrentProcessingItem().setActionStatus(null);
            processingEntity.getCurrentProcessingItem().setBlockingReason(null);
        }
    }

    /**
     * Order matters: scan data, then the overview adapter, then product data. After that, a
     * confirmed quantity above zero, for example 3, is pushed into the entity as
     * updateScannedQuantity(3, true).
     */
    protected void postContainerInitialization(){
        initializeItemScanData();
        initializeContainerOverview();
        initializeProductData();
        if(currentProcessingItem.getConfirmedQuantity().compareTo(BigDecimal.ZERO)>0){
            processingEntity.updateScannedQuantity(currentProcessingItem.getConfirmedQuantity(), true);
        }
    }

    protected void initializeContainerOverview() {
        LinearLayoutManager myLayoutManager = new LinearLayoutManager(getApplicationContext());
        scanDetailsView.setLayoutManager(myLayoutManager);
        // The first vertical manager set above is replaced at once, so the overview always scrolls
        // horizontally, not reversed.
        LinearLayoutManager linearlayoutManager = new LinearLayoutManager(OrderItemsScanActivity.this, LinearLayoutManager.HORIZONTAL, false);
        scanDetailsView.setLayoutManager(linearlayoutManager);
        initializeItemScanDetailsViewAdapter();
        scanDetailsView.setAdapter(itemScanDetailsViewAdapter);
    }

    protected void initializeItemScanDetailsViewAdapter(){
        // The adapter receives the current item's product so it can tell which product the
        // overview shows.
        itemScanDetailsViewAdapter = new ItemScanDetailsViewAdapter(getApplicationContext(),processingEntity.getContainerProductScanOverviewList(),currentProcessingItem.getProduct());
    }

    protected void updateItemsScanDetailViewAdapter(){
        itemScanDetailsViewAdapter.setProductOnView(processingEntity.getProduct());
        itemScanDetailsViewAdapter.updateContainerProductScanOverview(processingEntity.getContainerProductScanOverviewList());
        // position of the current container in the overview
        int counter = 0;
        // Entries without a container are skipped. For example, if the third entry holds the
        // current container's barcode, counter stops at 2. If nothing matches, counter ends at the
        // list size. processingEntity.getContainer() must be non-null here.
        for (ContainerProductScanOverview containerProductScanOverview : processingEntity.getContainerProductScanOverviewList()) {
            if (containerProductScanOverview.getContainer() != null && containerProductScanOverview.getContainer().getContainerBarCode().equals(processingEntity.getContainer().getContainerBarCode())) {
                break;
            }
            counter++;
        }
        scanDetailsView.scrollToPosition(counter);
    }

    protected abstract void initializeProductData();
    protected abstract void initializeItemScanData();

    protected void toggleVisibility() {
        // Defaults for all subclasses hide the container-full button and the product spinner. The
        // spinner stays hidden even in multi-product flow unless a subclass overrides this.
        containerFullBtnLyt.setVisibility(View.GONE);
        productListSpinner.setVisibility(View.GONE);
    }

    protected void initializeBarcodeInputEditText(){
        // Clears the typed barcode and hides the soft keyboard from whichever view has focus. With
        // no focused view, the keyboard is left as it is.
        barcodeInputEditTxt.getText().clear();
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void addListeners() {
        manualItemBarcodeEntry.setOnClickListener(v -> manualItemBarcodeDialog());
        searchBarocdeBtn.setOnClickListener(v -> {
            // Input shorter than 6 characters gets an alert. Input that is long enough but fails
            // verification, or arrives while there is no product, stays in the field so it can be
            // corrected. It is cleared only after a successful check.
            if ((!TextUtils.isEmpty(barcodeInputEditTxt.getText())) && (barcodeInputEditTxt.getText().length() >= 6)) {
                String barcode = Objects.requireNonNull(barcodeInputEditTxt.getText()).toString();
                if(barcode.length() >= 6){
                    boolean verification = processingEntity.getProduct() != null ? verifyItemBarcode(barcode) : false;
                    if (verification) initializeBarcodeInputEditText();
                }
            } else {
                ComboDialog.renderAlertDialog(OrderItemsScanActivity.this, null, R.string.barcodeLengthWarning);
            }
        });

        scanItemsDoneButton.setOnClickListener(v -> checkForExceptionsAndProceed());
        qtyScanned.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A typed quantity counts only while editing is possible, no product change is
                // being loaded, and the text is not empty. Clearing the field therefore leaves the
                // last quantity in place.
                if((manualMode || qtyScanned.isEnabled()) && !processingEntity.isProductChangeTrigger() && !qtyScanned.getText().toString().equals("")) {
                    onManualQuantityChange();
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable elt) {}
        });
    }

    protected abstract void checkForExceptionsAndProceed();

    protected void onManualQuantityChange(){
        qtyScanned.setError(null);
        String formulaOrQty = qtyScanned.getText().toString();
        Double qtyAdded;
        try {
            // A decimal comma is accepted, so "2,5" becomes 2.5. Text that can't be parsed is
            // ignored, and the previous quantity and any error cleared above stay as they are.
            qtyAdded = Double.parseDouble(formulaOrQty.contains(",") ? formulaOrQty.replace(",", ".") : formulaOrQty);
        } catch (NumberFormatException e) {
            return;
        }
        // BigDecimal.valueOf goes through the double's string form, so 2.5 becomes exactly 2.5,
        // not its binary approximation.
        quantityAlreadyScanned = BigDecimal.valueOf(qtyAdded);
        // Outside multi-product flow, and without the update-scan-details flag, the new quantity
        // stays only in this field and the entity is not updated.
        if(processingEntity.isMultiProductFlowEnabled() || processingEntity.isUpdateScanDetailsAdapter()){
            processingEntity.updateScannedQuantity(quantityAlreadyScanned,false);
            checkAndUpdateItemScanDetailView();
        }
    }

    /**
     * Manual mode detaches the listeners and releases the reader so hardware scans stop. Scan mode
     * attaches them again, without doubling them, and claims it again. If the scanner is
     * unavailable, a toast is shown and the screen still switches back to scan mode.
     */
    protected void toggleManualQuantityEdit(boolean enableManual, Integer message) {
        if (enableManual) {
            manualMode = true;
            Toast.makeText(OrderItemsScanActivity.this, getString(message), Toast.LENGTH_SHORT).show();
            qtyScanned.setEnabled(true);
            manualItemBarcodeEntry.setEnabled(false);
            if (barcodeReader != null) {
                removeBarcodeListeners();
                barcodeReader.release();
            }
        } else {
            manualMode = false;
            Toast.makeText(OrderItemsScanActivity.this, getString(message), Toast.LENGTH_SHORT).show();
            if (barcodeReader != null) {
                try {
                    removeBarcodeListeners();
                    barcodeReader.addBarcodeListener(this);
                    barcodeReader.addTriggerListener(this);
                    barcodeReader.claim();
                } catch (ScannerUnavailableException e) {
                    e.printStackTrace();
                    Toast.makeText(OrderItemsScanActivity.this, "Scanner unavailable", Toast.LENGTH_SHORT).show();
                }
            }
            manualItemBarcodeEntry.setEnabled(true);
            qtyScanned.setEnabled(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.scan_mode_menu, menu);
        MenuItem item = menu.findItem(R.id.scanModeSwitch);
        item.setActionView(R.layout.scan_mode_switch);
        // The mode switch is shown only when the user preference allows manual input, and it
        // defaults to hidden. Its listener is attached either way.
        Boolean isManualInputAllowed =  userSharedPreference.getBoolean("isManualInputAllowed", Boolean.FALSE);
        item.setVisible(isManualInputAllowed);
        Log.d(TAG, "onCreateOptionsMenu:isManualInputAllowed: "+isManualInputAllowed);
        Switch toggle = menu.findItem(R.id.scanModeSwitch).getActionView().findViewById(R.id.manualModeSwitch);
        toggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                toggleManualQuantityEdit(true, R.string.enableManualMode);
            } else {
                toggleManualQuantityEdit(false, R.string.enableScanMode);
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       // The shared task-flow menu handling runs first and receives the current item, or null when
       // there is no entity. Only items it doesn't handle reach the activity's default handling.
       if(ComboTaskFlow.super.onOptionsItemSelected(item,OrderItemsScanActivity.this,processingEntity != null ? processingEntity.getCurrentProcessingItem() : null)){
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void blockItem(String reason){
        // Marks the current item as blocked with the given reason before moving on.
        // postInitialization clears both fields the next time this screen initializes.
        processingEntity.getCurrentProcessingItem().setBlockingReason(reason);
        processingEntity.getCurrentProcessingItem().setActionStatus(StatusReference.block);
        startNextActivity();
    }

    protected void checkAndUpdateItemScanDetailView(){
        if(itemScanDetailsViewAdapter != null){
            itemScanDetailsViewAdapter.updateContainerProductScanOverview(processingEntity.getContainerProductScanOverviewList());
        }
    }

    protected void manualItemBarcodeDialog(){
        // The dialog title uses the product description, so the product must be non-null to open
        // it. Entry is numeric only. Unlike the search button, a barcode shorter than 6 characters
        // is dropped here without an alert.
        ComboDialog.renderInputEditTextDialog(
                OrderItemsScanActivity.this,
                null,
                R.string.enterItemBarcode,
                R.string.item,
                Utils.capitalizeWord(processingEntity.getProduct().getDescription()),
                R.string.itemBarcode,
                R.string.submitButton,
                R.string.cancelButton,
                this,
                InputType.TYPE_CLASS_NUMBER,
                (dialog, which) -> {
                    String barcode = Objects.requireNonNull(editTextInComboDialog.getText()).toString();
                    if(barcode.length() >= 6){
                        if(processingEntity.getProduct() != null) {
                            verifyItemBarcode(barcode);
                        }
                    }
                },
                (dialog, which) -> dialog.cancel()).show();
    }

    @Override
    protected void verifyBarcodeForScannedOrder(String barcode) {
         // Hardware scans go straight to the subclass check, with no minimum length applied.
         verifyItemBarcode(barcode);
    }

    protected void setUpProductList() {
            if (processingEntity.isMultiProductFlowEnabled()) {
                // Sorts the entity's own order item list in place. The location comparator only
                // breaks ties left by the item comparator. The spinner then lists only items that
                // have a product.
                Collections.sort(processingEntity.getOrderItems(),
                        new OrderItemComparator().thenComparing(new PickingOrderLocationComparator()));
                ItemListAdapter<I> productAdapter = new ItemListAdapter<>(
                        mContext, R.layout.spinner_item,
                        processingEntity.getOrderItems().stream()
                                .filter(orderItem -> orderItem.getProduct() != null)
                                .collect(Collectors.toList()));
                productListSpinner.setAdapter(productAdapter);
                productListSpinner.setSelection(productAdapter.getPosition(currentProcessingItem));
                productListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        I selectedOrderItem = (I)parent.getItemAtPosition(pos);
                        // Comparing item IDs makes a selection of the item that is already
                        // current, such as the callback that follows setSelection, do nothing.
                        if (!selectedOrderItem.getItemId().equals(currentProcessingItem.getItemId())) {
                            // The trigger flag mutes the qtyScanned watcher while setValues and
                            // setText rewrite the field. Without it, the loaded quantity would be
                            // written back to the entity as a manual change.
                            processingEntity.setProductChangeTrigger(true);
                            currentProcessingItem = (I)parent.getItemAtPosition(pos);
                            processingEntity.setCurrentProcessingItem(currentProcessingItem);
                            processingEntity.updateProcessingItems(currentProcessingItem);
                            setValues();
                            initializeItemScanData();
                            // The entity's scanned quantity for the new item replaces the initial
                            // value setValues just showed.
                            qtyScanned.setText(processingEntity.getScannedQuantity().toString());
                            processingEntity.setProductChangeTrigger(false);
                            // Runs after the trigger is reset, so any quantity change it makes is
                            // treated normally.
                            initializeProductData();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation only closes this activity. Returning true marks the event as handled.
        this.finish();
        return true;
    }

}
