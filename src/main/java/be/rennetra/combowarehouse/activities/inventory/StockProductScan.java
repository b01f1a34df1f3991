/*
 * Runs the product-counting step of an inventory run for one bin location. Hardware scans, the
 * manual barcode dialog and the manual quantity dialog each turn their input into an
 * InventoryRunKey. Unknown barcodes go to the server, and onSuccess sends the answer back into the
 * counting flow. automaticStockProductScanCheck decides whether a key needs a lookup, a change
 * warning, or can be counted at once. All counts live in one InventoryRunEntity, and the counters
 * and summary list are redrawn from it after each change. The ManualScanEnabled scope flag decides
 * whether hardware scans feed an open manual dialog or the automatic path, and Done submits the
 * update list to the server.
 */
package be.rennetra.combowarehouse.activities.inventory;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.inventory.structure.InventoryRunKey;
import be.rennetra.combowarehouse.activities.inventory.util.ManualStockProductQuantityEditDialog;
import be.rennetra.combowarehouse.activities.inventory.util.ManualStockProductQuantityEntryDialog;
import be.rennetra.combowarehouse.adapters.StockUpdateViewAdapter;
import be.rennetra.combowarehouse.core.activities.ComboScannerActivity;
import be.rennetra.combowarehouse.entities.AndroidPackingUnitEntity;
import be.rennetra.combowarehouse.entities.InventoryRunStructure;
import be.rennetra.combowarehouse.entities.ProductEntity;
import be.rennetra.combowarehouse.enums.BusinessEntityType;
import be.rennetra.combowarehouse.interfaces.ComboTaskFlow;
import be.rennetra.combowarehouse.utilities.CallbackWithRetry;
import be.rennetra.combowarehouse.utilities.ComboDialog;
import be.rennetra.combowarehouse.utilities.ScopeFlowHelper;
import be.rennetra.combowarehouse.utilities.ServerRequestUtil;
import be.rennetra.combowarehouse.utilities.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.honeywell.aidc.BarcodeFailureEvent;
import com.honeywell.aidc.TriggerStateChangeEvent;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as the listener for both manual quantity dialogs, for the task flow, and for item taps in
 * the product selection list built by renderProductSelectDialog.
 */
public class StockProductScan extends ComboScannerActivity
        implements ManualStockProductQuantityEntryDialog.EntryDialogListener,
        ManualStockProductQuantityEditDialog.EditDialogListener,
        ComboTaskFlow,AdapterView.OnItemClickListener {
    private static final String TAG = "StockProductScan";
    /**
     * Filled from the starting intent in getExtras. binLocation is URL-encoded for the submit and
     * is also the task-flow entity key.
     */
    private String binLocation;
    private String inventoryDate;
    private String inventoryRunStep;
    /**
     * Cache of product numbers. onCreate takes it from Utils and fetches it from the server only
     * when that is null or empty; the PRODUCTSBYNUMBERS reply writes it back to Utils.
     */
    protected List<String> productList;
    private String userScanCode;
    private boolean override;
    private Button editQuantityScanned;
    private Button manualItemBarcodeEntry;
    private Button manualQuantityEntry;
    private FloatingActionButton fab;
    private Button productScanDone;
    private Button previewScanButton;
    private TextView stockBinLocation;
    private TextView productScannedCount;
    private TextView distinctProductsCount;
    private StockUpdateViewAdapter stockUpdateViewAdapter;
    /**
     * The list handed in through the extras. It seeds the entity and is searched for inventory
     * lots when a product without barcode arrives.
     */
    private ArrayList<InventoryRunStructure> inventoryUpdateList;
    /**
     * Holds all scan state: the key-to-structure map, the update list, the counters, the current
     * and last counted references, and the scan-enable switch.
     */
    private InventoryRunEntity inventoryRunEntity;
    private Button emptyScanButton;
    private ListView stockUpdateSummaryList;
    private ManualStockProductQuantityEntryDialog manualStockProductQuantityEntryDialog;
    private ManualStockProductQuantityEditDialog manualStockProductQuantityEditDialog;
    /**
     * Scope flag name. While it is registered, hardware scans and product lookups go to the open
     * manual dialog instead of being counted directly.
     */
    private final String ManualScanEnabled = "ManualScanEnabled";
    /**
     * Product picked in the manual dialog without a barcode. Each new entry path clears it so an
     * earlier pick is not applied to a new scan.
     */
    private ProductEntity productWithNoBarcode;
    /**
     * Amount added per counted scan. It is one by default, and only manualEntryConfirmation sets
     * another value.
     */
    private BigDecimal quantityToIncrement;

    /**
     * Runs before each accepted hardware scan, so a quantity or product from an earlier manual
     * entry does not carry over into this scan.
     */
    private void initializeVairables() {
        quantityToIncrement = BigDecimal.ONE;
        productWithNoBarcode = null;
        if(manualStockProductQuantityEntryDialog!=null)
        manualStockProductQuantityEntryDialog.initializeVariables();
    }

    /**
     * Scanning is switched off while the lookup runs, so further hardware scans only vibrate;
     * onSuccess turns it back on.
     */
    private void getProductUsingBarcode(String itemBarcode) {
        inventoryRunEntity.setEnableScan(false);
        ServerRequestUtil.getProductsUsingBarcodeForAndroid(serviceRequest, this, itemBarcode);
    }

    /**
     * Sets defaults before onCreate; onCreate replaces productList with the shared cache.
     */
    public StockProductScan() {
        productWithNoBarcode = null;
        quantityToIncrement = BigDecimal.ONE;
        productList = new ArrayList<>();
        stockUpdateViewAdapter = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.stock_product_scan_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The image item opens the upload screen for this bin and date. The task item is handled by
     * ComboTaskFlow's default method, and other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int selectedItem = item.getItemId();
        switch (selectedItem) {
            case R.id.captureImageBtn:
                Intent nextIntent = new Intent(StockProductScan.this, InventoryLocationImageUploadActivity.class);
                nextIntent.putExtra("binLocation", binLocation);
                nextIntent.putExtra("inventoryDate", inventoryDate);
                startActivity(nextIntent);
                return true;
            case R.id.createTaskBtn:
                ComboTaskFlow.super.onOptionsItemSelected(item, StockProductScan.this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public BusinessEntityType getEntityType() {
        return BusinessEntityType.InventoryRun;
    }

    /**
     * Falls back to a single space, so the task flow always gets a non-null key even without a bin
     * location.
     */
    @Override
    public String getEntityKey() {
        return this.binLocation != null ? this.binLocation : " ";
    }

    @Override
    protected void addListeners() {

        // This button is only visible while at least one distinct product is counted;
        // refreshSummary toggles it.
        editQuantityScanned.setOnClickListener(view -> {
            changeQuantityScannedDialog();
        });

        manualItemBarcodeEntry.setOnClickListener(view -> {
            productWithNoBarcode = null;
            manualItemBarcodeDialog();
        });

        fab.setOnClickListener(view -> {
            productWithNoBarcode = null;
            manualQuantityEntryDialog();
        });

        previewScanButton.setOnClickListener(view -> {
            previewScanDialog();
        });

        // The button stays disabled while the confirmation is open, so it cannot submit twice.
        // Cancel enables it again; after OK it is enabled again only when the submit does not
        // succeed.
        productScanDone.setOnClickListener(view -> {
            productScanDone.setEnabled(false);
            AlertDialog.Builder alertDialog = ComboDialog.renderStandardDialog(StockProductScan.this, R.drawable.ic_warning, R.string.confirmButton, R.string.stockUpdateConfirmation, R.string.okButton, R.string.cancelButton,
                    (dialog, whichButton) -> productScanSummary(),
                    (dialog, which) -> {
                        productScanDone.setEnabled(true);
                        dialog.dismiss();
                    });
            alertDialog.show();
        });

        // The map is cleared first, so no earlier scans stay in it. updateInventoryDetails is then
        // called with a null product and the last counted reference. productScanSummary submits
        // only if the map is non-empty after that.
        emptyScanButton.setOnClickListener(v -> {
                    AlertDialog.Builder summaryAlertDialog = ComboDialog.renderStandardDialog(StockProductScan.this, R.drawable.ic_warning, R.string.updateEmpty, R.string.emptyStockConfirmation, R.string.okButton, R.string.cancelButton,
                            (dialog, whichButton) -> {
                                inventoryRunEntity.getProductReferenceAndDetails().clear();
                                updateInventoryDetails(null, quantityToIncrement, inventoryRunEntity.getExistingProductReference());
                                productScanSummary();
                            },
                            (dialog, which) -> dialog.dismiss());
                    summaryAlertDialog.show();
                }
        );

    }

    /**
     * The floating button gets the barcode icon here; its click opens the manual quantity dialog,
     * set up in addListeners.
     */
    @Override
    protected void mapLayout() {
        stockBinLocation = findViewById(R.id.stockBinLocation);
        productScannedCount = findViewById(R.id.stockUpdateCont);
        editQuantityScanned = findViewById(R.id.edit_quantity_scanned);
        distinctProductsCount = findViewById(R.id.distinctProductScannedCount);
        manualItemBarcodeEntry = findViewById(R.id.manualItemBarcodeEntry);
        manualQuantityEntry = findViewById(R.id.manualQuantityEntry);
        productScanDone = findViewById(R.id.productScanDone);
        previewScanButton = findViewById(R.id.previewScan);
        emptyScanButton = findViewById(R.id.productsEmpty);
        stockUpdateSummaryList = findViewById(R.id.stockUpdateSummaryList);
        fab = findViewById(R.id.fab);
        fab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.barcode_scan));
    }

    @Override
    protected String getActionBarTitle() {
        return this.getResources().getString(R.string.stockScan);
    }

    @Override
    protected void mapContentView() {
        setContentView(R.layout.activity_stock_product_scan);
    }

    /**
     * Counters start at "0"; initializeInventoryEntity later writes the entity's own counts into
     * the same views.
     */
    @Override
    protected void setValues() {
        stockBinLocation.setText(binLocation);
        editQuantityScanned.setVisibility(View.GONE);
        productScannedCount.setText("0");
        distinctProductsCount.setText("0");
    }

    /**
     * The adapter shows the entity's update list and gets this activity as its last argument. It
     * must exist before refreshSummary runs.
     */
    private void initializeSummary() {
        stockUpdateViewAdapter = new StockUpdateViewAdapter(getApplicationContext(), R.layout.stock_update_row_layout, R.id.stockUpdateProduct, inventoryRunEntity.getInventoryUpdateList(), StockProductScan.this);
        stockUpdateSummaryList.setAdapter(stockUpdateViewAdapter);
    }

    /**
     * Rebuilds the update list from the entity first, so the edit button and the adapter both see
     * the current counts.
     */
    private void refreshSummary() {
        updateInventoryList();
        if (inventoryRunEntity.getNumberOfDistinctProductsScanned() != 0) {
            editQuantityScanned.setVisibility(View.VISIBLE);
        } else {
            editQuantityScanned.setVisibility(View.GONE);
        }
        stockUpdateViewAdapter.updateInventoryRunStructures(inventoryRunEntity.getInventoryUpdateList());
    }

    /**
     * While scanning is enabled, each barcode becomes a key holding only the barcode. With the
     * manual flag set, it goes to whichever manual dialogs are open; otherwise it is counted
     * through the automatic check. While a lookup is pending, the scan is rejected with a
     * vibration.
     */
    @Override
    protected void verifyBarcodeForScannedOrder(String barcodeRead) {
        if (inventoryRunEntity.isEnableScan()) {
            initializeVairables();
            inventoryRunEntity.setCurrentProductReference(InventoryRunKey.factory(barcodeRead, null, null));
            if (ScopeFlowHelper.exists(StockProductScan.this, ManualScanEnabled)) {
                if (manualStockProductQuantityEntryDialog != null) {
                    manualStockProductQuantityEntryDialog.triggerManualBarcodeScan(barcodeRead, null);
                }
                if (manualStockProductQuantityEditDialog != null) {
                    manualStockProductQuantityEditDialog.triggerManualBarcodeScan(barcodeRead);
                }
            } else {
                automaticStockProductScanCheck(inventoryRunEntity.getCurrentProductReference(), null);
            }
        }else{
            vibrate();
        }
    }

    /**
     * The update list is read as a Serializable and cast; it stays null when the extra is absent,
     * and initializeInventoryEntity handles that case.
     */
    @Override
    protected void getExtras() {
        super.getExtras();
        binLocation = extras.getString("binLocation");
        userScanCode = extras.getString("userScanCode");
        inventoryDate = extras.getString("inventoryDate");
        inventoryRunStep = extras.getString("inventoryRunStep");
        override = extras.getBoolean("override");
        inventoryUpdateList = (ArrayList<InventoryRunStructure>) extras.getSerializable("inventoryUpdateList");
    }


    /**
     * initializeSummary reads inventoryRunEntity, so it must run after initializeInventoryEntity.
     * The product-number fetch is asynchronous and does not block setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        productList = Utils.getComboProducts();
        if (productList == null || productList.isEmpty()) {
            getAllProductsWithNoBarcode();
        }
        initializeInventoryEntity();
        initializeSummary();
    }

    /**
     * Submits only when at least one key is in the map. Otherwise it enables Done again, because
     * the click handler disabled it, and warns that no valid barcode was scanned.
     */
    private void productScanSummary() {
        if (!inventoryRunEntity.getProductReferenceAndDetails().isEmpty()) {
            updateInventoryList();
            updateInventory();
        } else {
            productScanDone.setEnabled(true);
            ComboDialog.renderAlertDialog(StockProductScan.this, R.string.barcodeScan, R.string.validBarcode);
        }
    }

    /**
     * Builds the intent for the summary screen. The product count is passed as a string, and the
     * update list comes from the entity.
     */
    private Intent summaryIntent(int productCount, ArrayList<InventoryRunStructure> inventoryUpdateList) {
        Intent nextIntent = new Intent(StockProductScan.this, StockUpdateSummary.class);
        Bundle extras = new Bundle();
        extras.putSerializable("inventoryUpdateList", inventoryRunEntity.getInventoryUpdateList());
        nextIntent.putExtras(extras);
        nextIntent.putExtra("binLocation", binLocation);
        nextIntent.putExtra("numOfProducts", String.valueOf(productCount));
        nextIntent.putExtra("userScanCode", userScanCode);
        nextIntent.putExtra("inventoryDate", inventoryDate);
        nextIntent.putExtra("inventoryRunStep", inventoryRunStep);
        nextIntent.putExtra("override", override);
        return nextIntent;
    }

    /**
     * Shows a read-only preview: the list is rebuilt first, and a new adapter is made without the
     * activity argument. Every button action passed is null.
     */
    private void previewScanDialog() {
        updateInventoryList();
        AlertDialog.Builder summaryAlertDialog = ComboDialog.renderInventoryScanDialog(StockProductScan.this,
                null,
                null,
                "",
                new StockUpdateViewAdapter(getApplicationContext(), R.layout.stock_update_row_layout, R.id.stockUpdateProduct, inventoryRunEntity.getInventoryUpdateList()),
                R.string.override,
                R.string.cancelButton,
                R.string.update,
                null,
                null,
                null
        );
        summaryAlertDialog.show();
    }

    /**
     * Manual barcodes always count as one unit, so the quantity is reset before the dialog opens.
     */
    private void manualItemBarcodeDialog() {
        quantityToIncrement = BigDecimal.ONE;
        AlertDialog.Builder manualItemBarcodeEntryDialog = ComboDialog.renderInputEditTextDialog(StockProductScan.this,
                null,
                R.string.enterItemBarcode,
                -1,
                "",
                R.string.itemBarcode,
                R.string.submitButton,
                R.string.cancelButton,
                StockProductScan.this,
                InputType.TYPE_CLASS_NUMBER,
                (dialog, whichButton) -> {
                    // Barcodes shorter than six digits are rejected: for example "12345" shows the
                    // length warning, while "123456" becomes a barcode-only key and goes through
                    // the same check as a hardware scan.
                    String itemBarcode = Objects.requireNonNull(editTextInComboDialog.getText()).toString();
                    if (!itemBarcode.isEmpty() && itemBarcode.length() >= 6) {
                        InventoryRunKey inventoryRunKey = InventoryRunKey.factory(itemBarcode,null,null);
                        inventoryRunEntity.setCurrentProductReference(inventoryRunKey);
                        automaticStockProductScanCheck(inventoryRunKey,null);
                    } else {
                        ComboDialog.renderAlertDialog(StockProductScan.this, R.string.barcodeLength, R.string.barcodeLengthWarning);

                    }
                },
                (dialog, which) -> dialog.cancel());
        manualItemBarcodeEntryDialog.show();
    }

    /**
     * Forwards a quantity edit to the overload that updates the entity and refreshes the screen.
     */
    @Override
    public void onQuantityChanged(InventoryRunStructure inventoryRunStructure,BigDecimal quantity) {
        updateInventoryDetails(inventoryRunStructure,quantity);

    }

    /**
     * The current key and manual product are cleared, so the new dialog starts empty. A new dialog
     * is built each time and kept in the field so scans and server replies can reach it.
     */
    private void manualQuantityEntryDialog() {
            inventoryRunEntity.setCurrentProductReference(null);
            inventoryRunEntity.setProductScannedInManualDialog(null);
            manualStockProductQuantityEntryDialog = new ManualStockProductQuantityEntryDialog(StockProductScan.this,
                    serviceRequest, binLocation);
            manualStockProductQuantityEntryDialog.show();
    }

    /**
     * The edit dialog gets the entity itself, so its changes act on the same state this activity
     * displays.
     */
    private void changeQuantityScannedDialog() {
        manualStockProductQuantityEditDialog = new ManualStockProductQuantityEditDialog(StockProductScan.this,inventoryRunEntity);
        manualStockProductQuantityEditDialog.show();
    }

    /**
     * Registering the flag sends later hardware scans and product lookups to the manual dialog;
     * unregistering sends them back to the automatic path.
     */
    @Override
    public void enableManualScan(boolean enable) {
        if (enable) {
            ScopeFlowHelper.register(StockProductScan.this, ManualScanEnabled);
        } else {
            ScopeFlowHelper.unregister(StockProductScan.this, ManualScanEnabled);
        }
    }

    /**
     * Builds a key from the dialog input, counts it, and closes the dialog. An empty quantity
     * keeps the dialog open with a prompt.
     */
    @Override
    public void manualEntryConfirmation(String quantity, String itemBarcode, String inputText,
                                        AndroidPackingUnitEntity packingUnitEntity) {
        InventoryRunKey inventoryRunKey = null;
        boolean closeEntryDialog = false;
        if (!quantity.isEmpty()) {
            // The quantity is parsed as a double, so "1.5" counts as 1.5. Text that is not a
            // number, such as a lone ".", asks for a quantity again.
            try {
                quantityToIncrement = BigDecimal.valueOf(Double.parseDouble(quantity));
            } catch (NumberFormatException e) {
                Toast.makeText(StockProductScan.this, R.string.enterQuantity, Toast.LENGTH_SHORT).show();
                return;
            }

            // When the dialog already resolved a product, the key also carries its product number
            // and lots; otherwise it holds only the barcode.
            if (!itemBarcode.isEmpty()) {
                if(inventoryRunEntity.getProductScannedInManualDialog()!=null) {
                    inventoryRunKey = InventoryRunKey.factory(itemBarcode, inventoryRunEntity.getProductScannedInManualDialog().getProductNumber(),null);
                    inventoryRunKey.setLots(inventoryRunEntity.getProductScannedInManualDialog().getInventoryLots());
                } else {
                    inventoryRunKey = InventoryRunKey.factory(itemBarcode, null,null);
                }
            }

            // The dialog closes unless a product number was typed without choosing a packing unit.
            closeEntryDialog = true;
            // A typed product number replaces any barcode key. For example quantity "3", input
            // "P100" and no packing unit shows the packing-unit toast, keeps the dialog open and
            // counts nothing.
            if (!inputText.isEmpty()){
                if (packingUnitEntity != null) {

                    inventoryRunKey = InventoryRunKey.factory(null,inputText, packingUnitEntity);
                    inventoryRunKey.setLots(productWithNoBarcode.getInventoryLots());
                } else {
                    Toast.makeText(this, R.string.select_packing_unit, Toast.LENGTH_SHORT).show();
                    closeEntryDialog = false;
                }
            }
            // If both barcode and input text are empty, no key is built. The dialog still closes
            // and nothing is counted.
            if (inventoryRunKey != null) {
                inventoryRunEntity.setCurrentProductReference(inventoryRunKey);
                automaticStockProductScanCheck(inventoryRunKey, productWithNoBarcode);
                enableManualScan(false);
            }
        } else {
            Toast.makeText(StockProductScan.this, R.string.enterQuantity, Toast.LENGTH_SHORT).show();
            closeEntryDialog = false;
        }
        if (closeEntryDialog) {
            closeManualEntryDialog();
        }

    }

    /**
     * Starts a barcode lookup; the product list comes back through onSuccess.
     */
    @Override
    public void searchManualItemBarcode(String itemBarcode) {
        getProductUsingBarcode(itemBarcode);
    }

    public void setProductReference(InventoryRunKey inventoryRunKey) {
        this.inventoryRunEntity.setCurrentProductReference(inventoryRunKey);
    }

    /**
     * The progress dialog is hidden in onSuccess, where the product numbers are cached.
     */
    private void getAllProductsWithNoBarcode() {
        showProgressDialog();
        ServerRequestUtil.getAllProductsByNumbers(serviceRequest, this);
    }

    public void setProductWithNoBarcode(ProductEntity productWithNoBarcode) {
        this.productWithNoBarcode = productWithNoBarcode;
    }

    /**
     * A key that is not counted yet and has a barcode but no chosen product is looked up on the
     * server first. Otherwise the product number comes from the existing entry, then from the
     * chosen product, else null, and is written onto the entity's current reference. Every caller
     * here sets that reference to the same key first. A change of product, barcode or packing unit
     * against the last counted reference asks for confirmation; barcode and packing-unit changes
     * use the quantity-change wording.
     */
    private void automaticStockProductScanCheck(InventoryRunKey inventoryRunKey,
                                                ProductEntity selectedProduct) {
        InventoryRunKey existingProductReference = inventoryRunEntity.getExistingReferenceFromList(inventoryRunKey);
        InventoryRunKey currentProductReference = inventoryRunEntity.getCurrentProductReference();
        if (existingProductReference==null && inventoryRunKey.getItemBarcode()!=null && selectedProduct == null) {
            getProductUsingBarcode(inventoryRunKey.getItemBarcode());
        } else {

            String currentProductNumber = (existingProductReference!=null) ? existingProductReference.getProductNumber() :
                    ( selectedProduct != null ? selectedProduct.getProductNumber() : null);
            currentProductReference.setProductNumber(currentProductNumber);
            if (this.inventoryRunEntity.isProductChanged(currentProductNumber)) {
                productChangeWarningDialog(currentProductReference, selectedProduct, false);
            } else if (currentProductReference.getItemBarcode()!= null && this.inventoryRunEntity.isBarcodeChanged(currentProductReference.getItemBarcode())) {
                productChangeWarningDialog(currentProductReference, selectedProduct, true);
            } else if (currentProductReference.getPackingUnit()!=null && this.inventoryRunEntity.isPackingUnitChanged(currentProductReference.getPackingUnit())) {
                productChangeWarningDialog(currentProductReference, selectedProduct, true);
            } else {
                automaticStockProductScan(currentProductReference, selectedProduct);
            }
        }
    }

    /**
     * The key becomes the last counted reference, so the next check compares against it. A key
     * already in the map gets quantityToIncrement added. The products counter adds only intValue,
     * so 1.5 adds 1.5 to the entry but 1 to the counter. New keys are created by the entity
     * through updateInventoryDetails.
     */
    private void automaticStockProductScan(InventoryRunKey inventoryRunKey,ProductEntity selectedProduct) {
        inventoryRunEntity.setExistingProductReference(inventoryRunKey);
        if (inventoryRunEntity.getProductReferenceAndDetails().containsKey(inventoryRunKey)) {
            InventoryRunStructure inventoryRunStructure = inventoryRunEntity.getProductReferenceAndDetails().get(inventoryRunKey);
            inventoryRunStructure.setQuantity(Objects.requireNonNull(inventoryRunStructure).getQuantity().add(quantityToIncrement));
            inventoryRunEntity.getProductReferenceAndDetails().put(inventoryRunKey, inventoryRunStructure);
            inventoryRunEntity.setNumberOfProductsScanned(inventoryRunEntity.getNumberOfProductsScanned()
                    + quantityToIncrement.intValue());
            productScannedCount.setText(String.valueOf(inventoryRunEntity.getNumberOfProductsScanned()));
            distinctProductsCount.setText(String.valueOf(inventoryRunEntity.getNumberOfDistinctProductsScanned()));
            refreshSummary();
        } else {
            updateInventoryDetails(selectedProduct, quantityToIncrement, inventoryRunKey);
        }
    }

    /**
     * Both messages show the new key and the last counted reference. Continue counts the scan
     * anyway; Cancel drops it and resets the chosen product and the quantity, so the next scan
     * starts fresh.
     */
    public void productChangeWarningDialog(InventoryRunKey inventoryRunKey,
                                           ProductEntity selectedProduct, boolean barcodeChange) {
        String warningMessage = getString(R.string.productChangeWarningMessage, inventoryRunKey, inventoryRunEntity.getExistingProductReference());
        int warningTitle = R.string.productChangeWarningTitle;

        if (barcodeChange) {
            warningMessage = getString(R.string.quantityChangeWarningMessage, inventoryRunKey,inventoryRunEntity.getExistingProductReference());
            warningTitle = R.string.quantityChangeWarningTitle;
        }
        AlertDialog.Builder warningDialog = ComboDialog.renderWarningDialog(StockProductScan.this, warningTitle,
                warningMessage,
                R.string.continueBtn,
                R.string.cancelButton,
                null,
                (di, which) -> {
                    automaticStockProductScan(inventoryRunKey, selectedProduct);
                    di.cancel();
                },
                (di, which) -> {
                    productWithNoBarcode = null;
                    quantityToIncrement = BigDecimal.ONE;
                    di.cancel();
                },null);
        warningDialog.show();
    }

    /**
     * Two stages. The first asks for the package state: Proceed counts through the automatic
     * check, while Damaged and Open move to the second stage. The second stage asks for every item
     * in the package to be scanned, and its OK clears the current key and the manual product, so
     * nothing is counted for this scan.
     */
    public void warningNonPrimaryPackingUnitDialog(ProductEntity selectedProduct, boolean multipleItemStatusCheck) {
        AlertDialog.Builder nonPrimaryPackingUnitWarning = null;
        if(!multipleItemStatusCheck) {
            nonPrimaryPackingUnitWarning = ComboDialog.renderWarningDialog(StockProductScan.this,
                    R.string.packageCheck,
                    getString(R.string.packageStateConfirmationMessage),
                    R.string.proceed,
                    R.string.damaged,
                    R.string.open,
                    (di, which) -> {
                        automaticStockProductScanCheck(inventoryRunEntity.getCurrentProductReference(), selectedProduct);
                        di.cancel();
                    },
                    (di, which) -> {
                        warningNonPrimaryPackingUnitDialog(selectedProduct, true);
                        di.cancel();
                    },
                    (di, which) -> {
                        warningNonPrimaryPackingUnitDialog(selectedProduct, true);
                        di.cancel();
                    }
            );
        } else {
            nonPrimaryPackingUnitWarning = ComboDialog.renderWarningDialog(StockProductScan.this,
                    R.string.packageCheckTitle,
                    getString(R.string.scanAllPackageItemsMsg),
                    R.string.okButton,
                    null,
                    null,
                    (di, which) -> {
                          inventoryRunEntity.setCurrentProductReference(null);
                          inventoryRunEntity.setProductScannedInManualDialog(null);
                            di.cancel();
                    },
                    null,
                   null
            );

        }
        if( nonPrimaryPackingUnitWarning !=null) {
            nonPrimaryPackingUnitWarning.show();
        }
    }

    /**
     * The extras list, when present, is set on the new entity before
     * initializeProductReferenceAndDetails runs, and the counters are then shown from the entity.
     */
    private void initializeInventoryEntity() {
        inventoryRunEntity = new InventoryRunEntity(StockProductScan.this);
        if (inventoryUpdateList != null) {
            inventoryRunEntity.setInventoryUpdateList(inventoryUpdateList);
        }
        inventoryRunEntity.initializeProductReferenceAndDetails();
        productScannedCount.setText(String.valueOf(inventoryRunEntity.getNumberOfProductsScanned()));
        distinctProductsCount.setText(String.valueOf(inventoryRunEntity.getNumberOfDistinctProductsScanned()));
    }

    private void updateInventoryList() {
        inventoryRunEntity.updateInventoryList();
    }

    /**
     * Both overloads change the entity first, then redraw the counters and summary, so the screen
     * always matches the entity.
     */
    public void updateInventoryDetails(ProductEntity selectedProduct, BigDecimal quantity, InventoryRunKey inventoryRunKey) {
        inventoryRunEntity.updateInventoryDetails(selectedProduct, quantity, inventoryRunKey);
        triggerInventoryValueUpdate();
    }

    public void updateInventoryDetails(InventoryRunStructure inventoryRunStructure, BigDecimal quantityToIncrementSub) {
        inventoryRunEntity.updateInventoryDetails(inventoryRunStructure, quantityToIncrementSub);
        triggerInventoryValueUpdate();
    }

    /**
     * Writes both counters and rebuilds the summary list from the entity.
     */
    public void triggerInventoryValueUpdate() {
        productScannedCount.setText(String.valueOf(inventoryRunEntity.getNumberOfProductsScanned()));
        distinctProductsCount.setText(String.valueOf(inventoryRunEntity.getNumberOfDistinctProductsScanned()));
        refreshSummary();
    }


    /**
     * Needs a current reference, which is set before every lookup. The product number is written
     * onto it. A primary packing unit is counted at once with quantityToIncrement; any other unit
     * opens the package-state dialog.
     */
    public void processProductScan(ProductEntity selectProduct) {
        inventoryRunEntity.getCurrentProductReference().setProductNumber(selectProduct.getProductNumber());
        if (selectProduct.isPrimaryPackingUnit(inventoryRunEntity.getCurrentProductReference())) {
            updateInventoryDetails(selectProduct, quantityToIncrement, inventoryRunEntity.getCurrentProductReference());

        } else {
            warningNonPrimaryPackingUnitDialog(selectProduct, false);
        }
    }

    /**
     * With the manual flag set, the product is stored on the entity and handed to the entry
     * dialog, which continues the entry. Otherwise it is counted right away.
     */
    private void productScanTrigger(ProductEntity selectedProduct) {
        if (ScopeFlowHelper.exists(StockProductScan.this, ManualScanEnabled)) {
            inventoryRunEntity.setProductScannedInManualDialog(selectedProduct);
            manualStockProductQuantityEntryDialog.processProductScan(selectedProduct);
        } else {
            processProductScan(selectedProduct);
        }
    }

    /**
     * Taps store the choice on the entity through onItemClick, and any earlier choice is cleared
     * first. The OK handler is set in the show listener, because an AlertDialog's own button
     * handler always dismisses; this way OK with nothing chosen shows a toast and keeps the list
     * open.
     */
    private void renderProductSelectDialog(List<ProductEntity> products){
        inventoryRunEntity.setSelectedProductInListViewDialog(null);
        LayoutInflater li = LayoutInflater.from(this);
        View productSelectDialog = li.inflate(R.layout.combo_list_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(StockProductScan.this);

        builder.setView(productSelectDialog);
        ListView productListView = productSelectDialog.findViewById(R.id.productList);
        ArrayAdapter<ProductEntity> arrayAdapter = new ArrayAdapter<>(this, R.layout.listview_item_single_choice, products);
        productListView.setAdapter(arrayAdapter);
        productListView.setOnItemClickListener(this);
        productListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);


        // Null here; the real handler is attached once the dialog is shown.
        builder.setPositiveButton(R.string.okButton, null);
        builder.setNegativeButton(R.string.cancelButton, (dialog, id) -> {
            inventoryRunEntity.setSelectedProductInListViewDialog(null);
            dialog.cancel();
        });


        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(dialogInterface -> {

            Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            button.setOnClickListener(view -> {
                if(inventoryRunEntity.getSelectedProductInListViewDialog()==null){
                    Toast.makeText(StockProductScan.this, R.string.please_select_product, Toast.LENGTH_SHORT).show();
                }else{
                    // The choice is cleared before it is passed on, so the next selection dialog
                    // starts without a preselection.
                    ProductEntity product = inventoryRunEntity.getSelectedProductInListViewDialog();
                    inventoryRunEntity.setSelectedProductInListViewDialog(null);
                    productScanTrigger(product);
                    dialog.dismiss();
                }
            });
        });
        dialog.show();
    }

    /**
     * Records the product at the tapped position as the current choice; the OK button reads it.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int itemNumber, long l) {
        ProductEntity selectedProduct = (ProductEntity) adapterView.getItemAtPosition(itemNumber);
        inventoryRunEntity.setSelectedProductInListViewDialog(selectedProduct);
    }

    /**
     * binLocation is URL-encoded as UTF-8 for the request. If encoding fails, no call is made and
     * Done is enabled again. The call runs asynchronously through CallbackWithRetry.
     */
    private void updateInventory() {
        Call<Integer> responseCall = null;
        try {
            responseCall = serviceRequest.updateInventoryRun(inventoryDate, URLEncoder.encode(binLocation, "UTF-8"), userScanCode, override, inventoryRunEntity.getInventoryUpdateList());
        } catch (UnsupportedEncodingException e) {
            productScanDone.setEnabled(true);
            ComboDialog.renderAlertDialog(StockProductScan.this, R.string.updateInventory, R.string.errorUpdatingInventory);
        }
        if (responseCall != null) {
            responseCall.enqueue(new CallbackWithRetry<Integer>() {
                @Override
                public void onResponse(Call call, Response response) {
                    if (response.isSuccessful()) {
                        hideProgressDialog();
                        int updatedRecords = (Integer) response.body();
                        // Only a result of exactly 1 counts as success. The list is cleared and
                        // the location scan opens. Any other result enables Done again, and a
                        // result of 0 also warns.
                        if (updatedRecords == 1) {
                            inventoryRunEntity.getInventoryUpdateList().clear();
                            // The location scan gets the base class's user key and credentials
                            // together with the date and run step, but no bin location.
                            Intent intent = new Intent(StockProductScan.this, StockLocationScan.class);
                            intent.putExtra("userNameKey", userNameKey);
                            intent.putExtra("credentials", credentials);
                            intent.putExtra("inventoryDate", inventoryDate);
                            intent.putExtra("inventoryRunStep", inventoryRunStep);
                            startActivity(intent);
                        } else {
                            productScanDone.setEnabled(true);
                        }
                        if (updatedRecords == 0) {
                            ComboDialog.renderWarningDialog(StockProductScan.this,
                                    R.string.updateInventory,
                                    R.string.errorUpdatingInventory);
                        }
                    } else {
                        // An unsuccessful HTTP response enables Done again and warns, the same way
                        // a result of 0 does.
                        hideProgressDialog();
                        productScanDone.setEnabled(true);
                        ComboDialog.renderWarningDialog(StockProductScan.this,
                                R.string.updateInventory,
                                R.string.errorUpdatingInventory);
                    }
                }

                // The retry base handles the failure first; then the progress dialog is hidden,
                // Done is enabled again, and the error message is shown and logged.
                @Override
                public void onFailure(Call<Integer> call, Throwable t) {
                    super.onFailure(call, t);
                    hideProgressDialog();
                    productScanDone.setEnabled(true);
                    ComboDialog.renderWarningDialog(StockProductScan.this,
                            R.string.updateInventory,
                            t.getMessage());
                    Log.e(TAG, String.valueOf(t.getMessage()), t);
                }
            });
        }
    }

    /**
     * Looks up the product by its number; the reply arrives in onSuccess.
     */
    @Override
    public void onProductSelect(String productNumber) {
        ServerRequestUtil.getProductUsingProductNumberForAndroid(serviceRequest, this, productNumber);
        showProgressDialog();
    }

    /**
     * Dismisses and drops the entry dialog, and clears the flag so hardware scans go to the
     * automatic path again.
     */
    @Override
    public void closeManualEntryDialog() {
            manualStockProductQuantityEntryDialog.getManualEntryDialog().dismiss();
            manualStockProductQuantityEntryDialog = null;
            enableManualScan(false);
    }

    /**
     * Same as for the entry dialog: dismiss, drop the reference, clear the flag.
     */
    @Override
    public void closeManualEditDialog() {
        manualStockProductQuantityEditDialog.getQuantityChangeDialog().dismiss();
        manualStockProductQuantityEditDialog = null;
        enableManualScan(false);
    }

    /**
     * Every reply hides the progress dialog and enables scanning again before the superclass and
     * the branch run.
     */
    @Override
    public void onSuccess(ServerRequestUtil.ServerRequestReponse requestType, retrofit2.Response response) {
        hideProgressDialog();
        inventoryRunEntity.setEnableScan(true);
        super.onSuccess(requestType, response);
        ProductEntity selectedProduct;

            switch (requestType) {

            // A null product clears the manual product and shows a not-available warning with an
            // empty name.
            case PRODUCT:
                selectedProduct = (ProductEntity) response.body();
                if (selectedProduct != null) {
                    productScanTrigger(selectedProduct);
                } else {
                    inventoryRunEntity.setProductScannedInManualDialog(null);
                    ComboDialog.renderWarningDialog(StockProductScan.this,
                            R.string.productScan,
                            getString(R.string.prodNotAvailable, ""));
                }
                break;

            // The local list hides the field of the same name. One match is counted directly;
            // several open the selection list. With none, the warning names the scanned barcode,
            // the current key is cleared and the device vibrates.
            case PRODUCTS_4_BARCODE:
                List<ProductEntity> productList = (List<ProductEntity>) response.body();
                if (productList != null && !productList.isEmpty()) {
                    if (productList.size() ==1){
                        selectedProduct = productList.get(0);
                        productScanTrigger(selectedProduct);
                    } else {
                        renderProductSelectDialog(productList);
                    }
                } else {
                    String message = "";
                    if (inventoryRunEntity.getCurrentProductReference() != null) {
                        message = inventoryRunEntity.getCurrentProductReference().getItemBarcode();
                    }
                    ComboDialog.renderWarningDialog(StockProductScan.this,
                            R.string.productScan,
                            getString(R.string.prodNotAvailable, message));
                    inventoryRunEntity.setCurrentProductReference(null);
                    vibrate();
                }

                break;

            // Lots are copied from entries in the extras list with the same product id; if several
            // match, the last one wins. The entry dialog then continues with this product.
            case PRODUCTWITHNOBARCODE:
                selectedProduct = (ProductEntity) response.body();
                if (selectedProduct != null) {
                    productWithNoBarcode = selectedProduct;
                    if (CollectionUtils.isNotEmpty(inventoryUpdateList)) {
                        for (InventoryRunStructure i : inventoryUpdateList) {
                            if (i.getProduct() != null && selectedProduct.getProductId().equals(i.getProduct().getProductId())) {
                                selectedProduct.setInventoryLots(i.getLots());
                            }
                        }
                    }
                    manualStockProductQuantityEntryDialog.processProductWithNoBarcode(productWithNoBarcode);
                } else {
                    ComboDialog.renderWarningDialog(StockProductScan.this,
                            R.string.productsWithNoBarcode,
                            R.string.prodWithNoNotAvailable);
                }
                break;

            // Stores the product numbers on this screen and in the shared cache that onCreate
            // checks.
            case PRODUCTSBYNUMBERS:
                this.productList = (List<String>) response.body();
                Utils.setComboProducts(this.productList);
                break;
            default:
        }
    }


    /**
     * F2 opens the manual quantity dialog on key down only, so one press opens one dialog. Enter
     * only shows a toast. Every event is still passed to the superclass.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_ENTER:
                Toast.makeText(StockProductScan.this, "2131886795", Toast.LENGTH_SHORT).show();
                break;
            case KeyEvent.KEYCODE_F2:
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    break;
                }
                productWithNoBarcode = null;
                manualQuantityEntryDialog();
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Trigger state changes need no action on this screen.
     */
    @Override
    public void onTriggerEvent(TriggerStateChangeEvent arg0) {

    }

    /**
     * Barcode decode failures produce no message or vibration here.
     */
    @Override
    public void onFailureEvent(BarcodeFailureEvent arg0) {

    }

    /**
     * Blocking an item does nothing on this screen.
     */
    @Override
    public void blockItem(String reason) {

    }



}
