/*
 * Static helpers that decide what follows a quantity scan on a picking item.
 * checkForExceptionsAndProceed is the entry point. For picking types other than
 * material-to-machine, it first looks for an item confirmed above its quantity and asks for a
 * damage reason and quantity. For material-to-machine, a second scan is compared with the quantity
 * still to scan and may require a mismatch reason. startNextActivity records the scanned quantity
 * on the item, splits off a new item for any shortfall and hands the entity back to the activity;
 * the dialogs resume the flow through the activity's startNextActivity.
 */
package be.rennetra.combowarehouse.utilities;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.activities.OrderItemsScanActivity;
import be.rennetra.combowarehouse.entities.processingEntity.PickProcessingEntity;
import be.rennetra.combowarehouse.enums.OrderType;
import be.rennetra.combowarehouse.enums.PickingType;
import be.rennetra.combowarehouse.enums.StatusReference;
import be.rennetra.combowarehouse.model.PickingOrderItem;
import be.rennetra.combowarehouse.utilities.core.OrderProcessingUtil;

import com.google.android.material.textfield.TextInputEditText;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class PickProcessingUtil extends OrderProcessingUtil {

    /**
     * Shows The AlertDialog in case of Incomplete Picking
     */
    public static <T extends OrderItemsScanActivity> void showIncompletePickingDialog(T activity, PickingOrderItem orderItem) {
        // Proceed continues as is; cancel clears the stored reason and closes; done marks the item
        // for update to done and then continues.
        ComboDialog.renderWarningDialog(activity, R.string.mancoPicking, R.string.inMancoPickingAlert,
                R.string.proceed, R.string.cancelButton, R.string.done, (dialog, i) -> {
                    activity.startNextActivity();
                }, (dialog, i) -> {
                    orderItem.setReasonForMismatch(null);
                    dialog.cancel();
                }, (dialog, i) -> {
                    orderItem.setUpdateToDone(true);
                    activity.startNextActivity();
                }).show();
    }

    /**
     * Shows ComboDialog for Collecting Reason for Mismatch Qty
     */
    private static <T extends OrderItemsScanActivity> void enterPickMismatchReasonDialog(T activity, final PickingOrderItem orderItem, BigDecimal lastScannedQuantity) {
        // An item that is neither started nor in progress gets a null title.
        Integer title = null;
        if (orderItem.isStarted())
            title = R.string.shortPickReason;
        else if (orderItem.isInProgress())
            title = R.string.reasonForMismatch;
        ComboDialog.renderInputEditTextDialog(activity, null, title, R.string.item, Utils.capitalizeWord(orderItem.getProduct().getDescription()),
                R.string.reasonTxt, R.string.submitButton, R.string.cancelButton,
                activity, null, (dialog, which) -> {
                    // A blank or whitespace-only reason stores nothing and does not continue the
                    // flow.
                    String reasonForMismatch = activity.getEditTextInComboDialog().getText().toString();
                    if (reasonForMismatch != null && !reasonForMismatch.trim().isEmpty()) {
                        // Only a short second scan triggers the incomplete-picking warning, e.g.
                        // quantity 10 with 7 scanned while in progress; any other case continues
                        // directly.
                        orderItem.setReasonForMismatch(reasonForMismatch);
                        // Checks if the order item is in progress and lastScannedQuantity is less than Requested Quantity
                        if (orderItem.isInProgress() && lastScannedQuantity.compareTo(orderItem.getQuantity()) < 0) {
                            // Alert Message -> if processing quantity is less than Required Quantity
                            showIncompletePickingDialog(activity, orderItem);
                        } else
                            activity.startNextActivity(); // start next activity
                    }
                }, (dialog, which) -> {
                    dialog.cancel();
                }).show();
    }

    /**
     * Shows a Dialog to Collect Reasons for More Quantity Scanned than Required
     */
    private static <T extends OrderItemsScanActivity> void enterPickMoreQuantityReasonDialog(T activity, PickingOrderItem orderItem) {
        Integer title = R.string.reasonForMismatch;
        View alertDialog = LayoutInflater.from(activity).inflate(R.layout.pick_more_reason_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(alertDialog);
        TextView label = alertDialog.findViewById(R.id.label);
        TextInputEditText editText = alertDialog.findViewById(R.id.damagedQuantityEditText);
        Spinner spinner = alertDialog.findViewById(R.id.spinner);
        if (title != null)
            builder.setTitle(R.string.more_quantity_scanned);
        // The message shows the confirmed-from quantity against the required quantity.
        label.setText(activity.getString(R.string.more_quantity_scanned_msg, orderItem.getConfirmedFrom(), orderItem.getQuantity()));
        // Three fixed damage reasons; the selected text itself becomes the stored mismatch reason.
        ArrayList<String> strings = new ArrayList<>();
        strings.add(activity.getString(R.string.damaged_in_stock));
        strings.add(activity.getString(R.string.damaged_during_picking));
        strings.add(activity.getString(R.string.damaged_during_transport));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, strings);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // The dialog cannot be cancelled by touching outside it. The null positive listener is
        // replaced after showing so invalid input keeps the dialog open, while cancel closes it
        // with no changes.
        builder.setCancelable(false)
                .setPositiveButton(R.string.okButton, null);
        builder.setNegativeButton(R.string.cancelButton, null);
        AlertDialog addUnlinkedProdDialog = builder.create();
        addUnlinkedProdDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface di) {
                addUnlinkedProdDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (editText.getText() != null && !editText.getText().toString().isEmpty()) {
                            BigDecimal damagedQuantity;
                            try {
                                damagedQuantity = new BigDecimal(editText.getText().toString());
                            } catch (NumberFormatException e) {
                                // A partial number such as a lone decimal point is refused like an
                                // empty field.
                                editText.setError("");
                                return;
                            }
                            // Reason and damaged quantity are stored only after the number parses,
                            // e.g. "2.5" is accepted.
                            orderItem.setReasonForMismatch(spinner.getSelectedItem().toString());
                            orderItem.updateDamagedQuantity(activity, damagedQuantity);
                            addUnlinkedProdDialog.dismiss();
                        } else {
                            editText.setError("");
                        }
                    }
                });
            }
        });
        addUnlinkedProdDialog.show();
    }

    //Start Next Activity (Item Based/Header Based)
    public static <T extends OrderItemsScanActivity> void startNextActivity(T activity, PickProcessingEntity entity, BigDecimal lastScannedQuantity) {
        PickingOrderItem pickingOrderItem = entity.getCurrentProcessingItem();
        // Picking types other than these three go on without any quantity bookkeeping.
        if (!pickingOrderItem.getPickingType().equals(PickingType.MaterialToMachine) && !pickingOrderItem.getPickingType().equals(PickingType.DeliveredProductToStock)
                && !pickingOrderItem.getPickingType().equals(PickingType.FinishedProductToStock))
            activity.startNextActivity(activity, entity, OrderType.PICKING);
        else if (pickingOrderItem.getProduct() != null && pickingOrderItem.getProduct().isNoStockMovement()
                || (pickingOrderItem.getActionStatus() != null && pickingOrderItem.getActionStatus().equals(StatusReference.block)))
            activity.startNextActivity(activity, entity, OrderType.PICKING); //No Stock Movement products and blocked items proceed without quantity handling
        else {
            // Rounded before storing and comparing, e.g. with a scale of 2, 3.456 becomes 3.46.
            lastScannedQuantity = lastScannedQuantity.setScale(Utils.getQuantityScale(), RoundingMode.HALF_UP);
            // An item in neither state stores no confirmed value but is still checked for a
            // shortfall.
            if (pickingOrderItem.isStarted())
                pickingOrderItem.setConfirmedFrom(lastScannedQuantity);
            else if (pickingOrderItem.isInProgress())
                pickingOrderItem.setConfirmedTo(lastScannedQuantity);

            // Example: quantity 10 with 7.5 scanned builds a new item for 2.5, switches the
            // activity to the item view flow and makes the new item current; if none is built, the
            // original item continues.
            if (lastScannedQuantity.compareTo(pickingOrderItem.getQuantity()) < 0) { // Checks if lastScannedQuantity is less than Quantity
                PickingOrderItem newItem = pickingOrderItem.buildAdditionalPickingOrderItem(pickingOrderItem.getQuantity().subtract(lastScannedQuantity)); //Construct a new item with difference of required quantity and lastScanned quantity
                if (newItem != null) {
                    activity.setViewReference(R.array.itemsViewFlow);
                    entity.setArticle(true);
                    entity.setCurrentProcessingItem(newItem); //Setting the new item on processing
                }
            }
            activity.startNextActivity(activity, entity, OrderType.PICKING);
        }
    }

    /**
     * Checks if the scanned quantity is equal to the requested quantity
     * & If not: Processing Reason is requested via dialog
     */
    public static <T extends OrderItemsScanActivity> void checkForExceptionsAndProceed(T activity, PickProcessingEntity entity, BigDecimal lastScannedQuantity) {
        PickingOrderItem orderItem = entity.getCurrentProcessingItem();
        // Non material-to-machine items are checked for over-confirmation before moving on.
        if (!orderItem.getPickingType().equals(PickingType.MaterialToMachine)) {
            // Once a damaged quantity is recorded, the item no longer matches, so the next check
            // can pass.
            PickingOrderItem item = checkForItemWithMoreConfirmedQuantity(entity);
            if (item == null)
                startNextActivity(activity, entity, lastScannedQuantity);
            else
                enterPickMoreQuantityReasonDialog(activity, item);
        } else {
            if (orderItem.isInProgress()) { // When item is being scanned second time
                // Scanning more than the required quantity continues without a reason, e.g.
                // quantity 5 with 6 scanned.
                if (orderItem.getQuantity().compareTo(lastScannedQuantity) < 0)
                    startNextActivity(activity, entity, lastScannedQuantity); // start the next activity if scanned qty is more than item required qty
                else {
                    // compareTo ignores scale, so 5.0 and 5.00 count as equal; any other
                    // difference asks for a mismatch reason.
                    BigDecimal actualRequiredQty = orderItem.getQuantityToBeScanned();
                    if (actualRequiredQty.compareTo(lastScannedQuantity) != 0) // when required qty is different from lastScanned qty
                        enterPickMismatchReasonDialog(activity, orderItem, lastScannedQuantity);
                    else if (actualRequiredQty.compareTo(lastScannedQuantity) == 0) // when required qty is same as lastScanned qty
                        startNextActivity(activity, entity, lastScannedQuantity);
                }
            } else // when qty is scanned for first time
                startNextActivity(activity, entity, lastScannedQuantity);
        }
    }

    /**
     * Returns the first processed item whose confirmed-from exceeds its quantity with no damaged
     * quantity recorded, or null when there is none or the list is null.
     */
    public static PickingOrderItem checkForItemWithMoreConfirmedQuantity(PickProcessingEntity entity) {
        PickingOrderItem orderItem = null;
        if (entity.getItemsBeingProcessed() != null) {
            orderItem = entity.getItemsBeingProcessed().stream()
                    .filter(pickingOrderItem -> pickingOrderItem.getConfirmedFrom().compareTo(pickingOrderItem.getQuantity()) > 0 && pickingOrderItem.getDamagedQuantity() == null)
                    .findFirst().orElse(null);
        }
        return orderItem;
    }
}
