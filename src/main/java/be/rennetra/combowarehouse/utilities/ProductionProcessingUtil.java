/*
 * Drives the end of a production scan, either for a step whose material is being consumed or for a
 * header product being produced. It picks the next status for the summary page and runs the
 * dialogs that lead to the next screen. Each dialog method takes both a step activity and a header
 * activity: it works on the step side when the step activity is non-null and otherwise falls back
 * to the header side. The incomplete-consumption dialog stores the chosen action on the current
 * step or header as the spinner moves. The quantity path scales the entered amount, writes it to
 * the step or header, and hands the entity to the activity's own next-screen call with the
 * production order type.
 */
package be.rennetra.combowarehouse.utilities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.production.ProductionHeaderProductScanActivity;
import be.rennetra.combowarehouse.activities.production.ProductionItemsScanActivity;
import be.rennetra.combowarehouse.core.activities.OrderItemsScanActivity;
import be.rennetra.combowarehouse.core.activities.PalletItemsScanActivity;
import be.rennetra.combowarehouse.entities.StatusEntity;
import be.rennetra.combowarehouse.entities.StatusUtil;
import be.rennetra.combowarehouse.entities.processingEntity.OrderProcessingEntity;
import be.rennetra.combowarehouse.enums.OrderType;
import be.rennetra.combowarehouse.enums.StatusReference;
import be.rennetra.combowarehouse.model.ProductionOrderHeader;
import be.rennetra.combowarehouse.model.ProductionOrderStep;
import be.rennetra.combowarehouse.utilities.core.OrderProcessingUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class ProductionProcessingUtil extends OrderProcessingUtil {

    /**
     * Picks the summary status from the current status's allowed successors. An explicit reference
     * wins: started, block and manco take the first successor that is in progress, blocked or
     * incomplete. Complete jumps to the final status from initial, generated or started, or to a
     * final successor from in progress. Without a reference the quantities decide, and any case
     * not covered returns null.
     */
    public static StatusEntity getStatusOnSummaryPage(StatusUtil statusUtil, final StatusEntity currentStatusEntity, StatusReference reference, final BigDecimal expected, final BigDecimal actual) {
        List<StatusEntity> statusEntities = currentStatusEntity.getAllowedNext();

        if (reference != null) {
            switch (reference) {
                case started:
                    // findFirst().get() throws NoSuchElementException when no allowed successor
                    // has the wanted state, so the status graph must offer one for every reference
                    // used.
                    return statusEntities.stream().filter(st -> st.getState().isInProgress()).findFirst().get();
                case block:
                    return statusEntities.stream().filter(st -> st.getState().isBlocked()).findFirst().get();
                case manco:
                    return statusEntities.stream().filter(st -> st.getState().isIncomplete()).findFirst().get();
                case complete:
                    if (currentStatusEntity.getState().isInitial() || currentStatusEntity.getState().isGenerated() || currentStatusEntity.getState().isStarted()){
                        return statusUtil.getFinalStatus();
                    }else if (currentStatusEntity.getState().isInProgress()) {
                        return statusEntities.stream().filter(st -> st.getState().isFinalState()).findFirst().get();
                    }
                    // A complete reference from any other state leaves the switch and ends at the
                    // null return below.
                    break;
            }
        } else {
            if (currentStatusEntity.getState().isStarted() || currentStatusEntity.getState().isExpected()) {
                // Example: expected 10 and actual 7 compare as 1, so the status moves to an
                // in-progress successor; actual 10 or 12 compares as 0 or -1 and gives the final
                // status.
                if (expected.compareTo(actual) > 0) {
                    return statusEntities.stream().filter(st -> st.getState().isInProgress()).findFirst().get();
                } else if (expected.compareTo(actual) <= 0) {
                    return statusUtil.getFinalStatus();
                }
            }
            if (currentStatusEntity.getState().isInProgress()) {
                if (expected.compareTo(actual) > 0) {
                    // A partial quantity while already in progress keeps the current status
                    // unchanged.
                    return currentStatusEntity;
                } else if (expected.compareTo(actual) <= 0) {
                    return statusEntities.stream().filter(st -> st.getState().isFinalState()).findFirst().get();
                }
            }
        }
        return null;
    }

    /**
     * Shows a spinner dialog offering proceed, blocked or finish for a consumption short of plan.
     * The OK handler reads back the action that the selection listener stored, so nothing is
     * decided until an entry has been selected. Cancel clears the step's reason, or the header's
     * note when there is no step activity, before closing.
     */
    public static <T extends  OrderItemsScanActivity> void showIncompleteConsumptionDialog(ProductionItemsScanActivity mActivity, ProductionHeaderProductScanActivity headerActivity, BigDecimal quantity) {
        // Either activity can host the dialog; the step activity is preferred when both are given.
        PalletItemsScanActivity<ProductionOrderHeader, ProductionOrderStep> scanActivity = mActivity != null ? mActivity : headerActivity;
        List<String> values = new ArrayList<>();
        values.add(scanActivity.getString(R.string.proceed));
        values.add(scanActivity.getString(R.string.blocked));
        values.add(scanActivity.getString(R.string.finish));
        ComboDialog.renderItemSelectionDialog(
                scanActivity,
                null,
                R.string.mancoProductionStep,
                R.string.inMancoProductionStepAlert,
                values,
                R.string.okButton,
                R.string.cancelButton,
                null,
                (dialog, which) -> {
                    StatusReference actionReference;
                    if (mActivity != null) {
                        actionReference = mActivity.getCurrentProcessingItem().getActionStatus();
                    } else {
                        actionReference = headerActivity.getCurrentProcessingHeader().getActionStatus();
                    }
                // With no action stored yet, a toast asks for one and the dialog is not cancelled.
                if (actionReference == null) {
                    Toast.makeText(scanActivity, R.string.please_select_action,
                            Toast.LENGTH_LONG).show();
                } else {
                    dialog.cancel();
                    // Finish requires a written reason before moving on, while proceed and blocked
                    // go straight to the host's next screen.
                    if (actionReference.equals(StatusReference.complete)) {
                        enterQuantityMismatchReasonDialog(mActivity, headerActivity, quantity);
                    } else {
                        scanActivity.startNextActivity();
                    }
                }
                },
                (dialog, which) -> {
                    if (mActivity != null) {
                        mActivity.getCurrentProcessingItem().setReason(null);
                    }else{
                        headerActivity.getCurrentProcessingHeader().setNote(null);
                    }
                    dialog.cancel();
                },
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        StatusReference statusReference = null;
                        // The labels are matched against the same string resources that filled the
                        // list, so any other text leaves the action null.
                        String selectedItem = (String)parent.getItemAtPosition(pos);

                       if(selectedItem.equals(scanActivity.getString(R.string.proceed))) {
                            statusReference = StatusReference.started;
                        }
                        if(selectedItem.equals(scanActivity.getString(R.string.blocked))) {
                            statusReference = StatusReference.block;
                        }
                        if(selectedItem.equals(scanActivity.getString(R.string.finish))) {
                            statusReference = StatusReference.complete;
                        }
                        if (mActivity != null) {
                            mActivity.getCurrentProcessingItem().setActionStatus(statusReference);
                        }else{
                            headerActivity.getCurrentProcessingHeader().setActionStatus(statusReference);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                }
        ).show();
    }

    /**
     * Asks for a reason for the quantity mismatch, titled with the capitalised product
     * description. A blank or whitespace-only entry is ignored. A non-blank one is stored as the
     * step's reason or the header's note, and then the host activity's next screen starts.
     */
    private static void enterQuantityMismatchReasonDialog(ProductionItemsScanActivity activity, ProductionHeaderProductScanActivity headerActivity, BigDecimal quantity) {

        Integer title = R.string.reasonForMismatch;
        Integer header = R.string.stepMaterial;
        String name = activity!= null ? Utils.capitalizeWord(activity.getCurrentProcessingItem().getProduct().getDescription()) : null;
        // When both activities are non-null, the header description wins for the title, while the
        // host and the stored reason still favour the step activity.
        name = headerActivity != null ? Utils.capitalizeWord(headerActivity.getCurrentProcessingHeader().getProduct().getDescription()) : name;
        Integer label = R.string.reasonTxt;
        Integer positive = R.string.submitButton;
        PalletItemsScanActivity<ProductionOrderHeader, ProductionOrderStep> scanActivity = activity != null ? activity : headerActivity;

        ComboDialog.renderInputEditTextDialog(
                scanActivity ,
                null,
                title,
                header,
                name,
                label,
                positive,
                R.string.cancelButton,
                scanActivity,
                null,
                (dialog, which) -> {
                    EditText reasonTxt = scanActivity.getEditTextInComboDialog();
                    String reason = reasonTxt.getText().toString();
                    BigDecimal qtyLoaded = BigDecimal.ZERO;

                    BigDecimal expectedQty;
                    if (reason != null && !reason.trim().isEmpty()) {
                        if (activity != null) {
                            activity.getCurrentProcessingItem().setReason(reason);
                            expectedQty = activity.getCurrentProcessingItem().getQuantity();
                        }else if (headerActivity != null) {
                            headerActivity.getCurrentProcessingHeader().setNote(reason);
                            expectedQty = headerActivity.getCurrentProcessingHeader().getRequestedQuantity();
                        }
                        scanActivity.startNextActivity();
                    }
                },
                (dialog, which) -> {
                    dialog.cancel();
                }
        ).show();
    }

    /**
     * Rounds the quantity HALF_UP to the app's quantity scale; for example, 2.3456 at a scale of 3
     * becomes 2.346. The rounded value is stored as the step's consumed quantity or, with no
     * current step, the header's produced quantity. The entity then goes to the activity's
     * three-argument next-screen call, tagged as a production order.
     */
    public static <T extends OrderItemsScanActivity> void startNextActivity(ProductionItemsScanActivity activity, ProductionHeaderProductScanActivity headerActivity, OrderProcessingEntity processingEntity, BigDecimal quantity) {
        BigDecimal qtyProduced = quantity.setScale(Utils.getQuantityScale(), RoundingMode.HALF_UP);
        ProductionOrderStep processingItem = (ProductionOrderStep) processingEntity.getCurrentProcessingItem();
        ProductionOrderHeader processingHeader = (ProductionOrderHeader) processingEntity.getCurrentProcessingHeader();

        // The step takes precedence over the header when the entity holds both.
        if (processingItem != null) {
            processingItem.setConsumedQuantity(qtyProduced);
        } else if (processingHeader != null) {
            processingHeader.setProducedQuantity(qtyProduced);
        }

        if (activity != null){
            activity.startNextActivity(activity, processingEntity, OrderType.PRODUCTION);
        }else if(headerActivity != null){
            headerActivity.startNextActivity(headerActivity, processingEntity, OrderType.PRODUCTION);
        }
    }

    /**
     * Resets the pending choice on the current step or header, then forwards to startNextActivity
     * with only one non-null activity, trying the step activity first.
     */
    public static <T extends OrderItemsScanActivity> void checkForExceptionsAndProceed(ProductionItemsScanActivity activity, ProductionHeaderProductScanActivity headerActivity, OrderProcessingEntity processingEntity, BigDecimal quantity) {
        ProductionOrderStep processingItem = (ProductionOrderStep) processingEntity.getCurrentProcessingItem();
        ProductionOrderHeader processingHeader = (ProductionOrderHeader) processingEntity.getCurrentProcessingHeader();
        boolean isInProgress;
        BigDecimal expectedQty = BigDecimal.ZERO;

        if (processingItem != null) {
            isInProgress = processingItem.isInProgress();
            expectedQty = processingItem.getRequiredQuantity();
            // Clearing the action here keeps an earlier dialog's choice from carrying into a later
            // one.
            processingItem.setActionStatus(null);
        } else if (processingHeader != null) {
            isInProgress = processingHeader.getHeaderStatus().getState().isInProgress();
            expectedQty = processingHeader.getRequestedQuantity();
            processingHeader.setNote(null);
        }

        if (activity != null) {
            startNextActivity(activity, null, processingEntity, quantity);
        } else if(headerActivity != null){
            startNextActivity(null, headerActivity, processingEntity, quantity);
        }
    }
}
