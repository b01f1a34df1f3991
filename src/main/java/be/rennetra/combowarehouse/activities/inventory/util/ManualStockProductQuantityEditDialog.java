/*
 * Runs a dialog in which the user finds an inventory run record by typing or scanning into a
 * search view, then enters a new counted quantity that is passed back to the hosting activity.
 * Picking a result from the filtered list selects the record and shows its quantity section. For a
 * product whose lots are relevant, the quantity field is locked and a second, full-screen dialog
 * collects lot rows instead; once every row is valid, their total becomes the quantity. The Update
 * button stays disabled until the quantity text parses to a value different from the record's
 * current quantity.
 */
package be.rennetra.combowarehouse.activities.inventory.util;

import android.app.DatePickerDialog;
import android.app.SearchManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.inventory.InventoryRunEntity;
import be.rennetra.combowarehouse.core.adapters.InventoryRunProductFilterSearchAdapter;
import be.rennetra.combowarehouse.entities.AndroidPackingUnitBarcode;
import be.rennetra.combowarehouse.entities.InventoryRunStructure;
import be.rennetra.combowarehouse.enums.ProductReferenceKey;
import be.rennetra.combowarehouse.model.Lot;
import be.rennetra.combowarehouse.utilities.ComboDialog;

import com.google.android.material.textfield.TextInputEditText;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class ManualStockProductQuantityEditDialog implements android.widget.SearchView.OnQueryTextListener,
    InventoryRunProductFilterSearchAdapter.ItemListener {

  /**
   * The activity doubles as the listener, so it must implement EditDialogListener or the
   * constructor's cast throws ClassCastException.
   */
  private AppCompatActivity mActivity;
  private EditDialogListener mListener;
  private AlertDialog quantityChangeDialog;
  private SearchView  productSearchView;
  private TextInputEditText quantityEditText;
  private InventoryRunProductFilterSearchAdapter inventoryRunProductFilterSearchAdapter;
  private SearchManager searchManager;
  private InventoryRunEntity inventoryRunEntity;
  /**
   * The record chosen in the search list; it is null until onItemClick runs, and both the Update
   * handler and the quantity TextWatcher read it.
   */
  private InventoryRunStructure selectedInventoryRecordInSpinner;

  private LinearLayout productQuantityViewLayout;
  private LinearLayout packingUnitLayout;
  private Button lotBtn;

  private TextView manualProductBarcode;
  private TextView manualProductDescription;

  private TextInputEditText packingUnit;

  public interface EditDialogListener {
    void onQuantityChanged(InventoryRunStructure selectedInvntoryRecord, BigDecimal newQuantity);
    void closeManualEditDialog();
    void enableManualScan(boolean enable);
  }

  public AlertDialog getQuantityChangeDialog() {
    return quantityChangeDialog;
  }

  /* Filter as you type implementation
   */

  @Override
  public boolean onQueryTextChange(String newText) {
    // Each keystroke, and each query set from code such as triggerManualBarcodeScan, narrows the
    // adapter's list. Returning false lets the SearchView keep its default handling.
    inventoryRunProductFilterSearchAdapter.filter(newText);
    return false;
  }

  @Override
  public boolean onQueryTextSubmit(String newText) {
    return false;
  }

  /* To point to the selected product record */
  @Override
  public void onItemClick(InventoryRunStructure  inventoryRunStructure) {

    // Clearing the query and the list hides the search results once a record is chosen, so the
    // quantity section is the only thing left to work with.
    productSearchView.setQuery("",false);
    productSearchView.clearFocus();
    inventoryRunProductFilterSearchAdapter.clearList();

    this.selectedInventoryRecordInSpinner = inventoryRunStructure;

    // This runs before the quantity text is set, so for a lot-relevant product the lot dialog is
    // already open and the field is already disabled when the current quantity is filled in.
    showManualProductQuantityLayout(this.selectedInventoryRecordInSpinner, ProductReferenceKey.Barcode);
    // Writing the current quantity fires the TextWatcher, which compares it with the same value
    // and so leaves Update disabled until the user changes it.
    quantityEditText.setText(selectedInventoryRecordInSpinner.getQuantity().toString());
    quantityEditText.requestFocus();

  }


  public ManualStockProductQuantityEditDialog(AppCompatActivity mActivity, InventoryRunEntity inventoryRunEntity) {
    this.mActivity = mActivity;
    this.mListener = (EditDialogListener) mActivity;
    this.inventoryRunEntity = inventoryRunEntity;
    initializeVariables();
    initializeDialog();
  }


  /**
   * The dialog buttons exist only after show(), which is why their handlers are attached here and
   * not on the builder. Replacing the default handlers also keeps the dialog open after a click,
   * so closing it is left to closeManualEditDialog on the listener.
   */
  public void show() {
    quantityChangeDialog.getWindow()
        .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    quantityChangeDialog.show();

    quantityChangeDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

    quantityChangeDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener((view) -> {
      Toast.makeText(mActivity, " Quantity Change " + quantityEditText.getText().toString(),Toast.LENGTH_SHORT).show();
      // Update is enabled only when this text parses as a BigDecimal, so the constructor here does
      // not see an empty or malformed value.
      BigDecimal quantity = new BigDecimal(quantityEditText.getText().toString());
      mListener.onQuantityChanged(selectedInventoryRecordInSpinner, quantity);
      mListener.closeManualEditDialog();
    });
    quantityChangeDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener((view) -> {
      mListener.closeManualEditDialog();
    });

    productSearchView.setQuery("",false);
    // Expanding the search view puts the cursor in the query field right away, ready for typing or
    // a scanned barcode.
    productSearchView.setIconified(false);

  }

  private void initializeVariables() {

    this.selectedInventoryRecordInSpinner = null;
  }


  private void initializeDialog() {

    View dialogView = LayoutInflater.from(mActivity).inflate(R.layout.manual_stock_quantity_edit_dialog, null);
    this.quantityEditText = dialogView.findViewById(R.id.quantityEditText);

    this.productQuantityViewLayout = dialogView.findViewById(R.id.productQuantityViewLayout);
    this.packingUnitLayout = dialogView.findViewById(R.id.packingUnitLayout);

    this.packingUnit = dialogView.findViewById(R.id.packingUnit);

    //Lot button
    this.lotBtn = dialogView.findViewById(R.id.lotBtn);

    // The quantity section stays hidden until a record has been picked from the search results.
    this.productQuantityViewLayout.setVisibility(View.GONE);

    mListener.enableManualScan(true);

    // The null click listeners are replaced in show(); see there for why.
    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mActivity)
        .setPositiveButton(R.string.update, null)
        .setNegativeButton(R.string.cancelButton,null);


    alertBuilder.setView(dialogView);

    this.productSearchView = dialogView.findViewById(R.id.scannedProductsSearchView);
    RecyclerView productsView = (RecyclerView) dialogView.findViewById(R.id.scannedProductsView);
    TextView chooseProductLabel = (TextView) dialogView.findViewById(R.id.chooseProductLabel);

    this.manualProductBarcode = dialogView.findViewById(R.id.manualProductBarcode);
    this.manualProductDescription = dialogView.findViewById(R.id.manualProductDescription);


    //chooseProductLabel Text
    chooseProductLabel.setText(mActivity.getString(R.string.product)+":");

    // Adapter for showing inventory records details.
    productsView.setHasFixedSize(true);
    productsView.setLayoutManager(new LinearLayoutManager(mActivity));
    // The adapter lists the run's inventory update records and reports clicks back through this
    // class's onItemClick.
    this.inventoryRunProductFilterSearchAdapter =
        new InventoryRunProductFilterSearchAdapter(mActivity, inventoryRunEntity.getInventoryUpdateList(), this);
    productsView.setAdapter(this.inventoryRunProductFilterSearchAdapter);

    this.productSearchView.setOnQueryTextListener(this);

    quantityChangeDialog = alertBuilder.create();

    quantityEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Update is enabled only for non-empty, parseable text whose numeric value differs from
        // the record's quantity. With a record quantity of 5, typing "5.0" keeps it disabled
        // because compareTo ignores scale, "7" enables it, and "-" fails to parse and disables it.
        boolean changeResult = true;
        try {
          if (s.length() == 0 ||
              new BigDecimal(s.toString()).compareTo(selectedInventoryRecordInSpinner.getQuantity()) == 0) {
            changeResult = false;
          }
        } catch (NumberFormatException e) {
          changeResult = false;
        }
        quantityChangeDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(changeResult);
      }

      @Override
      public void afterTextChanged(Editable s) { }
    });

  }

  public void triggerManualBarcodeScan(String barcode) {
    //Open the search bar for the Inventory items
    productSearchView.requestFocus();
    // Passing false fills the query without submitting it; onQueryTextChange still fires and
    // filters the list down to the scanned barcode.
    productSearchView.setQuery(barcode,false);
  }


  //Various steps in the process
  public void showManualProductQuantityLayout(InventoryRunStructure inventoryRunStructure,
                                         ProductReferenceKey productReferenceKey) {

    String productBarcode = inventoryRunStructure.getProduct().getBarcode();
    String productDescription = inventoryRunStructure.getProduct().getDescription();

    productQuantityViewLayout.setVisibility(View.VISIBLE);

    //What is scanned - code or barcode
    switch (productReferenceKey) {
      case Barcode:
        manualProductBarcode.setText(productBarcode);

        manualProductDescription.setVisibility(View.VISIBLE);
        manualProductDescription.setText(productDescription);

        // The lookup goes through the selected-record field rather than the parameter; onItemClick
        // sets that field to the same record before calling this method.
        AndroidPackingUnitBarcode packingUnit =
            selectedInventoryRecordInSpinner.getProduct().findMatchingPackingUnit(productBarcode);
        //Show the default values in the packing unit layout
        if (packingUnit != null) {
          this.packingUnit.setText(packingUnit.getPackingUnit().getDescription());
          this.packingUnit.setVisibility(View.VISIBLE);
        } else {
          this.packingUnit.setVisibility(View.GONE);
        }

        //Lot first and Expiration date logic
        if(!inventoryRunStructure.getProduct().isLotIrrelevant()) {
          this.quantityEditText.setEnabled(false);
          lotBtn.setVisibility(View.VISIBLE);
          lotBtn.setOnClickListener(view ->{
            lotDetailsDialog(inventoryRunStructure);
          });
          lotDetailsDialog(inventoryRunStructure);
        } else {
          this.quantityEditText.setEnabled(true);
          lotBtn.setVisibility(View.GONE);
        }
        break;
    }
  }


  private void lotDetailsDialog(InventoryRunStructure inventoryRun) {
    buildLotDetailsDialog(inventoryRun);
  }

  private void buildLotDetailsDialog(InventoryRunStructure selectedInventoryRun) {

    List<Lot> lots = selectedInventoryRun.getLots();
    selectedInventoryRun.getProduct();

    View lotEntryDialogLayout = LayoutInflater.from(mActivity.getApplicationContext()).inflate(R.layout.lot_entry_dialog, null);

    LinearLayout mLotsLayout = lotEntryDialogLayout.findViewById(R.id.lotsLayout);

    // Rows are filled from any lots already stored on the record; with none stored, a single blank
    // row is added so the user has somewhere to start.
    if (CollectionUtils.isNotEmpty(lots)) {
      for (Lot lot : lots) {
        addLotEntryLayout(mLotsLayout, lotEntryDialogLayout, lot);
      }
    } else {
      addLotEntryLayout(mLotsLayout, lotEntryDialogLayout, null);
    }

    ImageButton addLotBtn = lotEntryDialogLayout.findViewById(R.id.addLotBtn);
    addLotBtn.setBackgroundColor(mActivity.getResources().getColor(R.color.ForestGreen));
    addLotBtn.setImageResource(R.drawable.ic_add);

    addLotBtn.setOnClickListener((v) -> {
      addLotEntryLayout(mLotsLayout, lotEntryDialogLayout, null);
    });

    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.FullScreenDialogTheme);
    // The empty positive handler is replaced once the dialog is shown, so a failed check can leave
    // the dialog open. Cancelling leaves the record's lots and the quantity field as they were.
    builder.setView(lotEntryDialogLayout)
        .setCancelable(false)
        .setPositiveButton(R.string.submitButton, (DialogInterface.OnClickListener) (dialog, id) -> {
        })
        .setNegativeButton(R.string.cancelButton, (DialogInterface.OnClickListener) (dialog, id) -> dialog.cancel());
    AlertDialog alertDialog = builder.show();

    Button mPositiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
    mPositiveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Rows are read from the layout as it currently stands, so rows removed with their remove
        // button are not counted.
        int childCount = mLotsLayout.getChildCount();
        List<Lot> lots = new ArrayList<>();

        boolean hasError = false;
        BigDecimal acceptedQuantityTotal = BigDecimal.ZERO;
        BigDecimal quantityTotal = BigDecimal.ZERO;

        for (int i = 0; i < childCount; i++) {
          LinearLayout lotEntryView = (LinearLayout) mLotsLayout.getChildAt(i);

          TextInputEditText lotNrEt = lotEntryView.findViewById(R.id.lotNrEt);
          TextInputEditText qtyEt = lotEntryView.findViewById(R.id.qtyEt);
          TextInputEditText expirationDateEt = lotEntryView.findViewById(R.id.expirationDateEt);
          TextInputEditText expirationTimeEt = lotEntryView.findViewById(R.id.expirationTimeEt);

          Lot lot = new Lot();

          if (StringUtils.isNotBlank(lotNrEt.getText().toString())) {
            lot.setLotNr(lotNrEt.getText().toString());

          }
          // quantityTotal adds every quantity that parses, including one from a row that fails the
          // checks below. The total is used only when no row has an error, so it then equals the
          // sum of the accepted rows.
          if (StringUtils.isNotBlank(qtyEt.getText().toString())) {
            try {
              lot.setQuantity(new BigDecimal(qtyEt.getText().toString()));
              quantityTotal = quantityTotal.add(lot.getQuantity());
            } catch (NumberFormatException e) {
              // An unreadable quantity leaves the row without one, so it is flagged below.
            }
          }
          if (StringUtils.isNotBlank(expirationDateEt.getText().toString()) && StringUtils.isNotBlank(expirationTimeEt.getText().toString())) {
            // Single-letter fields accept both the unpadded day and month the date picker writes
            // and the zero-padded form addLotEntryLayout fills in. The time text comes from
            // LocalTime.toString, for example "09:05", which the H:m part also reads.
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("d/M/yyyy H:m");
            lot.setExpirationTime(LocalDateTime.parse(expirationDateEt.getText().toString() + " " + expirationTimeEt.getText().toString(), formatter));
          }

          // if value is not accepted, recolor status marker:

          View lotEntryMarker = lotEntryView.findViewById(R.id.lotEntryMarker);

          // A row is accepted only with a lot number, a parsed quantity of zero or more, and both
          // date and time filled in. Failing rows get a red marker and passing rows the primary
          // color, so after a failed submit the user can see which rows to fix.
          if (lot.getQuantity() == null ||
              lot.getQuantity().compareTo(BigDecimal.ZERO) < 0 ||
              lot.getExpirationTime() == null ||
              lot.getLotNr() == null) {
            hasError = true;
            lotEntryMarker.setBackgroundColor(mActivity.getResources().getColor(R.color.FireBrick));
          } else {
            acceptedQuantityTotal = acceptedQuantityTotal.add(lot.getQuantity());
            lotEntryMarker.setBackgroundColor(mActivity.getResources().getColor(R.color.colorPrimary));
          }
          lots.add(lot);
        }
        // Any error keeps the dialog open and stores nothing. On success the rows replace the
        // record's lots, and the total is written to the quantity field; with rows of 4 and 6 the
        // field shows "10", and the TextWatcher enables Update unless the record already holds 10.
        if (hasError) {
          ComboDialog.renderWarningDialog(
                  mActivity,
                  R.string.warning,
              mActivity.getResources().getString(R.string.picking_lots_required_fields));
        } else {
          selectedInventoryRun.setLots(lots);
          quantityEditText.setText(quantityTotal.toString());
          alertDialog.dismiss();
        }
      }
    });
  }

  /**
   * Adds one editable lot row, optionally filled from an existing lot; buildLotDetailsDialog reads
   * these rows back in the order they sit in the layout.
   */
  private void addLotEntryLayout(LinearLayout mLotsLayout, View lotEntryDialogLayout, Lot lot) {
    View lotEntryView = LayoutInflater.from(mActivity).inflate(R.layout.delivery_lot_entry_item, null);

    TextInputEditText mLotNrEt = lotEntryView.findViewById(R.id.lotNrEt);
    TextInputEditText mQtyEt = lotEntryView.findViewById(R.id.qtyEt);
    TextInputEditText mDateEt = lotEntryView.findViewById(R.id.expirationDateEt);
    TextInputEditText mTimeEt = lotEntryView.findViewById(R.id.expirationTimeEt);

    Button mRemoveLotBtn = lotEntryView.findViewById(R.id.removeLotBtn);
    mRemoveLotBtn.setOnClickListener((v) -> mLotsLayout.removeView(lotEntryView));

    mDateEt.setOnClickListener(v -> datePicker(mDateEt));
    mTimeEt.setOnClickListener(v -> timePicker(mTimeEt));
    // Formatting and then splitting on the single space gives the date part and the time part for
    // the two separate fields.
    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");

    if (lot != null) {
      if (lot.getLotNr() != null) {
        mLotNrEt.setText(lot.getLotNr());
      }
      if (lot.getQuantity() != null) {
        mQtyEt.setText(lot.getQuantity().toString());
      }
      if (lot.getExpirationTime() != null) {
        String[] dateTime = formatter.format(lot.getExpirationTime()).split(" ");
        mDateEt.setText(dateTime[0]);
        mTimeEt.setText(dateTime[1]);
      }
      View lotEntryMarker = lotEntryView.findViewById(R.id.lotEntryMarker);
      // Unlike the submit check, this marks a prefilled row red without looking at the lot number;
      // it only checks for a missing or negative quantity and a missing expiration time.
      if (lot.getQuantity() == null ||
          lot.getQuantity().compareTo(BigDecimal.ZERO) < 0 ||
          lot.getExpirationTime() == null
      ) {
        lotEntryMarker.setBackgroundColor(ContextCompat.getColor(mActivity.getApplicationContext(), R.color.FireBrick));
      }
    }
    mLotsLayout.addView(lotEntryView);
  }

  private void datePicker(EditText et) {
    DatePickerDialog picker = getDatePickerDialog(et);
    // The button colors are set in the show listener because the picker's buttons can be looked up
    // only once it is shown.
    picker.setOnShowListener((d) -> {
      picker.getButton(AlertDialog.BUTTON_POSITIVE).
          setTextColor(ContextCompat.getColor(this.mActivity.getApplicationContext(), R.color.colorPrimary));
      picker.getButton(AlertDialog.BUTTON_NEGATIVE).
          setTextColor(ContextCompat.getColor(this.mActivity.getApplicationContext(), R.color.DimGray));
    });
    picker.show();
  }

  private void timePicker(EditText et) {
    // Same button-coloring step as datePicker, applied to the time picker.
    TimePickerDialog picker = getTimePickerDialog(et);
    picker.setOnShowListener((d) -> {
      picker.getButton(AlertDialog.BUTTON_POSITIVE).
          setTextColor(ContextCompat.getColor(this.mActivity.getApplicationContext(), R.color.colorPrimary));
      picker.getButton(AlertDialog.BUTTON_NEGATIVE).
          setTextColor(ContextCompat.getColor(this.mActivity.getApplicationContext(), R.color.DimGray));
    });
    picker.show();
  }

  private DatePickerDialog getDatePickerDialog(EditText et) {
    Calendar cal = Calendar.getInstance();
    int day = cal.get(Calendar.DAY_OF_MONTH);
    int month = cal.get(Calendar.MONTH);
    int year = cal.get(Calendar.YEAR);
    // The picker opens on today's date. Its month is zero-based, hence the +1, and no padding is
    // added, so day 5 of month index 2 is written as "5/3/" followed by the year.
    return new DatePickerDialog(this.mActivity, R.style.spinnerDatePickerStyle, (datePicker, pickedYear, pickedMonth, pickedDay) -> {
      et.setText(pickedDay + "/" + (pickedMonth + 1) + "/" + pickedYear);
    }, year, month, day);
  }

  private TimePickerDialog getTimePickerDialog(EditText et) {
    // The picker starts at 12:00 in 24-hour mode. LocalTime.toString pads both parts, so hour 9
    // and minute 5 are written as "09:05".
    return new TimePickerDialog(this.mActivity, R.style.spinnerTimePickerStyle, (timePicker, hour, minute) -> {
      et.setText(LocalTime.of(hour, minute).toString());
    }, 12, 0, true);
  }
}
