/*
 * Shows the steps of a production order and lets the operator confirm each one, either fully
 * consumed or with a damaged amount and a reason, before every step is pushed into the shared
 * processing entity and the production hand-off runs. The processing entity is created in
 * initializeProcessingEntity, cast to its production type in setValues, and given to the list
 * adapter. The adapter reports row button taps back through onItemButtonClick, and the per-step
 * dialog writes quantity, status and reason straight onto the step object. processNextActivity
 * then copies every step into the entity and starts the next screen with the PRODUCTION order
 * type.
 */
package be.rennetra.combowarehouse.activities.production;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.adapters.ProductionOrderItemsViewAdapter;
import be.rennetra.combowarehouse.core.activities.OrderItemsViewActivity;
import be.rennetra.combowarehouse.entities.processingEntity.ProductionProcessingEntity;
import be.rennetra.combowarehouse.enums.BusinessEntityType;
import be.rennetra.combowarehouse.enums.OrderType;
import be.rennetra.combowarehouse.enums.StatusReference;
import be.rennetra.combowarehouse.model.AndroidOrderParamter;
import be.rennetra.combowarehouse.model.ProductionOrderHeader;
import be.rennetra.combowarehouse.model.ProductionOrderStep;
import be.rennetra.combowarehouse.remote.ServiceRequest;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class ProductionItemsViewActivity extends OrderItemsViewActivity<ProductionOrderHeader, ProductionOrderStep>
        implements ProductionOrderItemsViewAdapter.ProductionStepListener {
    /**
     * The same object as processingEntity, typed as the production entity; it is set in setValues
     * and handed to the adapter in initializeList.
     */
    ProductionProcessingEntity productionProcessingEntity;
    /**
     * Created in initializeList and used by updateItemView and processNextActivity to refresh
     * rows, so it is null before the list is built.
     */
    ProductionOrderItemsViewAdapter productionItemsViewAdapter;

    @Override
    protected void initializeProcessingEntity() {
        // The entity that collects the steps as processNextActivity feeds them in.
        processingEntity = new ProductionProcessingEntity();
    }


    @Override
    protected void getExtras() {
        super.getExtras();
    }

    @Override
    protected void setValues() {
        // The cast comes before super.setValues so the typed reference is already set while the
        // base setup runs.
        productionProcessingEntity = (ProductionProcessingEntity) processingEntity;
        super.setValues();
        // Steps are confirmed with row buttons and the Next button here, so the scan or choose
        // area is hidden.
        scanBarcodeOrChooseList.setVisibility(View.GONE);
        nextButtonLayout.setVisibility(View.VISIBLE);

    }

    @Override
    protected void addListeners() {
        // Passing false keeps the consumed quantity each step already holds instead of forcing it
        // to the requested amount.
        nextActivityBtn.setOnClickListener(v -> processNextActivity(false));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the first step's state is checked; a null or empty list skips the completion
        // dialog.
        if (orderItems != null && !orderItems.isEmpty() && (orderItems.get(0).getItemStatus().getState().isStarted() || orderItems.get(0).getItemStatus().getState().isInProgress())) {
            consumedQuantityDetailsDialog();
        }
    }

    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.productionOrderSteps);
    }

    @Override
    protected Call<List<ProductionOrderHeader>> fetchOrdersUsingServiceRequest(ServiceRequest remoteRequest) {
        return remoteRequest.findProductionOrdersForMe(AndroidOrderParamter.factory());
    }

    @Override
    protected void startOrdersViewAcitvity(List<ProductionOrderHeader> orderHeaders) {
        Intent intent = new Intent(this, ProductionOrdersView.class);
        Bundle bundle = new Bundle();
        // The cast needs the list passed in to be serializable; if it is not, it fails here at
        // runtime.
        bundle.putSerializable(mContext.getResources().getString(R.string.ordersList), (Serializable) orderHeaders);
        intent.putExtras(bundle);
        startActivity(intent);

    }


    @Override
    protected void initializeList() {
        orderItemsRecyclerView.setHasFixedSize(true);
        orderItemsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Without a parent step the screen is in scan mode, as in the base list, so a tapped step
        // is acted on.
        if (parentItem == null) {
            scanItems = true;
        }
        // The adapter is rebuilt each time the list is initialised, with this activity as its step
        // listener.
        productionItemsViewAdapter = null;
        productionItemsViewAdapter = new ProductionOrderItemsViewAdapter(this, null, parentIdAndItemMap, this, false, productionProcessingEntity);
        orderItemsRecyclerView.setAdapter(productionItemsViewAdapter);
    }


    /**
     * Asks once, on opening, whether the whole step list is complete. The dialog cannot be
     * dismissed by tapping outside it, so only Submit or Cancel closes it.
     */
    private void consumedQuantityDetailsDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.order_quantity_entry_dialog, null);
        TextView heading = (TextView) view.findViewById(R.id.heading);
        TextView message = (TextView) view.findViewById(R.id.message);
       ToggleButton deliveryCompleteToggle = (ToggleButton) view.findViewById(R.id.isDeliveryComplete);
        heading.setText(R.string.enterStepPickingDetails);
        message.setText(R.string.confirmStepQuantityPicked);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(view);
        alertDialogBuilder.setCancelable(false).setPositiveButton(getResources().getString(R.string.submitButton),
                (dialog, id) -> showConfirmationDialog(deliveryCompleteToggle.isChecked()));

        alertDialogBuilder.setNegativeButton(R.string.cancelButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel leaves every step as it was.
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * An unchecked toggle does nothing, so Submit with the toggle off has the same effect as
     * Cancel. A checked toggle forces every step to its full quantity and moves on.
     */
    private void showConfirmationDialog(boolean isChecked) {
        if (isChecked){
            processNextActivity(isChecked);
        }
    }

    /**
     * Edits one step. The view argument is that step's row, whose buttons are swapped on Submit.
     * isEnable is true for EDIT, which shows the consumed quantity row and updates it while
     * typing, and false for BLOCKED, which hides that row.
     */
    private void consumedQuantityItemDetailsDialog(View view, ProductionOrderStep item, boolean isEnable) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.order_item_quantity_entry_dialog, null);
        TextView heading = (TextView) dialogView.findViewById(R.id.heading);
        TextView requestedQuantity = (TextView) dialogView.findViewById(R.id.requestedQuantity);
        TextView mConsumedQuantity = (TextView) dialogView.findViewById(R.id.deliveredQuantityEt);
        EditText damagedQuantityEditText = (EditText) dialogView.findViewById(R.id.damagedQuantityEt);
        LinearLayout mReasonLayout = (LinearLayout) dialogView.findViewById(R.id.reason_layout);
        LinearLayout deliveredQuantityLayout = (LinearLayout) dialogView.findViewById(R.id.deliveredQuantityLayout);
        if (isEnable) {
            deliveredQuantityLayout.setVisibility(View.VISIBLE);
        } else {
            deliveredQuantityLayout.setVisibility(View.GONE);
        }
        heading.setText(item.getItemNr() + " " + item.getProduct().getDescription());
        requestedQuantity.setText(item.getQuantity().toString() + " " + item.getPackingUnitDescription());
        mConsumedQuantity.setText(item.getConsumedQuantity().toString());
        if (item.getReason() != null) {
            // When the step already has a reason, the damaged amount is prefilled as requested
            // minus consumed, so 10 requested and 7 consumed shows 3.
            damagedQuantityEditText.setText(item.getQuantity().subtract(item.getConsumedQuantity()).toString());
            mReasonLayout.setVisibility(View.VISIBLE);
        } else {
            mReasonLayout.setVisibility(View.GONE);
        }

        damagedQuantityEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // Cleared text hides the reason row.
                if (charSequence.length() != 0) {
                    BigDecimal damagedQuantity;
                    try {
                        damagedQuantity = new BigDecimal(charSequence.toString());
                    } catch (NumberFormatException e) {
                        // Partial input that does not parse, such as a lone minus sign or point,
                        // keeps the current visibility and consumed preview.
                        return;
                    }

                    // A positive damaged amount shows the reason field while typing. The step is
                    // marked blocked only when Submit is pressed.
                    if (damagedQuantity.compareTo(BigDecimal.ZERO) > 0) {
                        mReasonLayout.setVisibility(View.VISIBLE);
                    } else {
                        mReasonLayout.setVisibility(View.GONE);
                    }
                    if (isEnable) {
                        // This only previews the value; the step itself changes on Submit. With 10
                        // requested and 12 typed, the preview shows 0.
                        mConsumedQuantity.setText(item.getQuantity().subtract(damagedQuantity).max(BigDecimal.ZERO).toString());
                    }
                } else {
                    mReasonLayout.setVisibility(View.GONE);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // The reason is typed as free text here, so the spinner is hidden and the text field is
        // shown.
        RelativeLayout spinnerLayout = (RelativeLayout) dialogView.findViewById(R.id.spinnerLayout);
        spinnerLayout.setVisibility(View.GONE);
        EditText mismatchReasonEditText = (EditText) dialogView.findViewById(R.id.mismatchReasonEt);
        mismatchReasonEditText.setVisibility(View.VISIBLE);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.setCancelable(false).setPositiveButton(getResources().getString(R.string.submitButton),
                (dialog, id) -> {
                    // The row's confirm buttons are swapped for the edit button on every Submit,
                    // even when the damaged field is left empty.
                    LinearLayout deliveryConfirmationBtnsLayout = (LinearLayout) view.findViewById(R.id.deliveryConfirmationBtnsLayout);
                    Button editBtn = (Button) view.findViewById(R.id.editBtn);
                    deliveryConfirmationBtnsLayout.setVisibility(View.GONE);
                    editBtn.setVisibility(View.VISIBLE);
                    // An empty damaged field, or a lone decimal point, leaves the consumed quantity
                    // and reason unchanged.
                    if (damagedQuantityEditText.getText() != null && !damagedQuantityEditText.getText().toString().isEmpty()
                            && !damagedQuantityEditText.getText().toString().equals(".")) {
                        BigDecimal damagedQuantity = new BigDecimal(damagedQuantityEditText.getText().toString());
                        // Consumed is requested minus damaged, so 10 requested and 3 damaged
                        // stores 7; more damaged than requested stores 0.
                        item.setConsumedQuantity(item.getQuantity().subtract(damagedQuantity).max(BigDecimal.ZERO));
                        // A reason and the blocked status are set only while something is damaged.
                        // A zero amount clears any earlier reason and blocked status.
                        if (damagedQuantity.compareTo(BigDecimal.ZERO) > 0) {
                            item.setActionStatus(StatusReference.block);
                            // The reason text is stored exactly as typed, including when it is
                            // empty.
                            item.setReason(mismatchReasonEditText.getText().toString());
                        } else {
                            item.setReason(null);
                            item.setActionStatus(null);
                        }
                    }
                    // Redraws the row so it shows the new quantity and status.
                    updateItemView(item);
                });

        alertDialogBuilder.setNegativeButton(R.string.cancelButton, (dialog, id) -> dialog.cancel());
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    private void updateItemView(ProductionOrderStep item) {
        // The row is found by the step's position in the adapter's list, so the same step object
        // must be in that list.
        productionItemsViewAdapter.notifyItemChanged(productionItemsViewAdapter.getOrderItemsList().indexOf(item));
    }

    @Override
    protected void processArticle(ProductionOrderStep item) {
        // The step's own status screen, with the order header this screen was opened with.
        Intent intent = new Intent(this, ProductionOrderProcess.class);
        // The order header this screen received under "orderHeader" is passed on under the key
        // "productionOrderEntity".
        intent.putExtra("productionOrderEntity", extras.getSerializable("orderHeader"));
        intent.putExtra("currentProcessingStep", item);
        startActivity(intent);
    }

    @Override
    protected void processContainer(ProductionOrderStep item, boolean trySequentialPickingFromLocation) {

    }

    protected void processNextActivity(boolean isComplete) {
        // After the loop the last step stays as the entity's current item.
        for (ProductionOrderStep orderItem : orderItems) {
            if (isComplete){
                // Completion sets consumed equal to requested, so 5 requested stores 5 regardless
                // of any earlier edit.
                orderItem.setConsumedQuantity(orderItem.getQuantity());
            }
            processingEntity.setCurrentProcessingItem(orderItem);
            processingEntity.updateProcessingItems(orderItem);
        }
        if (isComplete) {
            // A full refresh is needed only when every step's quantity was overwritten.
            productionItemsViewAdapter.notifyDataSetChanged();
        }
        startNextActivity(this, processingEntity, OrderType.PRODUCTION);
    }

    /**
     * This activity is reopened for a child level. It carries the child steps, their parent, the
     * current barcode pair and this screen's order header under fixed extra keys.
     */
    protected void startItemsActivity(String headerId, String orderNumber, ArrayList<ProductionOrderStep> orderItems, ProductionOrderStep parentItem) {
        Intent intent = new Intent(mContext, ProductionItemsViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("orderItems", orderItems);
        bundle.putSerializable("parentItem", parentItem);
        bundle.putSerializable("barcodeValuePair", barcodeValuePair);
        // The header is copied from this screen's own extras so the child level can forward it
        // again in processArticle.
        bundle.putSerializable("orderHeader", extras.getSerializable("orderHeader"));
        intent.putExtras(bundle);
        intent.putExtra("headerID", headerId);
        intent.putExtra("orderNumber", orderNumber);
        startActivity(intent);
    }

    @Override
    public void startNextActivity() {
        // This variant starts the hand-off without first copying the steps into the entity, unlike
        // processNextActivity.
        startNextActivity(this, processingEntity, OrderType.PRODUCTION);
    }

    @Override
    protected void callPalletItem(ProductionOrderStep productionOrderStep) {

    }

    @Override
    public void checkStatusAndAct(ProductionOrderStep item) {
        // A step has no item type: every step is processed as an article.
        processArticle(item);
    }

    @Override
    public BusinessEntityType getEntityType() {
        // Marks this screen's data as production orders.
        return BusinessEntityType.ProductionOrder;
    }

    @Override
    public void onItemButtonClick(View view, ProductionOrderStep item, ProductionOrderItemsViewAdapter.ProductionStepButton button) {
        // The view is the tapped step's row, so these lookups find that row's own buttons and
        // quantity text.
        LinearLayout deliveryConfirmationBtnsLayout = (LinearLayout) view.findViewById(R.id.deliveryConfirmationBtnsLayout);
        Button okBtn = (Button) view.findViewById(R.id.okButton);
        Button nokBtn = (Button) view.findViewById(R.id.nokButton);
        Button editBtn = (Button) view.findViewById(R.id.editBtn);
        TextView consumedQuantityTv = (TextView) view.findViewById(R.id.quantityConsumed);
        switch (button) {
            case CONSUMED:
                // Consumed takes the full requested amount and the step is marked complete without
                // opening a dialog.
                item.setConsumedQuantity(item.getQuantity());
                consumedQuantityTv.setText(item.getQuantityWithPackingUnit(item.getConsumedQuantity()));
                item.setActionStatus(StatusReference.complete);
                deliveryConfirmationBtnsLayout.setVisibility(View.GONE);
                editBtn.setVisibility(View.VISIBLE);
                break;
            case BLOCKED:
                // Blocked opens the damaged-quantity dialog with the consumed row hidden.
                consumedQuantityItemDetailsDialog(view, item, false);
                break;
            case EDIT:
                // Edit opens the same dialog with the consumed row shown and updated while typing.
                consumedQuantityItemDetailsDialog(view, item, true);
                break;
        }
    }
}
