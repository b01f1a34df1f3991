/*
 * Binds a DeliveryItem to a delivery list row, adding delivered and damaged quantities, pallet
 * barcode, mismatch reason and the OK, NOK, edit and lot buttons to the shared order-item holder.
 * The constructor looks up the views once and, outside summary mode, wires each button to the
 * listener with its button kind. The click lambdas read the holder's item field when pressed, so
 * they report whatever item setData bound last. setData lets the base class fill the common fields
 * first, then chooses the visible button row from the item's entry flags.
 */
package be.rennetra.combowarehouse.adapters.viewHolders;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.adapters.DeliveryItemsViewAdapter;
import be.rennetra.combowarehouse.core.cross.structure.OrderItemViewHolder;
import be.rennetra.combowarehouse.entities.processingEntity.DeliveryProcessingEntity;
import be.rennetra.combowarehouse.model.DeliveryItem;

import java.math.BigDecimal;

public class DeliveryItemViewHolder extends OrderItemViewHolder<DeliveryItem> {

    protected DeliveryItemsViewAdapter.DeliveryItemListener deliveryItemListener;
    DeliveryProcessingEntity deliveryProcessingEntity;
    protected final LinearLayout mDeliveryConfirmationBtnsLayout;
    protected final LinearLayout mEditAndLotBtnLayout;
    protected Button mOkBtn;
    protected Button mNokBtn;
    protected Button mEditBtn;
    protected Button mLotBtn;
    /**
     * Captured before any colour change so setData can restore the original colours when a reused
     * holder gets an item with no lot info.
     */
    private final ColorStateList mLotBtnDefaultColors;

    public DeliveryItemViewHolder(View view, Context context, DeliveryItemsViewAdapter.DeliveryItemListener deliveryItemListener, boolean isSummary , DeliveryProcessingEntity deliveryProcessingEntity ) {
        super(view,context,deliveryItemListener,isSummary);
        this.deliveryProcessingEntity = deliveryProcessingEntity;
        mDeliveryConfirmationBtnsLayout = view.findViewById(R.id.deliveryConfirmationBtnsLayout);
        mEditAndLotBtnLayout = view.findViewById(R.id.editAndLotBtnLayout);
        mOkBtn = view.findViewById(R.id.okButton);
        mNokBtn = view.findViewById(R.id.nokButton);
        mEditBtn = view.findViewById(R.id.editBtn);
        mLotBtn = view.findViewById(R.id.lotBtn);
        mLotBtnDefaultColors = mLotBtn.getTextColors();
        // In summary mode no listeners are attached, so the buttons do nothing when pressed.
        if (!isSummary){
            mOkBtn.setOnClickListener(clickView -> deliveryItemListener.onItemButtonClick(view,item, DeliveryItemsViewAdapter.DeliveryItemButton.OK));
            mNokBtn.setOnClickListener(clickView -> deliveryItemListener.onItemButtonClick(view,item, DeliveryItemsViewAdapter.DeliveryItemButton.NOK));
            mEditBtn.setOnClickListener(clickView -> deliveryItemListener.onItemButtonClick(view,item, DeliveryItemsViewAdapter.DeliveryItemButton.EDIT));
            mLotBtn.setOnClickListener(clickView -> deliveryItemListener.onItemButtonClick(view,item, DeliveryItemsViewAdapter.DeliveryItemButton.LOT));
        }
    }

    @Override
    public void setData(DeliveryItem item) {
        super.setData(item);
        // Skipped when the row layout has no delivered-quantity section.
        if (mQuantityDeliveredLayout != null){
            mQuantityDeliveredLayout.setVisibility(View.VISIBLE);
            // stripTrailingZeros plus toPlainString avoids both trailing zeros and exponent form:
            // 10.00 strips to 1E+1 and prints as "10", so the row reads "10 " followed by the
            // unit.
            mQuantityDelivered.setText(item.getDeliveredQuantity().stripTrailingZeros().toPlainString()+" "+item.getPackingUnitDescription());
        }
        if (isSummary) {
            // The summary shows the status the item moves to next, falling back to its current
            // status when no next status is set.
            status = item.getNextStatus() != null ? item.getNextStatus().getId() : item.getItemStatus().getId();
            mStatus.setText(status);
        }
        if (item.getContainer() != null) {
            palletBarcodeLayout.setVisibility(View.VISIBLE);
            mPalletBarcode.setText(item.getContainer().getContainerBarCode());
        }
        if (item.getReasonForMismatch() != null) {
            exceptionLayout.setVisibility(View.VISIBLE);
            orderExceptionTxt.setText(mContext.getResources().getString(R.string.reasonForMismatch));
            orderException.setText(item.getReasonForMismatch());
        }
        // Damaged quantity must be non-null; only a value above zero, such as 2, shows the damaged
        // row, while 0 leaves it untouched.
        if (item.getDamagedQuantity().compareTo(BigDecimal.ZERO) > 0){
            mQuantityDamagedLayout.setVisibility(View.VISIBLE);
            mQuantityDamaged.setText(item.getDamagedQuantity().stripTrailingZeros().toPlainString() + " " + item.getPackingUnitDescription());
        }
        // Summary hides the confirmation buttons; an item with neither quantity nor lot info
        // entered shows OK and NOK only; once either is entered, the edit and lot row replaces
        // them.
        if (isSummary) {
            mDeliveryConfirmationBtnsLayout.setVisibility(View.GONE);
        } else if (!item.isQtyInfoEntered() && !item.isLotInfoEntered()) {
            mDeliveryConfirmationBtnsLayout.setVisibility(View.VISIBLE);
            mEditAndLotBtnLayout.setVisibility(View.GONE);
        } else {
            mDeliveryConfirmationBtnsLayout.setVisibility(View.GONE);
            mEditAndLotBtnLayout.setVisibility(View.VISIBLE);
            // The lot button appears only for lot-relevant items: red when lot info is entered but
            // the count is invalid, green when entered and valid, original colours when not
            // entered.
            if (item.isLotRelevant()) {
                mLotBtn.setVisibility(View.VISIBLE);
                if (item.isLotInfoEntered()) {
                    if (item.isInvalidLotCount()) {
                        mLotBtn.setTextColor(ContextCompat.getColor(mContext, R.color.FireBrick));
                    } else {
                        mLotBtn.setTextColor(ContextCompat.getColor(mContext, R.color.Green));
                    }
                } else {
                    mLotBtn.setTextColor(mLotBtnDefaultColors);
                }
            } else mLotBtn.setVisibility(View.GONE);
        }
    }
}
