/*
 * Handles the quantity check at the end of scanning a shipping item. For an item in progress, a
 * loaded quantity that differs from the item's quantity first asks for a mismatch reason. Other
 * items, and matching quantities, go straight to storing the rounded loaded quantity and opening
 * the next screen as a shipping order. After a reason is given, a shortfall on an in-progress item
 * opens a warning that lets the user ship anyway, cancel, or mark the item as manco.
 */
package be.rennetra.combowarehouse.utilities;

import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.shipping.ShippingItemsScanActivity;
import be.rennetra.combowarehouse.core.activities.OrderItemsScanActivity;
import be.rennetra.combowarehouse.entities.processingEntity.OrderProcessingEntity;
import be.rennetra.combowarehouse.enums.OrderType;
import be.rennetra.combowarehouse.enums.StatusReference;
import be.rennetra.combowarehouse.model.ShippingItem;
import be.rennetra.combowarehouse.utilities.core.OrderProcessingUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ShipProcessingUtil extends OrderProcessingUtil {
    /**
     * The warning's text and buttons depend on the item's state: a started item gets OK and
     * cancel, and an in-progress item gets ship, cancel and manco. The in-progress check runs
     * second, so an item in both states gets that dialog, and an item in neither state shows
     * nothing.
     */
    public static <T extends OrderItemsScanActivity> void showQuantityMismatchDialog(T activity, ShippingItem item) {
        AlertDialog.Builder dialog = null;

        if (item.isStarted()) {
            dialog = ComboDialog.renderWarningDialog(
                    activity,
                    R.string.quantityMismatch,
                    R.string.inStartQuantityMismatchAlert,
                    R.string.okButton,
                    R.string.cancelButton,
                    null,
                    (dialog1, which) -> {
                        activity.startNextActivity();
                    },
                    (dialog12, which) -> {
                        dialog12.cancel();
                    },
                    null
            );
        }

        if (item.isInProgress()) {
            dialog = ComboDialog.renderWarningDialog(
                    activity,
                    R.string.quantityMismatch,
                    R.string.inProgressQuantityMismatchAlert,
                    R.string.shipButton,
                    R.string.cancelButton,
                    R.string.mancoButton,
                    (dialog1, which) -> {
                        activity.startNextActivity();
                    },
                    (dialog12, which) -> {
                        dialog12.cancel();
                    },
                    (dialog13, which) -> {
                        // Manco is recorded as the action status before moving on, while ship
                        // moves on without setting one.
                        item.setActionStatus(StatusReference.manco);
                        activity.startNextActivity();
                    }
            );
        }
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * A blank reason is ignored. Example: a planned 10 and a loaded 8 on an in-progress item
     * compare as -1, so the shortfall warning follows the reason; a loaded 12 goes straight to the
     * activity's no-argument next-screen call.
     */
    private static <T extends OrderItemsScanActivity> void enterShipMismatchReasonDialog(T activity, ShippingItem it, BigDecimal quantity) {
        Integer title = R.string.reasonForMismatch;
        Integer header = R.string.item;
        String name = Utils.capitalizeWord(it.getProduct().getDescription());
        Integer label = R.string.reasonTxt;
        Integer positive = R.string.submitButton;

        ComboDialog.renderInputEditTextDialog(
                activity,
                null,
                title,
                header,
                name,
                label,
                positive,
                R.string.cancelButton,
                activity,
                null,
                (dialog, which) -> {
                    EditText reasonTxt = activity.getEditTextInComboDialog();
                    String reason = reasonTxt.getText().toString();

                    if (reason != null && !reason.trim().isEmpty()) {
                        it.setReasonForMismatch(reason);
                        if (it.isInProgress() && quantity.compareTo(it.getQuantity()) < 0) {
                            showQuantityMismatchDialog(activity, it);
                        } else {
                            activity.startNextActivity();
                        }
                    }
                },
                (dialog, which) -> {
                    dialog.cancel();
                }
        ).show();
    }

    public static <T extends OrderItemsScanActivity> void checkForExceptionsAndProceed(ShippingItemsScanActivity activity, OrderProcessingEntity processingEntity, BigDecimal quantity) {
        ShippingItem processingItem = (ShippingItem) processingEntity.getCurrentProcessingItem();

        if (processingItem.isInProgress()) {
            // compareTo ignores scale, so 5 and 5.00 count as equal and skip the reason dialog.
            if (processingItem.getQuantity().compareTo(quantity) != 0) {
                enterShipMismatchReasonDialog(activity, processingItem, quantity);
            } else {
                startNextActivity(activity, processingEntity, quantity);
            }
        } else {
            startNextActivity(activity, processingEntity, quantity);
        }
    }

    public static <T extends OrderItemsScanActivity> void startNextActivity(ShippingItemsScanActivity activity, OrderProcessingEntity processingEntity, BigDecimal quantity) {
        // Rounds HALF_UP to the app's quantity scale before storing the loaded quantity; for
        // example, 1.2345 at a scale of 3 gives 1.235.
        BigDecimal qtyLoaded = quantity.setScale(Utils.getQuantityScale(), RoundingMode.HALF_UP);
        ((ShippingItem) processingEntity.getCurrentProcessingItem()).setQuantityLoaded(qtyLoaded);
        activity.startNextActivity(activity, processingEntity, OrderType.SHIPPING);
    }
}
