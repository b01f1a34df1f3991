/*
 * Binds a PickingOrderItem to a picking list row. The base class fills the common fields; only
 * when the row is in summary mode and the pick processing entity has multi-product flow enabled
 * does this holder show the confirmed-quantity row and replace quantity, status, location,
 * mismatch reason and pallet barcodes with the item's summary-page values. In every other case the
 * base binding stands unchanged.
 */
package be.rennetra.combowarehouse.adapters.viewHolders;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.adapters.OrderItemsViewAdapter;
import be.rennetra.combowarehouse.core.cross.structure.OrderItemViewHolder;
import be.rennetra.combowarehouse.entities.processingEntity.PickProcessingEntity;
import be.rennetra.combowarehouse.model.PickingOrderItem;

public class PickingItemViewHolder extends OrderItemViewHolder<PickingOrderItem> {
    PickProcessingEntity pickProcessingEntity;
    /**
     * Hidden unless setData takes the multi-product summary branch.
     */
    protected final LinearLayout mConfirmedQuantityLayout;
    protected TextView mConfirmedQuantityTxt;
    protected TextView mConfirmedQuantity;
    protected TextView mConfirmedQuantityUnits;

    public PickingItemViewHolder(View view, Context context, OrderItemsViewAdapter.ItemListener itemListener, boolean isSummary ,PickProcessingEntity pickProcessingEntity ) {
        super(view,context,itemListener,isSummary);
        this.pickProcessingEntity = pickProcessingEntity;
        mConfirmedQuantityLayout = view.findViewById(R.id.confirmedQuantityLayout);
        mConfirmedQuantityTxt = view.findViewById(R.id.confirmedQuantityTxt);
        mConfirmedQuantity = view.findViewById(R.id.confirmedQuantity);
        mConfirmedQuantityUnits = view.findViewById(R.id.confirmedQuantityUnits);
    }

    @Override
    public void setData(PickingOrderItem item) {
        super.setData(item);
        // The && short-circuits, so pickProcessingEntity is only dereferenced in summary mode and
        // must be non-null there.
        if (isSummary && pickProcessingEntity.isMultiProductFlowEnabled()) {
            mConfirmedQuantityLayout.setVisibility(View.VISIBLE);
            // Quantity shows the amount still to be scanned, formatted without trailing zeros,
            // e.g. 4.000 as "4".
            mQuantity.setText(item.getQuantityToBeScanned().stripTrailingZeros().toPlainString());
            mConfirmedQuantityTxt.setText(item.getConfirmedQuantityText(mContext));
            mConfirmedQuantity.setText(item.getConfirmedQuantityOnSummaryPage(mContext));
            mConfirmedQuantityUnits.setText(item.getPackingUnitDescription());
            mStatus.setText(item.getStatusOnSummaryPage().getId());
            mLocation.setText(item.getLocationOnSummaryPage());
            if (item.getReasonForMismatch() != null) {
                exceptionLayout.setVisibility(View.VISIBLE);
                // Unlike the delivery row, the mismatch label is hidden and only the reason text
                // is shown.
                orderExceptionTxt.setVisibility(View.GONE);
                orderException.setText(item.getReasonForMismatch());
            }
            // Only a non-null containers value makes the barcode section and its text visible.
            if (item.getContainersOnSummaryPage() != null) {
                palletBarcodeLayout.setVisibility(View.VISIBLE);
                mPalletBarcode.setVisibility(View.VISIBLE);
                mPalletBarcode.setText(item.getContainersOnSummaryPage());
            }
        }
    }
}
