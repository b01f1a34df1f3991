/*
 * Static helpers for delivery scanning. After a delivered quantity is entered, they decide whether
 * a mismatch reason must be asked for first and which screen comes next.
 * checkForExceptionsAndProceed is the entry point: if the current item has a damaged quantity but
 * no reason, it opens a reason-selection dialog whose OK handler calls the activity's no-argument
 * startNextActivity. Otherwise it calls startNextActivity here, which stores the rounded quantity
 * and routes to image capture, the item list or the final step. The current item is read from
 * processingEntity and changed in place.
 */
package be.rennetra.combowarehouse.utilities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.delivery.DeliveryItemsScanActivity;
import be.rennetra.combowarehouse.core.activities.OrderItemsScanActivity;
import be.rennetra.combowarehouse.entities.processingEntity.OrderProcessingEntity;
import be.rennetra.combowarehouse.enums.OrderType;
import be.rennetra.combowarehouse.model.DeliveryItem;
import be.rennetra.combowarehouse.utilities.core.OrderProcessingUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class DeliveryProcessingUtil extends OrderProcessingUtil {

    /**
     * Free-text variant of the reason prompt. Only non-blank input is stored and moves on, and
     * blank input does nothing further in the positive handler.
     */
    private static <T extends OrderItemsScanActivity> void enterDamageReasonDialog(T activity, DeliveryItem currentProcessingItem) {
        ComboDialog.renderInputEditTextDialog(
                activity,
                null,
                R.string.reasonForDamage,
                R.string.item,
                Utils.capitalizeWord(currentProcessingItem.getProduct().getDescription()),
                R.string.reasonTxt,
                R.string.captureImage,
                R.string.cancelButton,
                activity,
                null,
                (dialog, which) -> {
                    String reason = activity.getEditTextInComboDialog().getText().toString();
                    if (reason != null && !reason.trim().isEmpty()) {
                        // The reason is stored as typed; the trim only applies to the blank check.
                        currentProcessingItem.setReasonForMismatch(reason);
                        activity.startNextActivity();
                    }
                },
                (dialog, which) -> dialog.cancel())
                .show();
    }

    private static <T extends OrderItemsScanActivity> void enterDeliveryMismatchReasonDialog(DeliveryItemsScanActivity activity, DeliveryItem currentProcessingItem) {
        // The four fixed choices are localized strings, and the chosen text itself becomes the
        // item's reason.
        List<String> reasonList = new ArrayList<>();
        reasonList.add(activity.getString(R.string.incomplete));
        reasonList.add(activity.getString(R.string.damaged_on_truck));
        reasonList.add(activity.getString(R.string.damaged_on_delivery_by_transporter));
        reasonList.add(activity.getString(R.string.damaged_on_delivery_by_us));
        ComboDialog.renderItemSelectionDialog(activity,
                null,
                R.string.mancoDeliveryItem,
                R.string.inMancoDeliveryAlert,
                reasonList,
                R.string.okButton,
                R.string.cancelButton,
                null,
                (dialog, which) -> {
                    // OK only cancels the dialog and moves on once a selection has set a reason.
                    // Otherwise it shows a toast and does not proceed.
                    if (currentProcessingItem.getReasonForMismatch() == null) {
                        Toast.makeText(activity, R.string.please_select_reason, Toast.LENGTH_LONG).show();
                    } else {
                        dialog.cancel();
                        activity.startNextActivity();
                    }
                },
                (dialog, which) -> {
                    // Clearing the reason on cancel means the next checkForExceptionsAndProceed
                    // call finds no reason and prompts again.
                    currentProcessingItem.setReasonForMismatch(null);
                    dialog.cancel();
                },
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Each selection writes the reason at once, so the OK handler always sees
                        // the latest choice.
                        String reason = (String) parent.getItemAtPosition(position);
                        currentProcessingItem.setReasonForMismatch(reason);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                })
                .show();
    }


    /**
     * Checks if all the variable for an Exception have been set in the currentProcessingItem and then proceeds
     * to start the next activity
     *
     * @param <T>                 Activity
     * @param activity            Activity
     * @param processingEntity    {@link OrderProcessingEntity} with the list of items to process
     * @param deliveredQuantity   Delivered quantity of the current item
     */
    public static <T extends OrderItemsScanActivity> void checkForExceptionsAndProceed(DeliveryItemsScanActivity activity, OrderProcessingEntity processingEntity, BigDecimal deliveredQuantity) {
        DeliveryItem currentProcessingItem = (DeliveryItem) processingEntity.getCurrentProcessingItem();
        // check if damage quantity is found and no reason is entered then show dialog for reason
        if (currentProcessingItem.getDamagedQuantity().compareTo(BigDecimal.ZERO) > 0
                && (currentProcessingItem.getReasonForMismatch() == null || currentProcessingItem.getReasonForMismatch().isEmpty())) {
            enterDeliveryMismatchReasonDialog(activity, currentProcessingItem);
        } else {
            startNextActivity(activity, processingEntity, deliveredQuantity);
        }
    }

    public static <T extends OrderItemsScanActivity> void startNextActivity(DeliveryItemsScanActivity activity, OrderProcessingEntity processingEntity, BigDecimal deliveredQuantity) {
        DeliveryItem currentProcessingItem = (DeliveryItem) processingEntity.getCurrentProcessingItem();
        // Rounded half-up to the app's quantity scale. With a scale of 2, 3.455 becomes 3.46 and
        // 3.454 becomes 3.45.
        currentProcessingItem.setDeliveredQuantity(deliveredQuantity.setScale(Utils.getQuantityScale(), RoundingMode.HALF_UP));
        // The processing list is updated before routing, so the next screen sees the new quantity.
        processingEntity.updateProcessingItems(currentProcessingItem);
        // Damage takes priority and leads to image capture. Without damage, remaining items lead
        // back to the item list, and once all are processed the delivery is finalized.
        if (currentProcessingItem.getDamagedQuantity().compareTo(BigDecimal.ZERO) > 0) {
            activity.startImageViewActivity(activity, processingEntity);
        } else if (!processingEntity.areAllItemsProcessed()) {
            activity.startItemsViewActivity(activity, processingEntity);
        } else {
            activity.startNextActivity(activity, processingEntity, OrderType.DELIVERY);
        }
    }
}
