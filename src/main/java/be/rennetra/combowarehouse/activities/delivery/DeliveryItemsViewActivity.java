/*
 * Shows the items of one delivery order in a list and lets the user confirm each row. OK copies
 * the ordered quantity into the delivered quantity, NOK and EDIT open a dialog for delivered and
 * damaged quantities with a running missing figure, and LOT opens a dialog for lot numbers,
 * quantities and expiry. Each time quantities or lots change, the summed lot quantity is compared
 * with the delivered quantity, and the item's invalid-lot-count flag is set to match. The Next
 * button checks those flags again, then writes every item into the shared processing entity and
 * starts the next delivery step. The item list, the processing entity and the list adapter are
 * shared by these paths.
 */
package be.rennetra.combowarehouse.activities.delivery;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.adapters.DeliveryItemsViewAdapter;
import be.rennetra.combowarehouse.core.activities.OrderItemsViewActivity;
import be.rennetra.combowarehouse.entities.processingEntity.DeliveryProcessingEntity;
import be.rennetra.combowarehouse.enums.BusinessEntityType;
import be.rennetra.combowarehouse.enums.OrderType;
import be.rennetra.combowarehouse.model.AndroidOrderParamter;
import be.rennetra.combowarehouse.model.DeliveryHeader;
import be.rennetra.combowarehouse.model.DeliveryItem;
import be.rennetra.combowarehouse.model.Lot;
import be.rennetra.combowarehouse.model.OrderItemFields;
import be.rennetra.combowarehouse.remote.ServiceRequest;
import be.rennetra.combowarehouse.utilities.ComboDialog;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;

public class DeliveryItemsViewActivity extends OrderItemsViewActivity<DeliveryHeader,DeliveryItem> implements DeliveryItemsViewAdapter.DeliveryItemListener{

    /**
     * Built in initializeList. updateItemView and processNextActivity use it to redraw rows after
     * an item's fields change.
     */
    DeliveryItemsViewAdapter orderItemsViewAdapter;
    /**
     * The same object as processingEntity, typed as a DeliveryProcessingEntity. It is set in
     * setValues and handed to the adapter.
     */
    DeliveryProcessingEntity deliveryProcessingEntity;

    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.orderDetails);
    }

    @Override
    protected void setValues() {
        // The cast comes before super.setValues so the typed field is already filled while the
        // superclass setup runs.
        deliveryProcessingEntity = (DeliveryProcessingEntity) processingEntity;
        super.setValues();
        // Delivery items come from the order itself, so the scan/choose control is hidden and the
        // Next button row is shown instead.
        scanBarcodeOrChooseList.setVisibility(View.GONE);
        nextButtonLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void addListeners() {
        nextActivityBtn.setOnClickListener(v -> {
            // Next is refused while any lot-relevant item's lot total differs from its delivered
            // quantity. Otherwise items go on with their entered quantities, because false does
            // not force delivered to equal ordered.
            if(!validateItemLots()) {
                ComboDialog.renderAlertDialog(DeliveryItemsViewActivity.this,R.string.warning,getString(R.string.delivered_lot_qty_mismatch));
                return;
            }
            processNextActivity(false);
        });
    }

    @Override
    protected void getExtras() {
        super.getExtras();
        // A non-empty item list from the extras wins. Only when none arrived are the processing
        // entity's unprocessed items used.
        if(processingEntity!= null && (orderItems == null || orderItems.isEmpty())) {
            orderItems = processingEntity.getUnProcessedItems();
        }

    }

    @Override
    protected void initializeProcessingEntity() {
        // A fresh entity is created here. setValues later casts it to fill
        // deliveryProcessingEntity.
        processingEntity = new DeliveryProcessingEntity();
    }

    @Override
    protected void initializeList() {
        orderItemsRecyclerView.setHasFixedSize(true);
        orderItemsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        orderItemsViewAdapter = null;
        // This activity is passed both as context and as the item listener, so row button presses
        // come back through onItemButtonClick.
        orderItemsViewAdapter = new DeliveryItemsViewAdapter(this, null,parentIdAndItemMap,this,false,deliveryProcessingEntity);
        orderItemsRecyclerView.setAdapter(orderItemsViewAdapter);
    }

    @Override
    public Call<List<DeliveryHeader>> fetchOrdersUsingServiceRequest(ServiceRequest request) {
        return request.findDeliveryTasksForMe(AndroidOrderParamter.factory());
    }

    @Override
    protected void startOrdersViewAcitvity(List<DeliveryHeader> orders) {
        Intent intent = new Intent(this, DeliveryOrdersViewActivity.class);
        Bundle bundle = new Bundle();
        // The list is stored under the ordersList string resource as key. The cast requires the
        // list passed in to be serializable at runtime.
        bundle.putSerializable(mContext.getResources().getString(R.string.ordersList), (Serializable) orders);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onItemClick(DeliveryItem orderItem) {

    }

    @Override
    public void checkStatusAndAct(DeliveryItem orderItem) {

        // Enum valueOf throws if the item type string matches no ItemType constant. IT goes to
        // processArticle, CN goes to processContainer as a non-parent call, and every other type
        // does nothing.
        OrderItemFields.ItemType itemType = OrderItemFields.ItemType.valueOf(orderItem.getItemType());
        switch (itemType){
            case IT:
                processArticle(orderItem);
                break;
            case CN:
                processContainer(orderItem,false);
                break;
            default:
                break;
        }
    }

    @Override
    protected void processArticle(DeliveryItem orderItem) {

    }

    @Override
    protected void processContainer(DeliveryItem orderItem, boolean isParentProcessing) {

    }

    @Override
    protected void callPalletItem(DeliveryItem orderItem) {

    }
    /**
     * Order-level variant: one toggle says whether the whole delivery is complete, and its state
     * is handed to showConfirmationDialog on submit.
     */
    private void deliveredQuantityDetailsDialog() {
        /***
         * Dialog for quantity entry
         */
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.order_quantity_entry_dialog, null);

        ToggleButton isDeliveryComplete = (ToggleButton) view.findViewById(R.id.isDeliveryComplete);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);

        builder.setCancelable(false).setPositiveButton(getResources().getString(R.string.submitButton), (dialog, id) -> {

            showConfirmationDialog(isDeliveryComplete.isChecked());

        });
        builder.setNegativeButton(R.string.cancelButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    private void showConfirmationDialog(boolean isDeliveryComplete) {

        // Only a checked toggle advances. It fills every delivered quantity with the ordered
        // quantity, while an unchecked toggle changes nothing.
        if(isDeliveryComplete) {
            processNextActivity(isDeliveryComplete);
        }
    }

    /**
     * Opens another instance of this activity for a given item list and parent item. The extras
     * use plain string keys, so the reading side must use the same spellings.
     */
    protected void startItemsActivity(String headerId, String orderNumber, ArrayList<DeliveryItem> orderItems, DeliveryItem parentOrderItem) {
        Intent intent = new Intent(mContext, DeliveryItemsViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("orderItems", orderItems);
        bundle.putSerializable("parentItem", parentOrderItem);
        bundle.putString("subTitle", subTitle);
        intent.putExtras(bundle);
        intent.putExtra("headerID", headerId);
        intent.putExtra("orderNumber", orderNumber);
        startActivity(intent);
    }

    @Override
    public void startNextActivity(){
        startNextActivity(this,processingEntity, OrderType.DELIVERY);
    }

    protected void processNextActivity(boolean isCompleteOrder) {
        // Each item is first made the current processing item and then written into the entity,
        // one after another. With isCompleteOrder true, the delivered quantity is first
        // overwritten by the ordered quantity.
        for (DeliveryItem orderItem : orderItems) {
            if(isCompleteOrder) {
                orderItem.setDeliveredQuantity(orderItem.getQuantity());
            }
            processingEntity.setCurrentProcessingItem(orderItem);
            processingEntity.updateProcessingItems(orderItem);
        }
        if(isCompleteOrder) {
            // The list is redrawn only in the complete-order case, because only then were
            // delivered quantities changed here.
            orderItemsViewAdapter.notifyDataSetChanged();
        }
        startNextActivity(this,processingEntity, OrderType.DELIVERY);
    }

    /**
     * view is the list row that was clicked. Submitting changes that row's button layouts and the
     * item's quantities, and showDeliveredQty decides whether the delivered field is shown at all.
     */
    private void deliveredQuantityItemDetailsDialog(View view,DeliveryItem orderItem,boolean showDeliveredQty) {

        /***
         * Dialog for quantity entry
         */
        LayoutInflater inflater = LayoutInflater.from(this);
        View view_dialog = inflater.inflate(R.layout.order_item_quantity_entry_dialog, null);

        TextView heading = (TextView) view_dialog.findViewById(R.id.heading);
        final TextView requestedQuantity = (TextView) view_dialog.findViewById(R.id.requestedQuantity);
        final EditText mDeliveredQuantity  = (EditText) view_dialog.findViewById(R.id.deliveredQuantityEt);
        final EditText mDamagedQuantity  = (EditText) view_dialog.findViewById(R.id.damagedQuantityEt);
        final TextView mMissingQuantity  = (TextView) view_dialog.findViewById(R.id.missingQuantity);
        final LinearLayout mReasonLayout = (LinearLayout) view_dialog.findViewById(R.id.reason_layout);
        LinearLayout deliveredQuantityLayout = (LinearLayout) view_dialog.findViewById(R.id.deliveredQuantityLayout);


        if(showDeliveredQty) {
            deliveredQuantityLayout.setVisibility(View.VISIBLE);
        }else {
            deliveredQuantityLayout.setVisibility(View.GONE);
        }
        // The item's product and its quantity, delivered, damaged and missing values must be
        // non-null here, because each is dereferenced to fill the fields.
        heading.setText(orderItem.getItemNr()+" "+orderItem.getProduct().getDescription());
       requestedQuantity.setText(orderItem.getQuantity().toString()+" "+orderItem.getPackingUnitDescription());
       mDeliveredQuantity.setText(orderItem.getDeliveredQuantity().toString());
        mDamagedQuantity.setText(orderItem.getDamagedQuantity().toString());
        mMissingQuantity.setText(orderItem.getMissingQuantity().toString());

        // With no stored reason the reason row starts hidden. The damaged watcher shows it again
        // as soon as a positive damaged quantity is typed.
        if(orderItem.getReasonForMismatch() == null || orderItem.getReasonForMismatch().isEmpty()) {
            mReasonLayout.setVisibility(View.GONE);
        }

        mDamagedQuantity.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() != 0) {
                    String qty = s.toString();
                    // A leading dot is prefixed with 0 so input such as ".5" parses as 0.5.
                    if(qty.startsWith("."))
                        qty="0"+qty;
                    BigDecimal qty1 = new BigDecimal(qty);

                    // The mismatch reason only matters for a positive damaged quantity. A zero
                    // value hides the row again.
                    if(qty1.compareTo(BigDecimal.ZERO) > 0){
                        mReasonLayout.setVisibility(View.VISIBLE);
                    }else {
                        mReasonLayout.setVisibility(View.GONE);

                    }

                    // When delivered plus damaged exceeds ordered, delivered is cut back to
                    // ordered minus damaged, floored at zero. Example: ordered 10, delivered 8,
                    // typing damaged 5 gives 13, above 10, so delivered becomes 5. Typing damaged
                    // 12 gives delivered 0.
                    if(showDeliveredQty) {
                        BigDecimal addedQuantity = BigDecimal.ZERO;
                        if (mDeliveredQuantity.getText() != null && !mDeliveredQuantity.getText().toString().isEmpty())
                            addedQuantity = parseQuantity(mDeliveredQuantity.getText().toString());
                        BigDecimal totalQuantity = addedQuantity.add(qty1);
                        int quantityComparison = totalQuantity.compareTo(orderItem.getQuantity());
                        if (quantityComparison > 0) {
                            // recalculate
                            mDeliveredQuantity.setText(orderItem.getQuantity().subtract(qty1).max(BigDecimal.ZERO).toString());
                        }
                    }
                }else {
                    mReasonLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every damaged edit, including one that changed the delivered field
                // above, so the missing figure always reflects both fields.
                recalculateMissingQuantity(orderItem.getQuantity(),mDeliveredQuantity,mDamagedQuantity,mMissingQuantity);
            }
        });

        mDeliveredQuantity.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The delivered field has its own watcher, so a direct edit and the clamp written
                // by the damaged watcher both refresh the missing figure.
                recalculateMissingQuantity(orderItem.getQuantity(),mDeliveredQuantity,mDamagedQuantity,mMissingQuantity);
            }
        });

        final Spinner spinner = (Spinner) view_dialog.findViewById(R.id.spinner);
        // The spinner is filled before the dialog is shown. On submit its current selection
        // becomes the mismatch reason.
        setUpMismatchReasonList(spinner);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view_dialog);

        builder.setCancelable(false).setPositiveButton(getResources().getString(R.string.submitButton), (dialog, id) -> {
            // The OK/NOK buttons are hidden and the edit/lot buttons shown, so the row no longer
            // offers the first confirmation.
            LinearLayout buttonLayout = (LinearLayout) view.findViewById(R.id.deliveryConfirmationBtnsLayout);
            buttonLayout.setVisibility(View.GONE);

            renderEditAndLotBtnLayout(view, orderItem);

            // An empty damaged field leaves both damaged quantity and reason untouched. A positive
            // value stores the spinner label as the reason, and zero clears it.
            if(mDamagedQuantity.getText() != null && !mDamagedQuantity.getText().toString().isEmpty()) {
               orderItem.setDamagedQuantity(parseQuantity(mDamagedQuantity.getText().toString()));
                if(orderItem.getDamagedQuantity().compareTo(BigDecimal.ZERO) > 0) {
                    orderItem.setReasonForMismatch(spinner.getSelectedItem().toString());
                }else
                    orderItem.setReasonForMismatch(null);
                }
            // An empty delivered field keeps the previous delivered quantity.
            if(mDeliveredQuantity.getText() != null && !mDeliveredQuantity.getText().toString().isEmpty())
                orderItem.setDeliveredQuantity(parseQuantity(mDeliveredQuantity.getText().toString()));
            updateItemView(orderItem,view);
            orderItem.setQtyInfoEntered(true);
            // Lots are checked after the delivered quantity is stored, so the flag compares
            // against the new value.
            validateLots(orderItem);

        });

        builder.setNegativeButton(R.string.cancelButton, (dialog, id) -> dialog.cancel());
        builder.show();
    }

    /**
     * Missing is requested minus delivered minus damaged, and empty fields count as zero. Example:
     * requested 10, delivered 6, damaged 1 gives 3. The result is not clamped, so delivered 12
     * shows -2.
     */
    private void recalculateMissingQuantity(BigDecimal requestedQty,EditText deliveredQty,EditText damagedQty, TextView missingQty) {
        BigDecimal mDeliveredQuantity = BigDecimal.ZERO;
        BigDecimal mDamagedQuantity = BigDecimal.ZERO;
        if(deliveredQty.getText() != null && !deliveredQty.getText().toString().isEmpty())
            mDeliveredQuantity  = parseQuantity(deliveredQty.getText().toString());
        if(damagedQty.getText() != null && !damagedQty.getText().toString().isEmpty())
            mDamagedQuantity  = parseQuantity(damagedQty.getText().toString());
        BigDecimal missingQuantity = requestedQty.subtract(mDeliveredQuantity);
         missingQuantity = missingQuantity.subtract(mDamagedQuantity);
        missingQty.setText(missingQuantity.toString());
    }

    /**
     * Only a leading dot is repaired. Any other text BigDecimal cannot read throws
     * NumberFormatException.
     */
    private BigDecimal parseQuantity(String qty) {
        if(qty.startsWith("."))
            qty = "0" + qty;
        return new BigDecimal(qty);
    }

    private void updateItemView(DeliveryItem orderItem, View view) {
        // The row position comes from indexOf on the adapter's list, so it depends on DeliveryItem
        // equality. The view argument is not consulted.
        orderItemsViewAdapter.notifyItemChanged(orderItemsViewAdapter.getOrderItemsList().indexOf(orderItem));
    }

    private void setUpMismatchReasonList(Spinner spinner) {
        List<String> spinnerValues = new ArrayList<>();

        // The selected label text itself is stored as reasonForMismatch, so the stored reason is
        // the displayed string resource value.
        spinnerValues.add(getString(R.string.damaged_on_truck));
        spinnerValues.add(getString(R.string.damaged_on_delivery_by_transporter));
        spinnerValues.add(getString(R.string.damaged_on_delivery_by_us));

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerValues);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

    }



    private void lotDetailsDialog(View view, DeliveryItem orderItem) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout_dialog = inflater.inflate(R.layout.lot_entry_dialog, null);

        LinearLayout mLotsLayout = (LinearLayout) layout_dialog.findViewById(R.id.lotsLayout);

        // Each existing lot gets its own entry row. An item with no lots starts with one empty
        // row, and the add button appends further empty rows.
        if(CollectionUtils.isNotEmpty(orderItem.getLots())) {
            for(Lot lot: orderItem.getLots()) {
                addLotEntryLayout(mLotsLayout,layout_dialog,lot,orderItem);
            }
        }else {
            addLotEntryLayout(mLotsLayout,layout_dialog,null,orderItem);
        }

        ImageButton addLotBtn = (ImageButton) layout_dialog.findViewById(R.id.addLotBtn);

        addLotBtn.setOnClickListener(v -> {
            addLotEntryLayout(mLotsLayout,layout_dialog,null,orderItem);
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.FullScreenDialogTheme);
        builder.setView(layout_dialog).setCancelable(false).setPositiveButton(getResources().getString(R.string.submitButton), (dialog, id) -> {


        }).setNegativeButton(R.string.cancelButton, (dialog, id) -> dialog.cancel());
        // The positive button only exists once the dialog is shown, so the click handler is
        // swapped after builder.show().
        final AlertDialog dialog = builder.show();

        // Replaces the default handler so the dialog stays open while lot entries are invalid
        Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                // Every child of the lots layout is expected to be a LinearLayout row added by
                // addLotEntryLayout. Rows removed by their remove button are not counted.
                int lotViewCount = mLotsLayout.getChildCount();
                List<Lot> lots = new ArrayList<>();
                boolean errorFound = false;
                for(int i=0; i < lotViewCount; i++) {
                    LinearLayout lotLayout = (LinearLayout) mLotsLayout.getChildAt(i);
                    TextInputEditText lotNrEt = (TextInputEditText) lotLayout.findViewById(R.id.lotNrEt);
                    TextInputEditText qtyEt = (TextInputEditText) lotLayout.findViewById(R.id.qtyEt);
                    TextInputEditText expirationDateEt = (TextInputEditText) lotLayout.findViewById(R.id.expirationDateEt);
                    TextInputEditText expirationTimeEt = (TextInputEditText) lotLayout.findViewById(R.id.expirationTimeEt);

                    // Blank fields leave the matching Lot field null, and the validation below
                    // catches that.
                    Lot lot = new Lot();
                    if(StringUtils.isNotBlank(lotNrEt.getText().toString()))
                        lot.setLotNr(lotNrEt.getText().toString());
                    if(StringUtils.isNotBlank(qtyEt.getText().toString()))
                        lot.setQuantity(parseQuantity(qtyEt.getText().toString()));
                    // An expiry is set only when both date and time are filled. One of them alone
                    // leaves the expiration time null.
                    if(StringUtils.isNotBlank(expirationDateEt.getText().toString()) && StringUtils.isNotBlank(expirationTimeEt.getText().toString())){
                        String expirationDate = expirationDateEt.getText().toString();
                        String expirationTime = expirationTimeEt.getText().toString();
                        LocalDateTime localDateTime = null;
                        // Single-letter fields accept one or two digits. That lets this pattern
                        // read both the unpadded text from the date picker and the padded
                        // dd/MM/yyyy HH:mm text that addLotEntryLayout pre-fills.
                        DateTimeFormatter  formatter = DateTimeFormatter.ofPattern("d/M/yyyy H:m");
                        localDateTime = LocalDateTime.parse(expirationDate + " " + expirationTime,formatter);
                        lot.setExpirationTime(localDateTime);

                    }
                    View lotEntryMarker = lotLayout.findViewById(R.id.lotEntryMarker);

                    // A row is marked red and counted as an error when its quantity is missing or
                    // negative, its expiry is missing, or its lot number is missing. A zero
                    // quantity passes. Every row is still collected.
                    if(lot.getQuantity() == null || lot.getQuantity().compareTo(BigDecimal.ZERO) < 0 || lot.getExpirationTime() == null || lot.getLotNr() == null) {
                        lotEntryMarker.setBackgroundColor(getColor(R.color.FireBrick));
                        errorFound = true;
                    }
                    lots.add(lot);

                }
               // On any error the dialog stays open and the item keeps its old lots. On success
               // the collected list replaces the item's lots as a whole and is checked against the
               // delivered quantity.
               if(errorFound) {
                   ComboDialog.renderWarningDialog(DeliveryItemsViewActivity.this,R.string.warning,getString(R.string.delivery_lots_required_fields));

               }else {
                   orderItem.setLots(lots);
                   orderItem.setLotInfoEntered(true);
                   validateLots(orderItem);
                   updateItemView(orderItem,view);

                   dialog.dismiss();
               }

            }
        });
    }

    private boolean validateItemLots() {
        boolean isValid = true;
        // All items are visited, not stopping at the first bad one, so every lot-relevant item's
        // flag is refreshed. Items that are not lot-relevant keep whatever flag they had.
        for(DeliveryItem orderItem: orderItems) {
            if(orderItem.isLotRelevant()) {
                validateLots(orderItem);
                if(orderItem.isInvalidLotCount())
                    isValid = false;

            }
        }
        return isValid;
    }

    private void validateLots(DeliveryItem orderItem) {
        BigDecimal totalLotQuantity = BigDecimal.ZERO;
        // Lots with a null quantity add nothing, and an item without lots sums to zero.
        if(!CollectionUtils.isEmpty(orderItem.getLots())) {
            for(Lot lot : orderItem.getLots()) {
                if(lot.getQuantity() != null)
                    totalLotQuantity = totalLotQuantity.add(lot.getQuantity());
            }
        }
        // compareTo ignores scale, so 5 and 5.00 match. Example: delivered 10 with lots 4 and 6 is
        // valid. Lots 4 and 5 sum to 9 and set the flag, and no lots is valid only when delivered
        // is zero.
        if(totalLotQuantity.compareTo(orderItem.getDeliveredQuantity()) != 0) {
            orderItem.setInvalidLotCount(true);
        }else {
            orderItem.setInvalidLotCount(false);
        }
    }

    private void addLotEntryLayout(LinearLayout mLotsLayout, View layout_dialog,Lot lot,DeliveryItem orderItem) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View lotLayout = inflater.inflate(R.layout.delivery_lot_entry_item, null);
        TextInputEditText lotNrEt = (TextInputEditText) lotLayout.findViewById(R.id.lotNrEt);
        TextInputEditText qtyEt = (TextInputEditText) lotLayout.findViewById(R.id.qtyEt);
        TextInputEditText expirationDateEt = (TextInputEditText) lotLayout.findViewById(R.id.expirationDateEt);
        TextInputEditText expirationTimeEt = (TextInputEditText) lotLayout.findViewById(R.id.expirationTimeEt);

        Button removeLotBtn = lotLayout.findViewById(R.id.removeLotBtn);

        // Removing drops just this row from the layout. The submit handler then no longer sees it.
        removeLotBtn.setOnClickListener(v -> {
            mLotsLayout.removeView(lotLayout);
        });

        expirationDateEt.setOnClickListener(v -> {
            datePicker(expirationDateEt);
        });

        expirationTimeEt.setOnClickListener(v -> {
            timePicker(expirationTimeEt);
        });

        // Formats to zero-padded date and time joined by one space. The split below relies on that
        // single space to fill the date and time fields separately.
        DateTimeFormatter dateTimeFormat = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");

        if(lot != null) {

            if(lot.getLotNr() != null)
                lotNrEt.setText(lot.getLotNr());
            if(lot.getQuantity() != null)
                qtyEt.setText(lot.getQuantity().toString());
            if(lot.getExpirationTime() != null) {
                String dateTime = dateTimeFormat.format(lot.getExpirationTime());
                String[] expDateTime = dateTime.split(" ");
                expirationDateEt.setText(expDateTime[0]);
                expirationTimeEt.setText(expDateTime[1]);
            }

            View lotEntryMarker = lotLayout.findViewById(R.id.lotEntryMarker);
            // An existing lot is marked red on load when its quantity is missing or negative or it
            // has no expiry.
            if(lot.getQuantity() == null || lot.getQuantity().compareTo(BigDecimal.ZERO) < 0 || lot.getExpirationTime() == null) {
                lotEntryMarker.setBackgroundColor(getColor(R.color.FireBrick));
            }
        }else {
            // New rows for products with automatic expiry are pre-filled with now plus the augend
            // in hours. Example: augend 48 gives the same clock time two days later.
            if(orderItem.getProduct() != null && orderItem.getProduct().isAutoSetExpirationDate() && orderItem.getProduct().getExpirationValueAugend() != null) {
                String dateTime = dateTimeFormat.format(calculateExpirationDateTime(orderItem.getProduct().getExpirationValueAugend()));
                String[] expDateTime = dateTime.split(" ");
                expirationDateEt.setText(expDateTime[0]);
                expirationTimeEt.setText(expDateTime[1]);
            }
        }

        mLotsLayout.addView(lotLayout);
    }

    private void datePicker(EditText expirationDateEt) {

        final DatePickerDialog datePickerDialog = getDatePickerDialog(expirationDateEt);

        // Dialog buttons can only be fetched once the dialog is shown, so their colours are set in
        // the show listener.
        datePickerDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button buttonOk = datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                buttonOk.setTextColor(getColor(R.color.colorPrimary));
                Button buttonCancel = datePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                buttonCancel.setTextColor(getColor(R.color.DimGray));
            }
        });
        datePickerDialog.show();
    }

    private void timePicker(EditText expirationTimeEt) {

        final TimePickerDialog timePickerDialog = getTimePickerDialog(expirationTimeEt);
        // Same recolouring as the date picker. The buttons exist only after show.
        timePickerDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button buttonOk = timePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                buttonOk.setTextColor(getColor(R.color.colorPrimary));
                Button buttonCancel = timePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                buttonCancel.setTextColor(getColor(R.color.DimGray));
            }
        });
        timePickerDialog.show();
    }

    public LocalDateTime calculateExpirationDateTime(Integer augend) {
        LocalDateTime currentDateTime = LocalDateTime.now();
        // The augend counts hours, not days, and is added to the device's current local time.
        return currentDateTime.plusHours(augend);
    }

    private DatePickerDialog getDatePickerDialog(EditText expirationDateEt) {
        final Calendar c = Calendar.getInstance();
        // The picker opens on today. Calendar months are zero-based, so the callback adds 1: month
        // index 2 is written as 3.
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        int mMonth = c.get(Calendar.MONTH);
        int mYear = c.get(Calendar.YEAR);

        // date picker dialog

        return new DatePickerDialog(this, R.style.spinnerDatePickerStyle,
                (view, year, monthOfYear, dayOfMonth) -> expirationDateEt.setText(dayOfMonth + "/"
                        + (monthOfYear + 1) + "/" + year), mYear, mMonth, mDay);
    }

    private TimePickerDialog getTimePickerDialog(EditText expirationTimeEt) {
        // Opens at 12:00 in 24-hour mode. LocalTime.toString writes zero-padded HH:mm, such as
        // 09:05.
        return new TimePickerDialog(this,R.style.spinnerTimePickerStyle,(view, hourOfDay, minute) ->
                expirationTimeEt.setText(LocalTime.of(hourOfDay, minute).toString()),12,0,true);
    }

    private void renderEditAndLotBtnLayout(View view,DeliveryItem orderItem) {
         LinearLayout lotAndEditBtnLayout = (LinearLayout) view.findViewById(R.id.editAndLotBtnLayout);

            /****
             * Default view
             */
        lotAndEditBtnLayout.setVisibility(View.VISIBLE);

             /***
              * Lot entry Button
              */
             MaterialButton lotBtn = (MaterialButton) view.findViewById(R.id.lotBtn);
                 // INVISIBLE rather than GONE keeps the lot button's space, so the row layout does
                 // not shift for items without lots.
                 if(orderItem.isLotRelevant()) {
                     lotBtn.setVisibility(View.VISIBLE);
                }
               else {
                     lotBtn.setVisibility(View.INVISIBLE);
                }


        }

    @Override
    public BusinessEntityType getEntityType() {
        return BusinessEntityType.Delivery;
    }

    @Override
    public void onItemButtonClick(View view, DeliveryItem deliveryItem, DeliveryItemsViewAdapter.DeliveryItemButton action) {
        // view is the clicked row. Its confirmation buttons and delivered text are changed in
        // place, not through the adapter.
        LinearLayout buttonLayout = (LinearLayout) view.findViewById(R.id.deliveryConfirmationBtnsLayout);
        TextView quantityDelivered = (TextView) view.findViewById(R.id.quantityDelivered);
        switch (action){
            case OK:
                // OK copies the ordered quantity into the delivered quantity without opening a
                // dialog and without re-checking lots. The lot check happens at submit of a lot
                // dialog or when Next is pressed.
                deliveryItem.setDeliveredQuantity(deliveryItem.getQuantity());
                deliveryItem.setQtyInfoEntered(true);
                quantityDelivered.setText(deliveryItem.getQuantityWithPackingUnit(deliveryItem.getDeliveredQuantity()));
                // Quantity delivered and the quantity ordered would be same;
                buttonLayout.setVisibility(View.GONE);
                renderEditAndLotBtnLayout(view,deliveryItem);
                break;
            case NOK:
                // NOK and EDIT both open the quantity dialog with the delivered field shown.
                // Submitting it hides the OK/NOK buttons as OK does.
                deliveredQuantityItemDetailsDialog(view,deliveryItem,true);
                break;
            case EDIT:
                deliveredQuantityItemDetailsDialog(view,deliveryItem,true);
                break;
            case LOT:
                // Opens the full-screen lot dialog for this row's item.
                lotDetailsDialog(view,deliveryItem);

        }

    }
}
