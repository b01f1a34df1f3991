/*
 * Runs a manual stock-entry dialog in which the user identifies a product, either by typing a
 * barcode (at least six characters) or by picking it from a searchable list of products without
 * barcodes, and then enters a quantity. Lookups and the final result go through the hosting
 * activity, which must implement EntryDialogListener. The activity's answers come back through the
 * public methods processProductScan, triggerManualBarcodeScan and processProductWithNoBarcode,
 * which fill in the product description and packing units. For lot-tracked products, the quantity
 * field is locked and filled from a lot dialog. That dialog reuses the lots cached on the product
 * or fetches them through ServiceRequest for the bin location. Confirming passes the quantity,
 * barcode, product number and chosen packing unit to the listener, which is also responsible for
 * closing the dialog.
 */
package be.rennetra.combowarehouse.activities.inventory.util;

import android.app.DatePickerDialog;
import android.app.SearchManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.adapters.PackingUnitAdapter;
import be.rennetra.combowarehouse.core.adapters.ProductsWithNoBarcodesSearchAdapter;
import be.rennetra.combowarehouse.entities.AndroidPackingUnitEntity;
import be.rennetra.combowarehouse.entities.ProductEntity;
import be.rennetra.combowarehouse.enums.ProductReferenceKey;
import be.rennetra.combowarehouse.model.Lot;
import be.rennetra.combowarehouse.remote.ServiceRequest;
import be.rennetra.combowarehouse.utilities.CallbackWithRetry;
import be.rennetra.combowarehouse.utilities.ComboDialog;
import be.rennetra.combowarehouse.utilities.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as the query listener for the product search view and as the item listener for the
 * no-barcode product list, so search text and row clicks from that sub-dialog come back into this
 * object.
 */
public class ManualStockProductQuantityEntryDialog implements SearchView.OnQueryTextListener, ProductsWithNoBarcodesSearchAdapter.ItemListener {

    private LinearLayout productQuantityViewLayout, packingUnitLayout;
    private TextView chooseProductLabel, manualProductNumber, manualProductDescription;
    private EditText manualProductBarcode;
    private TextInputEditText quantityEntry;
    private TextInputLayout packingUnitInputLayout;
    private AutoCompleteTextView packingUnitSpinner;
    /**
     * Replaced each time the product search dialog is built, so query changes always filter the
     * most recently created adapter.
     */
    private ProductsWithNoBarcodesSearchAdapter productsWithNoBarcodesSearchAdapter;
    /**
     * Holds the most recently opened product search dialog, which onItemClick dismisses.
     */
    private AlertDialog productSearchDialog;
    private PackingUnitAdapter packingUnitAdapter;
    private AlertDialog manualEntryDialog;
    private SearchManager searchManager;
    /**
     * Set only by a click in the packing unit list and cleared by initializeVariables or by typing
     * a barcode; it is passed as-is on confirmation.
     */
    private AndroidPackingUnitEntity selectedPackingUnit = null;
    private ServiceRequest mServiceRequest;
    private String binLocation;
    /**
     * Shown only for lot-tracked products; its click listener is reattached for each product so it
     * opens that product's lots.
     */
    private Button lotBtn;

    /**
     * Callbacks the host activity must provide: manualEntryConfirmation receives the final values
     * and closeManualEntryDialog is the only path the negative button takes.
     */
    public interface EntryDialogListener {
        void manualEntryConfirmation(String quantity, String barcode, String productNumber, AndroidPackingUnitEntity selectedPackingUnit);
        void searchManualItemBarcode(String lookupBarcode);
        void enableManualScan(boolean enable);
        void onProductSelect(String itemNumber);
        void closeManualEntryDialog();
    }
    private EntryDialogListener mListener;
    private AppCompatActivity mActivity;
    View prompt;

    /**
     * The activity is cast to EntryDialogListener, so an activity that does not implement it fails
     * here with a ClassCastException. The dialog is built and shown immediately by
     * initializeDialog.
     */
    public ManualStockProductQuantityEntryDialog(AppCompatActivity activityContext, ServiceRequest serviceRequest, String binLocation) {
        mActivity = activityContext;
        mServiceRequest = serviceRequest;
        mListener = (EntryDialogListener) activityContext;
        searchManager = (SearchManager) mActivity.getSystemService(Context.SEARCH_SERVICE);
        this.binLocation = binLocation;
        initializeVariables();
        initializeDialog();
    }

    public AlertDialog getManualEntryDialog(){
        return manualEntryDialog;
    }
    /**
     * Filters the no-barcode product list on every keystroke. Returning false lets the SearchView
     * keep its default behaviour.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        productsWithNoBarcodesSearchAdapter.filter(newText);
        return false;
    }

    /**
     * A tapped product closes the search sub-dialog and hands the item string to the host. The
     * host is then expected to resolve it and call processProductWithNoBarcode.
     */
    @Override
    public void onItemClick(String item) {
        productSearchDialog.dismiss();
        mListener.onProductSelect(item);
    }

    /**
     * The submit button is disabled after every show, because buttons only exist once the dialog
     * is showing; the quantity watcher re-enables it as soon as the field has text.
     */
    public void show(){
        manualEntryDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        manualEntryDialog.show();
        manualEntryDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
    }

    /**
     * Clears the packing unit choice so a previous product's unit is not sent with the next
     * confirmation.
     */
    public void initializeVariables() {
        selectedPackingUnit = null;
    }

    /**
     * Builds the main dialog with both buttons given null handlers; the real handlers are attached
     * in the show listener, so tapping submit or cancel does not auto-dismiss the dialog.
     */
    private void initializeDialog()  {
        View promptsView = LayoutInflater.from(mActivity).inflate(R.layout.manual_stock_quantity_entry_dialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity)
                .setPositiveButton(R.string.submitButton, null)
                .setNegativeButton(R.string.cancelButton, null);

        alertDialogBuilder.setView(promptsView);
        quantityEntry = promptsView.findViewById(R.id.quantityEditText);
        ImageButton searchButton = promptsView.findViewById(R.id.searchBarocde);
        Button lookupButton = promptsView.findViewById(R.id.noBarcodeProductLookup);
        productQuantityViewLayout =  promptsView.findViewById(R.id.productQuantityViewLayout);
        packingUnitSpinner =  promptsView.findViewById(R.id.packingUnitSpinner);
        packingUnitInputLayout =  promptsView.findViewById(R.id.packingUnitInputLayout);
        packingUnitLayout =  promptsView.findViewById(R.id.packingUnitLayout);
        // The product and packing unit sections stay hidden until a product has been resolved.
        productQuantityViewLayout.setVisibility(View.GONE);
        packingUnitLayout.setVisibility(View.GONE);
        chooseProductLabel = promptsView.findViewById(R.id.chooseProductLabel);
        manualProductBarcode = promptsView.findViewById(R.id.manualProductBarcode);
        manualProductNumber = promptsView.findViewById(R.id.manualProductNumber);
        manualProductDescription = promptsView.findViewById(R.id.manualProductDescription);
        lotBtn = promptsView.findViewById(R.id.lotBtn);


        // Focus starts on the barcode field and the host is told to accept scans, so a scanned
        // code can land there directly.
        manualProductBarcode.requestFocus();
        mListener.enableManualScan(true);

        manualProductBarcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty barcode text discards the previously resolved product: number,
                // description, label, packing unit and selection are all cleared. Setting the
                // field to an empty string does not trigger this, which
                // showManualProductQuantityLayout relies on in its product-number path.
                if (s != null && s.length() > 0) {
                    chooseProductLabel.setVisibility(View.GONE);
                    manualProductNumber.setVisibility(View.GONE);
                    manualProductNumber.setText("");
                    manualProductDescription.setVisibility(View.GONE);
                    packingUnitSpinner.setSelection(0);
                    selectedPackingUnit = null;
                    packingUnitLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchButton.setOnClickListener(v -> searchBarcode());
        lookupButton.setOnClickListener(v -> searchNoBarcodesProductsDialog());
        // Moving into the quantity field re-shows the product label, which the barcode watcher may
        // have hidden.
        quantityEntry.setOnFocusChangeListener((v, hasFocus) -> {
            if (v.isFocused()) {
                chooseProductLabel.setVisibility(View.VISIBLE);
            }
        });

        manualEntryDialog = alertDialogBuilder.create();

        // The button objects only exist after the dialog is shown, so the click handlers are
        // attached here rather than on the builder.
        manualEntryDialog.setOnShowListener(dialogInterface -> {
            final Button positiveButton = manualEntryDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            final Button negativeButton = manualEntryDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            positiveButton.setOnClickListener(view -> manualEntryConfirmation());
            negativeButton.setOnClickListener(view -> mListener.closeManualEntryDialog());
        });
        // Keeps the submit button enabled only while the quantity field is non-empty. For example,
        // "3" enables it and deleting back to "" disables it again.
        quantityEntry.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() != 0) {
                    manualEntryDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                } else {
                    manualEntryDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
        // Only ACTION_DOWN is handled, so one key press acts once. F3 searches only when a barcode
        // has been typed; Enter confirms through the same guarded path as the submit button.
        // Returning false leaves the event for normal handling.
        manualEntryDialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
            if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_F3:
                    if (manualProductBarcode.getText() != null && !manualProductBarcode.getText().toString().isEmpty()) {
                        searchBarcode();
                    }
                    break;
                case KeyEvent.KEYCODE_ENTER:
                    manualEntryConfirmation();
                    break;
            }
            return false;
        });
        manualEntryDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        manualEntryDialog.show();
        manualEntryDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
    }

    /**
     * Replaces the partially typed barcode with the full barcode of the scanned product that
     * contains the typed text. For example, typed "123456" could become a longer stored barcode
     * containing it. The layout is then shown for that barcode.
     */
    public void processProductScan(ProductEntity item) {
        String productBarcode = Objects.requireNonNull(manualProductBarcode.getText()).toString();
        String matchingBarcode = item.getBarcodeContainingString(productBarcode, productBarcode.length());
        manualProductBarcode.setText(matchingBarcode);
        triggerManualBarcodeScan(matchingBarcode, item);
    }

    /**
     * The label text set here is overwritten by showManualProductQuantityLayout in its barcode
     * path. Focus then moves to the quantity field, which shows the label.
     */
    public void triggerManualBarcodeScan(String barcode, ProductEntity item) {
        chooseProductLabel.setText(R.string.productBarcodeField);
        showManualProductQuantityLayout(barcode, item, ProductReferenceKey.Barcode);
        quantityEntry.requestFocus();
    }

    /**
     * Requires at least six characters before asking the host to look the barcode up. For example,
     * "12345" raises the length warning and "123456" is passed on.
     */
    private void searchBarcode() {
        String barcode = Objects.requireNonNull(manualProductBarcode.getText()).toString();
        if (barcode.isEmpty() || barcode.length() < 6) {
            ComboDialog.renderAlertDialog(mActivity, R.string.barcodeLength, R.string.barcodeLengthWarning);
        } else {
            mListener.searchManualItemBarcode(barcode);
        }
    }

    /**
     * Fills the product section for either a barcode or a product number. In the barcode path,
     * setText on the barcode field fires its watcher, which hides the description, packing units
     * and label and clears the selection. The lines after it re-show the description and rebuild
     * the packing units; the callers then focus the quantity field, which restores the label.
     */
    public void showManualProductQuantityLayout(String productReference, ProductEntity item, ProductReferenceKey productReferenceKey) {
        productQuantityViewLayout.setVisibility(View.VISIBLE);
        switch (productReferenceKey) {
            case Barcode:
                chooseProductLabel.setVisibility(View.VISIBLE);
                chooseProductLabel.setText("PRODUCT:");
                manualProductBarcode.setText(productReference);
                manualProductNumber.setVisibility(View.GONE);
                manualProductNumber.setText("");
                if (item != null) {
                    manualProductDescription.setVisibility(View.VISIBLE);
                    manualProductDescription.setText(item.getDescription());
                    // Lot-tracked products lock the quantity field and open the lot dialog at
                    // once; the quantity is then written from the lot totals.
                    if(!item.isLotIrrelevant()) {
                        quantityEntry.setEnabled(false);
                        lotBtn.setVisibility(View.VISIBLE);
                        lotBtn.setOnClickListener(view -> lotDetailsDialog(item));
                        lotDetailsDialog(item);
                    } else {
                        quantityEntry.setEnabled(true);
                        lotBtn.setVisibility(View.GONE);
                    }
                }
                // In the barcode path, the unit matching the barcode is shown and the spinner is
                // locked, so selectedPackingUnit stays null. Passing false to setText keeps the
                // dropdown from opening.
                setupPackingUnitList(item);
                packingUnitSpinner.setText(item.findMatchingPackingUnit(productReference).getPackingUnit().getDescription(), false);
                packingUnitSpinner.setEnabled(false);
                break;
            case ProductNumber:
                chooseProductLabel.setVisibility(View.VISIBLE);
                // Clearing the barcode with an empty string does not trip the barcode watcher, so
                // the product number and description set here survive.
                manualProductBarcode.setText("");
                manualProductNumber.setVisibility(View.VISIBLE);
                manualProductNumber.setText(productReference);
                if (item != null) {
                    manualProductDescription.setVisibility(View.VISIBLE);
                    manualProductDescription.setText(item.getDescription());
                    if(!item.isLotIrrelevant()) {
                        quantityEntry.setEnabled(false);
                        lotBtn.setVisibility(View.VISIBLE);
                        lotBtn.setOnClickListener(view -> lotDetailsDialog(item));
                        lotDetailsDialog(item);
                    } else {
                        quantityEntry.setEnabled(true);
                        lotBtn.setVisibility(View.GONE);
                    }
                }
                // The spinner is left editable so the user can pick a unit, which sets
                // selectedPackingUnit.
                packingUnitSpinner.setEnabled(true);
                break;
        }
    }

    /**
     * Lots already stored on the product are reused, so a lot dialog reopened after submitting
     * shows the submitted rows. Only an empty or null lot list triggers a fetch for this product
     * at the bin location. Both an unsuccessful response and a network failure show the same error
     * alert.
     */
    private void lotDetailsDialog(ProductEntity item) {
        if(CollectionUtils.isNotEmpty(item.getInventoryLots())) {
            buildLotDetailsDialog(item.getInventoryLots(), item);
        } else {
            mServiceRequest.getLotsForProductAtLocation(item.getProductId(), binLocation)
                    .enqueue(new CallbackWithRetry<List<Lot>>() {
                        @Override
                        public void onResponse(Call<List<Lot>> call, Response<List<Lot>> response) {
                            if (response.isSuccessful()) {
                                List<Lot> lots = response.body();
                                buildLotDetailsDialog(lots, item);
                            } else {
                                ComboDialog.renderAlertDialog(mActivity, R.string.lots, mActivity.getResources().getString(R.string.error_retrieving_lots));
                            }
                        }

                        @Override
                        public void onFailure(Call<List<Lot>> call, Throwable t) {
                            ComboDialog.renderAlertDialog(mActivity, R.string.lots, mActivity.getResources().getString(R.string.error_retrieving_lots));
                        }
                    });
        }
    }

    /**
     * Shows one editable row per lot, or a single blank row when there are none. This includes a
     * null response body from the fetch.
     */
    private void buildLotDetailsDialog(List<Lot> lots, ProductEntity item) {
        LayoutInflater inflater = LayoutInflater.from(mActivity.getApplicationContext());
        View lotPromptsView = inflater.inflate(R.layout.lot_entry_dialog, null);
        LinearLayout mLotsLayout = lotPromptsView.findViewById(R.id.lotsLayout);
        if(CollectionUtils.isNotEmpty(lots)) {
            for (Lot lot : lots) {
                addLotEntryLayout(mLotsLayout, lotPromptsView, lot);
            }
        } else {
            addLotEntryLayout(mLotsLayout, lotPromptsView, null);
        }

        // Each click appends another blank lot row to the same container that submit reads.
        ImageButton addLotBtn = lotPromptsView.findViewById(R.id.addLotBtn);
        addLotBtn.setBackgroundColor(mActivity.getResources().getColor(R.color.ForestGreen));
        addLotBtn.setImageResource(R.drawable.ic_add);
        addLotBtn.setOnClickListener(view -> addLotEntryLayout(mLotsLayout, lotPromptsView, null));

        // Not cancelable, so only the two buttons close it. Cancelling leaves the product's lots
        // and the quantity field unchanged.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity, R.style.FullScreenDialogTheme);
        alertDialogBuilder.setView(lotPromptsView)
                .setCancelable(false)
                .setPositiveButton(R.string.submitButton, (dialogInterface, i) -> { })
                .setNegativeButton(R.string.cancelButton, (dialogInterface, i) -> dialogInterface.cancel());
        AlertDialog pickingLotDialog = alertDialogBuilder.show();
        // The listener is replaced after show so that a submit with invalid rows keeps the dialog
        // open instead of auto-dismissing it.
        pickingLotDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View dialogView) {

                // Reads the rows currently in the container, so rows removed with their remove
                // button are left out.
                int layoutCount = mLotsLayout.getChildCount();
                List<Lot> filledLotsList = new ArrayList<>();
                boolean allFieldsFilled = true;
                BigDecimal filledQuantitiesAmount = BigDecimal.ZERO;
                BigDecimal totalQuantity = BigDecimal.ZERO;

                for(int index = 0; index < layoutCount; index ++) {
                    LinearLayout lotLayout = (LinearLayout) mLotsLayout.getChildAt(index);
                    TextInputEditText lotNumber = lotLayout.findViewById(R.id.lotNrEt);
                    TextInputEditText quantity = lotLayout.findViewById(R.id.qtyEt);
                    TextInputEditText expirationDate = lotLayout.findViewById(R.id.expirationDateEt);
                    TextInputEditText expirationTime = lotLayout.findViewById(R.id.expirationTimeEt);
                    Lot filledLot = new Lot();
                    if (StringUtils.isNotBlank(lotNumber.getText().toString())) {
                        filledLot.setLotNr(lotNumber.getText().toString());
                    }
                    if (StringUtils.isNotBlank(quantity.getText().toString())) {
                        try {
                            filledLot.setQuantity(new BigDecimal(quantity.getText().toString()));
                            // The total adds every readable quantity, including rows rejected
                            // below; it is only used when every row is valid.
                            totalQuantity = totalQuantity.add(filledLot.getQuantity());
                        } catch (NumberFormatException e) {
                            // An unreadable quantity leaves the row without one, so it is rejected below.
                        }
                    }
                    // The "d/M/yyyy H:m" pattern accepts both the unpadded text written by the
                    // date picker and the zero-padded text written by addLotEntryLayout and the
                    // time picker. For example, day 5, month 3 with time "09:05" parses.
                    if (StringUtils.isNotBlank(expirationDate.getText().toString()) && StringUtils.isNotBlank(expirationTime.getText().toString())) {
                        DateTimeFormatter formatter1 = DateTimeFormatter.ofPattern("d/M/yyyy H:m");
                        filledLot.setExpirationTime(LocalDateTime.parse(expirationDate.getText().toString() + " " + expirationTime.getText().toString(), formatter1));
                    }
                    View lotEntryMarker = lotLayout.findViewById(R.id.lotEntryMarker);
                    // A row is valid only with a lot number, a quantity of zero or more, and both
                    // date and time. Invalid rows get a red marker, valid ones the primary colour.
                    if (filledLot.getQuantity() == null || filledLot.getQuantity().compareTo(BigDecimal.ZERO) < 0 ||
                            filledLot.getExpirationTime() == null || filledLot.getLotNr() == null) {
                        lotEntryMarker.setBackgroundColor(mActivity.getResources().getColor(R.color.FireBrick));
                        allFieldsFilled = false;
                    } else {
                        lotEntryMarker.setBackgroundColor(mActivity.getResources().getColor(R.color.colorPrimary));
                        filledQuantitiesAmount = filledQuantitiesAmount.add(filledLot.getQuantity());
                    }
                    filledLotsList.add(filledLot);
                }

                // The lots are saved and the quantity filled in only when every row is valid. Rows
                // of 2.5 and 3 give "5.5" in the quantity field, which also enables submit. With
                // all rows removed, the loop finds nothing, an empty list is stored and the
                // quantity becomes "0"; the next opening then fetches lots again because the cache
                // is empty.
                if(!allFieldsFilled) {
                    ComboDialog.renderWarningDialog(mActivity, R.string.warning, mActivity.getResources().getString(R.string.picking_lots_required_fields));
                } else {
                    item.setInventoryLots(filledLotsList);
                    quantityEntry.setText(totalQuantity.toString());
                    pickingLotDialog.dismiss();
                }
            }
        });
    }

    /**
     * Inflates one lot row and adds it to the container. Its remove button takes that same row
     * view out again.
     */
    private void addLotEntryLayout(LinearLayout linearLayout, View promptsView, Lot lot) {
        View lotEntryItemView = LayoutInflater.from(mActivity).inflate(R.layout.delivery_lot_entry_item, null);
        TextInputEditText lotNumber = lotEntryItemView.findViewById(R.id.lotNrEt);
        TextInputEditText quantity = lotEntryItemView.findViewById(R.id.qtyEt);
        TextInputEditText expirationDate = lotEntryItemView.findViewById(R.id.expirationDateEt);
        TextInputEditText expirationTime = lotEntryItemView.findViewById(R.id.expirationTimeEt);
        Button removeBtn = lotEntryItemView.findViewById(R.id.removeLotBtn);

        removeBtn.setOnClickListener(view -> linearLayout.removeView(lotEntryItemView));
        expirationDate.setOnClickListener(view -> datePicker(expirationDate));
        expirationTime.setOnClickListener(view -> timePicker(expirationTime));

        // Formats a stored expiration as zero-padded date and time, then splits on the space so
        // each half goes into its own field.
        DateTimeFormatter formatter1 = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");

        if(lot != null) {
            if(lot.getLotNr() != null) {
                lotNumber.setText(lot.getLotNr());
            }
            if(lot.getQuantity() != null) {
                quantity.setText(lot.getQuantity().toString());
            }
            if(lot.getExpirationTime() != null) {
                String[] timeStampParts = formatter1.format(lot.getExpirationTime()).split(" ");
                expirationDate.setText(timeStampParts[0]);
                expirationTime.setText(timeStampParts[1]);
            }
            View lotEntryMarker = lotEntryItemView.findViewById(R.id.lotEntryMarker);
            // A pre-filled row missing a quantity or expiration, or having a negative quantity, is
            // marked red straight away. The lot number is only checked on submit.
            if (lot.getQuantity() == null || lot.getQuantity().compareTo(BigDecimal.ZERO) < 0 ||
                    lot.getExpirationTime() == null) {
                lotEntryMarker.setBackgroundColor(ContextCompat.getColor(mActivity.getApplicationContext(), R.color.FireBrick));
            }
        }

        linearLayout.addView(lotEntryItemView);
    }

    /**
     * Colours the picker's buttons in the show listener because they do not exist before the
     * dialog is shown.
     */
    private void datePicker(EditText date) {
        DatePickerDialog datePickerDialog = getDatePickerDialog(date);
        datePickerDialog.setOnShowListener(dialogInterface -> {
            datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                    ContextCompat.getColor(mActivity.getApplicationContext(), R.color.colorPrimary));
            datePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                    ContextCompat.getColor(mActivity.getApplicationContext(), R.color.DimGray));
        });
        datePickerDialog.show();
    }

    private void timePicker(EditText time) {
        TimePickerDialog timePickerDialog = getTimePickerDialog(time);
        timePickerDialog.setOnShowListener(dialogInterface -> {
            timePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                    ContextCompat.getColor(mActivity.getApplicationContext(), R.color.colorPrimary));
            timePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                    ContextCompat.getColor(mActivity.getApplicationContext(), R.color.DimGray));
        });
        timePickerDialog.show();
    }

    /**
     * Opens on today's date and writes day/month/year without padding. Calendar months start at 0,
     * so month index 2 is written as 3.
     */
    private DatePickerDialog getDatePickerDialog(EditText date) {
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);

        return new DatePickerDialog(mActivity, R.style.spinnerDatePickerStyle, (view, i, i1, i2) -> date.setText(i2 + "/" + (i1 + 1) + "/" + i), year, month, day);
    }

    /**
     * Opens at 12:00 in 24-hour mode. LocalTime.toString writes "HH:mm", so hour 9, minute 5
     * becomes "09:05".
     */
    private TimePickerDialog getTimePickerDialog(EditText time) {
        return new TimePickerDialog(mActivity, R.style.spinnerTimePickerStyle, (view, hourOfDay, minute) -> time.setText(LocalTime.of(hourOfDay, minute).toString()), 12, 0, true);
    }

    /**
     * The non-empty check matters because the Enter key reaches this method even while the submit
     * button is disabled. The barcode and product number are sent as displayed, so one of them is
     * normally empty depending on how the product was chosen.
     */
    private void manualEntryConfirmation() {
        if (quantityEntry.getText() != null && quantityEntry.getText().length() != 0) {
            String quantityStr = Objects.requireNonNull(quantityEntry.getText()).toString();
            String barcodeStr = Objects.requireNonNull(manualProductBarcode.getText()).toString();
            String productNumberStr = Objects.requireNonNull(manualProductNumber.getText()).toString();
            mListener.manualEntryConfirmation(quantityStr, barcodeStr,
                    productNumberStr, selectedPackingUnit);
        }
    }

    /**
     * Opens the product search sub-dialog over the combo product list. A query change filters it
     * and a tapped row is handed back through onItemClick.
     */
    private void searchNoBarcodesProductsDialog() {
        View promptsView = LayoutInflater.from(mActivity).inflate(R.layout.search_product_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
        alertDialogBuilder.setView(promptsView);
        SearchView productsSearchView = promptsView.findViewById(R.id.productsSearchView);
        RecyclerView mNoBarcodesProductsView = promptsView.findViewById(R.id.noBarcodesProductsView);
        mNoBarcodesProductsView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
        mNoBarcodesProductsView.setLayoutManager(mLayoutManager);
        productsWithNoBarcodesSearchAdapter = new ProductsWithNoBarcodesSearchAdapter(mActivity, Utils.getComboProducts(), this);
        mNoBarcodesProductsView.setAdapter(productsWithNoBarcodesSearchAdapter);
        productsSearchView.setOnQueryTextListener(this);
        alertDialogBuilder
                .setNegativeButton(R.string.cancelButton, (dialog, id) -> dialog.cancel());
        productSearchDialog = alertDialogBuilder.show();
        // Called after show, it rebuilds the list with a fresh adapter; the adapter field and the
        // listener end up pointing at this second instance.
        initializeNonBarcodeProductList(promptsView);
        // Ties the search view to the activity's searchable configuration and expands it with
        // focus so the user can type straight away.
        productsSearchView.setSearchableInfo(searchManager.getSearchableInfo(mActivity.getComponentName()));
        productsSearchView.setIconifiedByDefault(false);
        productsSearchView.setFocusable(true);
        productsSearchView.setIconified(false);
        productsSearchView.requestFocusFromTouch();
    }

    private void initializeNonBarcodeProductList(View promptsView) {
        SearchView productsSearchView = promptsView.findViewById(R.id.productsSearchView);
        RecyclerView mNoBarcodesProductsView = promptsView.findViewById(R.id.noBarcodesProductsView);

        mNoBarcodesProductsView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
        mNoBarcodesProductsView.setLayoutManager(mLayoutManager);
        productsWithNoBarcodesSearchAdapter = new ProductsWithNoBarcodesSearchAdapter(mActivity, Utils.getComboProducts(), this);
        mNoBarcodesProductsView.setAdapter(productsWithNoBarcodesSearchAdapter);
        productsSearchView.setOnQueryTextListener(this);
    }

    /**
     * Builds a new adapter each call from the product's packing units, or an empty list when there
     * are none. The section is shown only when there are units; it is not hidden here.
     */
    private void setupPackingUnitList(ProductEntity product) {
        List<AndroidPackingUnitEntity> androidPackingUnits = new ArrayList<>();
        if (product.getPackingUnits() != null && !product.getPackingUnits().isEmpty()) {
            packingUnitLayout.setVisibility(View.VISIBLE);
            androidPackingUnits.addAll(product.getPackingUnits());
        }
        packingUnitAdapter = new PackingUnitAdapter(mActivity, R.layout.spinner_item, androidPackingUnits);
        packingUnitSpinner.setAdapter(packingUnitAdapter);
        // The selection is taken from the list click itself, so text typed into the spinner never
        // sets selectedPackingUnit.
        packingUnitSpinner.setOnItemClickListener((parent, view, position, id) -> selectedPackingUnit = (AndroidPackingUnitEntity) parent.getItemAtPosition(position));
    }

    /**
     * Packing units are set up again after the layout so the product-number path offers the
     * product's units in an editable spinner.
     */
    public void processProductWithNoBarcode(ProductEntity item) {
        showManualProductQuantityLayout(item.getProductNumber(), item, ProductReferenceKey.ProductNumber);
        chooseProductLabel.setText(R.string.productNumber);
        quantityEntry.requestFocus();
        setupPackingUnitList(item);
    }

    /**
     * Returns false, so submitting a query is left to the SearchView; filtering happens only in
     * onQueryTextChange.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }
}
