/*
 * Binds a ProductionOrderStep to a row that uses the same button ids as delivery rows: OK and NOK
 * are relabelled finish and block and report CONSUMED and BLOCKED, and the edit button reports
 * EDIT. setData lets the base class fill the common fields, then hides the item-type fields and
 * swaps labels for step-specific ones such as step, material, location and required quantity.
 * Button choice follows the consumed quantity: a summary row hides the confirmation buttons, a
 * step with consumption above zero shows only edit, and an untouched step shows finish and block.
 */
package be.rennetra.combowarehouse.adapters.viewHolders;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.adapters.ProductionOrderItemsViewAdapter;
import be.rennetra.combowarehouse.core.cross.structure.OrderItemViewHolder;
import be.rennetra.combowarehouse.entities.processingEntity.ProductionProcessingEntity;
import be.rennetra.combowarehouse.model.ProductionOrderStep;

import java.math.BigDecimal;

public class ProductionItemViewHolder extends OrderItemViewHolder<ProductionOrderStep> {
    protected ProductionOrderItemsViewAdapter.ProductionStepListener productionStepListener;
    ProductionProcessingEntity productionProcessingEntity;
    protected final LinearLayout mDeliveryConfirmationBtnsLayout;
    protected Button mOkBtn;
    protected Button mNokBtn;
    protected Button mEditBtn;

    public ProductionItemViewHolder(View view, Context context, ProductionOrderItemsViewAdapter.ProductionStepListener productionStepListener, boolean isSummary , ProductionProcessingEntity productionProcessingEntity ) {
        super(view,context,productionStepListener,isSummary);
        this.productionProcessingEntity= productionProcessingEntity;
        mDeliveryConfirmationBtnsLayout = view.findViewById(R.id.deliveryConfirmationBtnsLayout);
        mOkBtn = view.findViewById(R.id.okButton);
        mNokBtn = view.findViewById(R.id.nokButton);
        mEditBtn = view.findViewById(R.id.editBtn);
        // The edit button sits beside the delivery lot button in a row that is hidden by default:
        // show the row without the lot button, and the edit button only where set visible below.
        ((View) mEditBtn.getParent()).setVisibility(View.VISIBLE);
        view.findViewById(R.id.lotBtn).setVisibility(View.GONE);
        // Edit starts hidden; setData makes it visible only for a step that already has
        // consumption.
        mEditBtn.setVisibility(View.GONE);
        mOkBtn.setText(R.string.finish);
        mNokBtn.setText(R.string.block);
        // Summary rows get no click listeners; each lambda reads the holder's item when pressed,
        // so it reports the step bound last.
        if (!isSummary){
            mOkBtn.setOnClickListener(clickView -> productionStepListener.onItemButtonClick(view,item, ProductionOrderItemsViewAdapter.ProductionStepButton.CONSUMED));
            mNokBtn.setOnClickListener(clickView -> productionStepListener.onItemButtonClick(view,item, ProductionOrderItemsViewAdapter.ProductionStepButton.BLOCKED));
            mEditBtn.setOnClickListener(clickView -> productionStepListener.onItemButtonClick(view,item, ProductionOrderItemsViewAdapter.ProductionStepButton.EDIT));
        }
    }

    @Override
    public void setData(ProductionOrderStep item) {
        super.setData(item);
        // On the summary page the status comes from getStatusOnSummaryPage instead of the base
        // status; where that gives none, the base status stays.
        if (isSummary && item.getStatusOnSummaryPage() != null) {
            status = item.getStatusOnSummaryPage().getId();
            mStatus.setText(status);
        }
        // Steps have no item type, so both the label and the value are hidden.
        mItemTypeTv.setVisibility(View.GONE);
        mItemType.setVisibility(View.GONE);
        // The step number takes the place of the item number, shown through its toString.
        mItemNumber.setText(item.getProductionStep().toString());
        mItemNumberTv.setText(mContext.getString(R.string.step));
        mProductNameTxt .setText(mContext.getString(R.string.stepMaterial));
        mProductBarcodeTxt.setText(mContext.getString(R.string.materialBarcode));
        mLocationText.setText(mContext.getString(R.string.stepLocation));
        mQuantityTv.setText(mContext.getString(R.string.requiredQuantityLabel));
        mQuantityConsumedLayout.setVisibility(View.VISIBLE);
        // Consumed quantity must be non-null; 3.50 with unit "kg" reads "3.5 kg".
        mQuantityConsumed.setText(item.getConsumedQuantity().stripTrailingZeros().toPlainString() + " " + item.getPackingUnitDescription());

        // The exception section is reused for the step reason and relabelled accordingly; a null
        // reason leaves it as the base set it.
        if (item.getReason() != null) {
            exceptionLayout.setVisibility(View.VISIBLE);
            orderExceptionTxt.setText(mContext.getResources().getString(R.string.stepReason));
            orderException.setText(item.getReason());
        }
        // Instructions appear only when present.
        if (item.getInstructions() != null) {
            instructionLayout.setVisibility(View.VISIBLE);
            mInstructionsTxt.setText(mContext.getString(R.string.stepInstructions));
            mInstructions.setText(item.getInstructions());
        }
        if (isSummary) {
            mDeliveryConfirmationBtnsLayout.setVisibility(View.GONE);
        } else if (item.getConsumedQuantity().compareTo(BigDecimal.ZERO) > 0) {
            mEditBtn.setVisibility(View.VISIBLE);
            mDeliveryConfirmationBtnsLayout.setVisibility(View.GONE);
        }
        else{
            mEditBtn.setVisibility(View.GONE);
            mDeliveryConfirmationBtnsLayout.setVisibility(View.VISIBLE);
        }
    }
}
