/*
 * Drives the shipment summary screen, where a single scanned shipping item or a whole pallet is
 * confirmed as loaded. For a single item, the Loaded button opens a lot dialog. That dialog
 * fetches the lots at the item's location and checks that every entered lot quantity is
 * non-negative and that they add up to the loaded quantity; only then are the lots stored and the
 * update sent. The edit button first opens a quantity dialog, which records a shortfall reason and
 * then leads into the same lot dialog. A pallet skips lots and is updated directly. getStatus,
 * onSuccess and updateOrderItem share newStatus: a "complete" selection is resolved by a server
 * request whose STATUS reply fills newStatus, and updateOrderItem then prefers it over the status
 * selected on the page.
 */
package be.rennetra.combowarehouse.activities.shipping;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.adapters.LotAdapter;
import be.rennetra.combowarehouse.core.activities.OrderSummaryActivity;
import be.rennetra.combowarehouse.entities.StatusEntity;
import be.rennetra.combowarehouse.enums.BusinessEntityType;
import be.rennetra.combowarehouse.model.AndroidOrderParamter;
import be.rennetra.combowarehouse.model.Lot;
import be.rennetra.combowarehouse.model.ShippingHeader;
import be.rennetra.combowarehouse.model.ShippingItem;
import be.rennetra.combowarehouse.remote.ServiceRequest;
import be.rennetra.combowarehouse.utilities.CallbackWithRetry;
import be.rennetra.combowarehouse.utilities.ComboDialog;
import be.rennetra.combowarehouse.utilities.ServerRequestUtil;

import com.google.android.material.textfield.TextInputEditText;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Response;

public class ShipmentSummaryActivity extends OrderSummaryActivity<ShippingHeader, ShippingItem> {
    private static final String TAG = StatusEntity.class.getSimpleName();
    /**
     * Lots returned for the current item's product and location. Each lotDetailsDialog reply
     * replaces it, with an empty list when none are found. addLotEntryLayout reads it for
     * suggestions and submit reads it to copy expiration times, so it must be set before any lot
     * row is added.
     */
    private List<Lot> availableLots;

    /**
     * A pallet counts as one loaded unit; a single item keeps the quantity scanned, or is preset
     * as fully loaded (loaded = requested quantity) when none was scanned.
     */
    @Override
    protected void setValues() {
        if (palletItem != null) {
            palletItem.setQuantityLoaded(BigDecimal.ONE);
            if (palletItem.getNoOfChildren() != null) {
                // Shows how many child items the pallet holds; the field is left as it was when
                // that count is null.
                noOfItems.setText(palletItem.getNoOfChildren().toString());
            }
        } else if (currentProcessingItem.getQuantityLoaded() == null) {
            currentProcessingItem.setQuantityLoaded(currentProcessingItem.getQuantity());
        }

        confirmOrderButton.setText(R.string.loaded);
        // Shipments cannot be cancelled from this screen. Edit is offered only for a single item
        // because the quantity dialog works on currentProcessingItem.
        cancelOrderButton.setVisibility(View.GONE);
        editOrderButton.setVisibility(currentProcessingItem != null ? View.VISIBLE : View.GONE);

        super.setValues();
    }

    @Override
    protected void mapLayout() {
        super.mapLayout();

        // The loaded-quantity row is shown and relabelled only for a single item; for a pallet it
        // stays as the base layout leaves it.
        if (currentProcessingItem != null) {
            confirmedQuantityLayout.setVisibility(View.VISIBLE);
            confirmedQuantityTxt.setText(R.string.quantityLoaded);
        }
    }

    @Override
    protected StatusEntity getStatus() {
        // A single item takes precedence over the pallet, the same choice getConfirmedQuantity
        // makes.
        ShippingItem item = currentProcessingItem != null ? currentProcessingItem : palletItem;
        if (item != null) {
            StatusEntity selectedStatus = item.getStatusOnSummaryPage();
            if (selectedStatus.getStatusReference() != null) {
                // Only the complete reference is special-cased. Every other reference, and a
                // status with no reference, is returned as selected.
                switch (selectedStatus.getStatusReference()) {
                    case complete:
                        // the completed status is fetched from the server and delivered via onSuccess
                        ServerRequestUtil.fetchShipmentCompletedStatus(serviceRequest, this);
                        // Null here means the status is not known yet: the STATUS reply later sets
                        // newStatus and the status text in onSuccess. A caller that falls back to
                        // getStatus meanwhile stores null on the item.
                        return null;
                }
            }
            return selectedStatus;
        }
        return null;
    }

    @Override
    public Class<?> getItemsViewClass() {
        return ShippingItemsViewActivity.class;
    }

    @Override
    public Class<?> getOrdersViewClass() {
        return ShippingOrdersViewActivity.class;
    }

    @Override
    public void setOldStatus() {
        // The status from before the update is recorded only once; later calls keep the first
        // stored value.
        if (oldStatus == null) {
            if (currentProcessingItem != null) {
                oldStatus = currentProcessingItem.getItemStatus();
            } else {
                // With no single item, the pallet is expected to be set.
                oldStatus = palletItem.getItemStatus();
            }
        }
    }

    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.shipmentSummary);
    }

    @Override
    protected String getLocationText() {
        return getResources().getString(R.string.location);
    }

    @Override
    protected String getLocation() {
        if (currentProcessingItem != null && currentProcessingItem.getLocation() != null) {
            return currentProcessingItem.getLocation().getBinlocation();
        }
        return null;
    }

    @Override
    protected String getLocation(ShippingItem shippingItem) {
        // For a pallet the passed item is ignored and the first child's bin location stands for
        // the whole pallet; no children gives null.
        if (currentProcessingItem == null) {
            if (palletChildren != null && !palletChildren.isEmpty() && palletChildren.get(0).getLocation() != null) {
                return palletChildren.get(0).getLocation().getBinlocation();
            }
            return null;
        }
        return getLocation();
    }

    @Override
    protected String getLocationBarcode(ShippingItem shippingItem) {
        // When a children list exists, only its first entry is consulted, and an empty list yields
        // null without falling back to shippingItem.
        if (palletChildren != null) {
            if (!palletChildren.isEmpty()) {
                ShippingItem item = palletChildren.get(0);
                if (item.getLocation() != null && item.getLocation().getBarcode() != null) {
                    return item.getLocation().getBarcode();
                }
            }
        } else if (shippingItem.getLocation() != null && shippingItem.getLocation().getBarcode() != null) {
            return shippingItem.getLocation().getBarcode();
        }

        return null;
    }

    @Override
    protected String getConfirmedQuantityText() {
        return getResources().getString(R.string.quantityLoaded);
    }

    @Override
    protected String getConfirmedQuantity() {
        ShippingItem item = currentProcessingItem != null ? currentProcessingItem : palletItem;
        // An unset loaded quantity shows as an empty string.
        if (item.getQuantityLoaded() != null) {
            return item.getQuantityLoaded().toString();
        }
        return "";
    }

    @Override
    protected String getOrderExceptionText() {
        // Shipments supply no exception, mismatch or mismatch-reason text on this screen, so these
        // three return null.
        return null;
    }

    @Override
    protected String getOrderMisMatch() {
        return null;
    }

    @Override
    protected String getReasonForMismatch() {
        return null;
    }

    @Override
    public Call<List<ShippingHeader>> fetchOrdersUsingServiceRequest(ServiceRequest serviceRequest) {
        return serviceRequest.findShipmentTasksForMe(AndroidOrderParamter.factory());
    }

    @Override
    public Call<ShippingHeader> getItemsForAndroid(String headerId, ServiceRequest serviceRequest) {
        return serviceRequest.getShipmentItemsforAndroid(headerId);
    }

    @Override
    public Call<String> updateOrderItem(ServiceRequest serviceRequest) {
        // Builds the update call for whichever item is being processed and returns it unsent. A
        // status held in newStatus wins over the one selected on the page.
        setOldStatus();
        if (currentProcessingItem != null) {
            oldStatus = currentProcessingItem.getItemStatus();
            if (newStatus != null) {
                currentProcessingItem.setItemStatus(newStatus);
            } else {
                currentProcessingItem.setItemStatus(getStatus());
            }

            return serviceRequest.updateShippingItem(currentProcessingItem);
        } else {
            oldStatus = palletItem.getItemStatus();
            if (newStatus != null) {
                palletItem.setItemStatus(newStatus);
            } else {
                palletItem.setItemStatus(getStatus());
            }

            // The null check covers getStatus returning null while the completed status is still
            // being fetched. Only the pallet branch stamps a shipping date, and only for a
            // completed state.
            if (palletItem.getItemStatus() != null && palletItem.getItemStatus().getState().isCompleted()) {
                palletItem.setShippingDate(LocalDateTime.now());
            }

            return serviceRequest.updateShippingItem(palletItem);
        }
    }

    @Override
    public void onSuccess(ServerRequestUtil.ServerRequestReponse serverRequestReponse, Response response) {
        // The base class handles the other reply kinds first; this override adds only STATUS
        // handling.
        super.onSuccess(serverRequestReponse, response);

        switch (serverRequestReponse) {

            case STATUS:
                // Keeps a STATUS reply, such as the one requested by getStatus, so the next
                // updateOrderItem uses it, and shows its id.
                newStatus = (StatusEntity) response.body();
                status.setText(newStatus.getId());
                break;
            default:
                break;
        }
    }

    @Override
    public BusinessEntityType getEntityType() {
        return BusinessEntityType.Shipping;
    }

    @Override
    protected void addListeners() {
        // For a pallet the update is sent right away. A single item must pass the lot dialog,
        // which sends the update itself once the lots are valid.
        confirmOrderButton.setOnClickListener(view -> {
            if (currentProcessingItem == null) {
                updateOrderDetails(this, serviceRequest, headerID, processingEntity);
            } else {
                lotDetailsDialog(currentProcessingItem);
            }
        });
        editOrderButton.setOnClickListener(view -> shipmentItemQuantityDialog(currentProcessingItem));

        setPalletButtonListeners();
    }

    /**
     * Asks the server for lots of the item's product at its bin location (null when the item has
     * none), and builds the dialog only after the reply. It adds one row per lot already on the
     * item, or a single empty row. An unsuccessful reply or a failure shows an error and opens no
     * dialog. An empty lot list still opens the dialog after a notice, with no suggestions.
     */
    private void lotDetailsDialog(ShippingItem item) {
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.lot_entry_dialog, null);

        final String productNumber = item.getProduct().getProductId();
        final String location = item.getLocation() != null ? item.getLocation().getBinlocation() : null;
        serviceRequest.getLotsForProductAtLocation(productNumber, location).enqueue(new CallbackWithRetry<List<Lot>>() {
            @Override
            public void onResponse(@NonNull Call<List<Lot>> call, @NonNull Response<List<Lot>> response) {
                if (response.isSuccessful()) {
                    List<Lot> lots = response.body();
                    if (CollectionUtils.isNotEmpty(lots)) {
                        // Replaced on every call, so the suggestions match this product and
                        // location.
                        availableLots = lots;
                    } else {
                        availableLots = new ArrayList<>();
                        ComboDialog.renderAlertDialog(ShipmentSummaryActivity.this, Integer.valueOf(R.string.lots), getString(R.string.lots_not_found_location));
                    }

                    LinearLayout lotsLayout = promptsView.findViewById(R.id.lotsLayout);
                    if (CollectionUtils.isNotEmpty(item.getLots())) {
                        for (Lot lot : item.getLots()) {
                            addLotEntryLayout(lotsLayout, promptsView, lot);
                        }
                    } else {
                        addLotEntryLayout(lotsLayout, promptsView, null);
                    }

                    ImageButton addLotEntry = promptsView.findViewById(R.id.addLotBtn);
                    // Each press appends an empty row; each row removes itself through its own
                    // button.
                    addLotEntry.setOnClickListener(v -> addLotEntryLayout(lotsLayout, promptsView, null));

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ShipmentSummaryActivity.this, R.style.FullScreenDialogTheme);
                    // Not cancelable, so the dialog closes only through its buttons.
                    alertDialogBuilder.setView(promptsView)
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.submitButton), (dialog, i) -> {
                                // replaced after show() so the dialog stays open on invalid input
                            })
                            .setNegativeButton(R.string.cancelButton,
                                    (dialog, id) -> dialog.cancel());

                    AlertDialog alertDialog = alertDialogBuilder.show();

                    // Replacing the positive button's listener after show() stops the dialog from
                    // closing on its own; it is dismissed only when validation passes.
                    Button b = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Rows are counted at submit time, so rows added or removed while the
                            // dialog was open are included.
                            int lotEntries = lotsLayout.getChildCount();
                            List<Lot> lotsToUpdate = new ArrayList<>();
                            boolean hasInvalidLotData = false;

                            BigDecimal totalEnteredQuantity = BigDecimal.ZERO;
                            // The entered lot quantities must add up exactly to the item's loaded
                            // quantity.
                            BigDecimal total = item.getQuantityLoaded();

                            for (int i = 0; i < lotEntries; i++) {
                                LinearLayout lotEntryLayout = (LinearLayout) lotsLayout.getChildAt(i);

                                AutoCompleteTextView lotNrTxtView = lotEntryLayout.findViewById(R.id.lotNrSpinner);
                                TextInputEditText qtyEntered = lotEntryLayout.findViewById(R.id.qtyEt);

                                Lot lot = new Lot();
                                if (StringUtils.isNotBlank(lotNrTxtView.getText().toString())) {
                                    lot.setLotNr(lotNrTxtView.getText().toString());

                                    // Copies the expiration time from the server lot with the same
                                    // number. A typed number that is not in the list keeps none,
                                    // and with duplicate numbers the last match wins.
                                    for (Lot availableLot : availableLots) {
                                        if (availableLot.getLotNr().equals(lot.getLotNr())) {
                                            lot.setExpirationTime(availableLot.getExpirationTime());
                                        }
                                    }
                                }

                                if (StringUtils.isNotBlank(qtyEntered.getText().toString())) {
                                    try {
                                        lot.setQuantity(new BigDecimal(qtyEntered.getText().toString()));
                                    } catch (NumberFormatException e) {
                                        // An incomplete number such as "." leaves the quantity
                                        // null, so the row is marked invalid below.
                                    }
                                }

                                View marker = lotEntryLayout.findViewById(R.id.lotEntryMarker);

                                // Zero is accepted; a missing or negative quantity is not. A red
                                // marker flags the row and the primary colour clears an earlier
                                // flag. Only accepted quantities count toward the total.
                                if (lot.getQuantity() == null || lot.getQuantity().compareTo(BigDecimal.ZERO) < 0) {
                                    hasInvalidLotData = true;
                                    marker.setBackgroundColor(getColor(R.color.FireBrick));
                                } else {
                                    marker.setBackgroundColor(getColor(R.color.colorPrimary));
                                    totalEnteredQuantity = totalEnteredQuantity.add(lot.getQuantity());
                                }
                                // Invalid rows are collected too, but the list is kept only when
                                // every row is valid.
                                lotsToUpdate.add(lot);
                            }

                            if (hasInvalidLotData) {
                                ComboDialog.renderWarningDialog(ShipmentSummaryActivity.this, Integer.valueOf(R.string.warning), getString(R.string.picking_lots_required_fields));
                            } else if (totalEnteredQuantity.compareTo(total) != 0) {
                                ComboDialog.renderWarningDialog(ShipmentSummaryActivity.this, Integer.valueOf(R.string.warning), getString(R.string.picking_lot_qty_mismatch));
                            } else {
                                // The entered lots replace the item's previous lots entirely
                                // before the update request is sent.
                                item.setLots(lotsToUpdate);
                                alertDialog.dismiss();
                                updateOrderDetails(ShipmentSummaryActivity.this, serviceRequest, headerID, processingEntity);
                            }
                        }
                    });
                } else {
                    ComboDialog.renderAlertDialog(ShipmentSummaryActivity.this, Integer.valueOf(R.string.lots), getString(R.string.error_retrieving_lots));
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Lot>> call, @NonNull Throwable t) {
                ComboDialog.renderAlertDialog(ShipmentSummaryActivity.this, Integer.valueOf(R.string.lots), getString(R.string.error_retrieving_lots));
            }
        });
    }

    /**
     * Inflates one lot row, wires its remove button to drop the row from the container, and gives
     * the lot-number field suggestions built from availableLots. A preset lot fills the fields,
     * and a missing or negative preset quantity marks the row red right away.
     */
    private void addLotEntryLayout(LinearLayout dialogView, View promptsView, Lot lot) {
        LayoutInflater lotEntryDialogLayout = LayoutInflater.from(this);
        View lotEntryItemLayout = lotEntryDialogLayout.inflate(R.layout.picking_lot_entry_item, null);
        AutoCompleteTextView lotNrTxtView = lotEntryItemLayout.findViewById(R.id.lotNrSpinner);
        TextInputEditText qtyEt = lotEntryItemLayout.findViewById(R.id.qtyEt);
        Button removeButton = lotEntryItemLayout.findViewById(R.id.removeLotBtn);
        removeButton.setOnClickListener(v -> dialogView.removeView(lotEntryItemLayout));

        // Parallel arrays: index i holds the number and the expiration time of the same lot for
        // LotAdapter.
        String[] lotNumbers = new String[availableLots.size()];
        LocalDateTime[] expirationDates = new LocalDateTime[availableLots.size()];

        int i = 0;
        for (Lot currentLot : availableLots) {
            lotNumbers[i] = currentLot.getLotNr();
            expirationDates[i] = currentLot.getExpirationTime();
            i++;
        }

        LotAdapter arrayAdapter = new LotAdapter(this, lotNumbers, expirationDates);
        lotNrTxtView.setAdapter(arrayAdapter);
        if (lot != null) {
            if (lot.getLotNr() != null) {
                lotNrTxtView.setText(lot.getLotNr());
            }

            if (lot.getQuantity() != null) {
                qtyEt.setText(lot.getQuantity().toString());
            }

            View marker = lotEntryItemLayout.findViewById(R.id.lotEntryMarker);
            if (lot.getQuantity() == null || lot.getQuantity().compareTo(BigDecimal.ZERO) < 0) {
                marker.setBackgroundColor(getColor(R.color.FireBrick));
            }
        }
        // Rows are appended at the end, so they keep the order of the item's existing lots.
        dialogView.addView(lotEntryItemLayout);
    }

    /**
     * The loaded-quantity field starts at the requested quantity. Submit keeps the typed quantity
     * (and the reason, when something is missing), fetches the completed status for a full load
     * unless one is held, and moves on to the lot dialog for the same item.
     */
    private void shipmentItemQuantityDialog(ShippingItem item) {
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.order_item_quantity_entry_dialog, null);
        TextView heading = promptsView.findViewById(R.id.heading);
        TextView requestedQuantityTextView = promptsView.findViewById(R.id.requestedQuantity);
        EditText mLoadedQuantity = promptsView.findViewById(R.id.deliveredQuantityEt);
        LinearLayout missingQuantityLayout = promptsView.findViewById(R.id.damagedQuantityLayout);
        TextView mMissingQuantity = promptsView.findViewById(R.id.missingQuantity);
        LinearLayout mReasonLayout = promptsView.findViewById(R.id.reason_layout);
        LinearLayout loadedQtyLayout = promptsView.findViewById(R.id.deliveredQuantityLayout);

        // The damaged-quantity part of the shared layout is hidden; its delivered-quantity field
        // serves as the loaded quantity here.
        missingQuantityLayout.setVisibility(View.GONE);
        loadedQtyLayout.setVisibility(View.VISIBLE);

        heading.setText(item.getItemNr() + " " + item.getProduct().getDescription());
        requestedQuantityTextView.setText(item.getQuantity().toString() + " " + item.getPackingUnitDescription());
        mLoadedQuantity.setText(item.getQuantity().toString());
        // Missing equals requested minus loaded; for example, requested 10 with 8 loaded shows 2.
        mMissingQuantity.setText(getMissingQuantity(item.getQuantity(), item.getQuantityLoaded()).toString());
        // The reason row starts hidden unless the item already has a reason; after that, each edit
        // decides.
        if (item.getReasonForMismatch() == null || item.getReasonForMismatch().isEmpty()) {
            mReasonLayout.setVisibility(View.GONE);
        }

        mLoadedQuantity.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit recomputes the missing quantity and shows the reason row only when it
                // is positive. Requested 10 with 7 typed gives 3 and shows the row; 10 or 12 typed
                // (giving 0 or -2) hides it.
                recalculateMissingQuantity(item.getQuantity(), mLoadedQuantity, mMissingQuantity);
                if (getMissingQuantity(item.getQuantity(), getLoadedQuantity(mLoadedQuantity)).compareTo(BigDecimal.ZERO) > 0) {
                    mReasonLayout.setVisibility(View.VISIBLE);
                } else {
                    mReasonLayout.setVisibility(View.GONE);
                }
            }
        });

        Spinner spinner = promptsView.findViewById(R.id.spinner);
        setUpMismatchReasonList(spinner);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ShipmentSummaryActivity.this);
        alertDialogBuilder.setView(promptsView);
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.submitButton),
                        (dialog, i) -> {
                            // An empty or unparseable entry is stored as 0, through
                            // getLoadedQuantity.
                            item.setQuantityLoaded(getLoadedQuantity(mLoadedQuantity));
                            // A visible reason row means a shortfall. Clearing newStatus drops any
                            // held status, so the status is worked out again below.
                            if (mReasonLayout.getVisibility() == View.VISIBLE) {
                                item.setReasonForMismatch(spinner.getSelectedItem().toString());
                                newStatus = null;
                            }
                            if (newStatus == null) {
                                // The return value is ignored. The call is made so that a complete
                                // selection requests the completed status, which arrives later
                                // through onSuccess.
                                getStatus();
                            }
                            // The lot dialog checks the entered lots against the quantity just
                            // stored.
                            lotDetailsDialog(item);
                        });

        alertDialogBuilder.setNegativeButton(R.string.cancelButton,
                (dialog, id) -> dialog.cancel());

        alertDialogBuilder.show();
    }

    private void setUpMismatchReasonList(Spinner spinner) {
        List<String> options = new ArrayList<>();
        // The selected text itself is what gets stored as the mismatch reason.
        options.add(getString(R.string.incomplete));
        options.add(getString(R.string.damaged_when_loading));
        options.add(getString(R.string.damaged_before_loading));

        ArrayAdapter<String> myAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, options);
        myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(myAdapter);
    }

    private BigDecimal getMissingQuantity(BigDecimal requestedQuantity, BigDecimal loadedQuantity) {
        // Negative when more is loaded than requested; for example, 10 requested and 12 loaded
        // gives -2.
        return requestedQuantity.subtract(loadedQuantity);
    }

    private BigDecimal getLoadedQuantity(EditText mLoadedQuantity) {
        try {
            // An empty or unparseable field counts as zero, so partial input such as "." shows the
            // full requested amount as missing.
            return mLoadedQuantity.getText() != null && !mLoadedQuantity.getText().toString().isEmpty() ? new BigDecimal(mLoadedQuantity.getText().toString()) : BigDecimal.ZERO;
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    private void recalculateMissingQuantity(BigDecimal requestedAmount, EditText mLoadedQuantity, TextView mMissingQuantity) {
        mMissingQuantity.setText(getMissingQuantity(requestedAmount, getLoadedQuantity(mLoadedQuantity)).toString());
    }
}
