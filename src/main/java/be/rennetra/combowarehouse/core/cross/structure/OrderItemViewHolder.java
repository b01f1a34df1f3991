/*
 * Binds one order item to a row of a RecyclerView list, for picking, shipping, production-step and
 * other items. The constructor looks up every child view once. Layouts that lack some of these
 * views get null fields, so setData checks the optional layouts for null. On each bind, setData
 * writes the common fields, hides the optional layouts, and then lets the concrete item type
 * replace the location and show the missing quantity. Row clicks pass the bound item to the
 * ItemListener.
 */
package be.rennetra.combowarehouse.core.cross.structure;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.adapters.OrderItemsViewAdapter;
import be.rennetra.combowarehouse.model.PickingOrderItem;
import be.rennetra.combowarehouse.model.ProductionOrderStep;
import be.rennetra.combowarehouse.model.ShippingItem;
import be.rennetra.combowarehouse.utilities.Utils;
import lombok.Getter;
import lombok.Setter;

public class OrderItemViewHolder<T extends OrderItem> extends RecyclerView.ViewHolder implements View.OnClickListener {

    @Getter
    @Setter
    protected T item;

    /**
     * When set through the status constructor, this text replaces the item status id for every
     * item bound to this holder.
     */
    protected String status = null;
    protected boolean isSummary = false;
    protected final TextView mItemNumberTv;
    protected final TextView mItemNumber;
    protected final TextView mItemType;
    protected final TextView mItemTypeTv;
    protected final TextView mStatus;
    protected final TextView mProductNameTxt;
    protected final TextView mProductName;
    protected final TextView mProductBarcodeTxt;
    protected final TextView mProductBarcode;
    protected final TextView mQuantityTv;
    protected final TextView mQuantity;
    protected final TextView mQuantityDelivered;
    protected final TextView mPackingUnit;
    protected final TextView mLocation;
    protected final TextView mLocationText;
    protected final LinearLayout productBarcodeLayout;
    protected final LinearLayout mMissingQuantityLayout;
    protected final LinearLayout mQuantityDeliveredLayout;
    protected final LinearLayout mQuantityDamagedLayout;
    protected final LinearLayout mQuantityConsumedLayout;
    protected final TextView mMissingQuantity;
    protected final TextView mQuantityDamaged;
    protected final TextView mQuantityConsumed;
    protected final LinearLayout palletBarcodeLayout;
    protected final TextView mPalletBarcode;
    protected final LinearLayout exceptionLayout;
    protected final TextView orderExceptionTxt;
    protected final TextView orderException;
    protected final LinearLayout instructionLayout;
    protected final TextView mInstructionsTxt;
    protected final TextView mInstructions;

    protected OrderItemsViewAdapter.ItemListener mListener;
    protected Context mContext;

    /**
     * findViewById returns null for an id missing from the inflated layout. setData tolerates that
     * only for mItemType and the optional layouts.
     */
    public OrderItemViewHolder(View view, Context context, OrderItemsViewAdapter.ItemListener listener) {
        super(view);
        view.setOnClickListener(this);
        mContext = context;
        mItemNumberTv = view.findViewById(R.id.itemNumberTv);
        mItemNumber = view.findViewById(R.id.itemNumber);
        mItemType = view.findViewById(R.id.itemType);
        mItemTypeTv = view.findViewById(R.id.itemTypeTv);
        mStatus = view.findViewById(R.id.status);
        mProductNameTxt = view.findViewById(R.id.productNameTxt);
        mProductName = view.findViewById(R.id.productName);
        mProductBarcodeTxt = view.findViewById(R.id.productBarcodeTxt);
        mProductBarcode = view.findViewById(R.id.productBarcode);
        mQuantityTv = view.findViewById(R.id.quantityTv);
        mQuantity = view.findViewById(R.id.quantity);
        mQuantityDelivered = view.findViewById(R.id.quantityDelivered);
        mPackingUnit = view.findViewById(R.id.packingUnit);
        mLocation = view.findViewById(R.id.location);
        mLocationText = view.findViewById(R.id.locationText);
        productBarcodeLayout = view.findViewById(R.id.productBarcodeLyt);
        mMissingQuantityLayout = view.findViewById(R.id.missingQuantityLayout);
        mQuantityDeliveredLayout = view.findViewById(R.id.quantityDeliveredLayout);
        mQuantityDamagedLayout = view.findViewById(R.id.damagedQuantityLayout);
        mQuantityConsumedLayout = view.findViewById(R.id.consumedQuantityLayout);
        mMissingQuantity = view.findViewById(R.id.missingQuanity);
        mQuantityDamaged = view.findViewById(R.id.quantityDamaged);
        mQuantityConsumed = view.findViewById(R.id.quantityConsumed);
        palletBarcodeLayout = view.findViewById(R.id.palletBarcodeLayout);
        mPalletBarcode = view.findViewById(R.id.palletBarcode);
        exceptionLayout = view.findViewById(R.id.exceptionLayout);
        orderExceptionTxt = view.findViewById(R.id.orderExceptionTxt);
        orderException = view.findViewById(R.id.orderException);
        instructionLayout = view.findViewById(R.id.instructionsLayout);
        mInstructionsTxt = view.findViewById(R.id.instructionsTxt);
        mInstructions = view.findViewById(R.id.instructions);
        mListener = listener;

    }

    /**
     * This delegates to the main constructor first, so the views are mapped before the status
     * override is stored.
     */
    public OrderItemViewHolder(View view, Context context, OrderItemsViewAdapter.ItemListener listener, String status) {
        this(view, context, listener);
        this.status = status;
    }

    public OrderItemViewHolder(View view, Context context, OrderItemsViewAdapter.ItemListener listener, boolean isSummary) {
        this(view, context, listener);
        this.isSummary = isSummary;
    }

    /**
     * The item's product and quantity must be non-null, or this method throws.
     */
    public void setData(T item) {
        this.item = item;
        mItemNumber.setText(item.getItemNr());
        if (mItemType != null)
            mItemType.setText(item.getItemType());
        mProductName.setText(Utils.capitalizeWord(item.getProduct().getDescription()));
        // A marquee scrolls only while the view is selected, so setSelected(true) is needed here.
        // The text scrolls at most 5 times.
        mProductName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        mProductName.setSingleLine(true);
        mProductName.setMarqueeRepeatLimit(5);
        mProductName.setSelected(true);

        // The layout is hidden only when the display string equals the literal "NA". For a missing
        // barcode, getProductBarcodeString returns the notAvailable string resource, so the layout
        // hides only when that resource reads "NA".
        if (!item.getProductBarcodeString(mContext).equals("NA")) {
            productBarcodeLayout.setVisibility(View.VISIBLE);
            mProductBarcode.setText(item.getProductBarcodeString(mContext));
        } else {
            productBarcodeLayout.setVisibility(View.GONE);
        }
        // For example, 5.000 shows as "5" and 1.50 as "1.5". stripTrailingZeros turns 100 into
        // 1E+2, and toPlainString brings it back to "100".
        mQuantity.setText(item.getQuantity().stripTrailingZeros().toPlainString());
        mPackingUnit.setText(item.getPackingUnitDescription());
        // The bin location and its label are the default. Picking and shipping items replace them
        // below.
        mLocation.setText(item.getLocationBarcodeString(mContext));
        mLocationText.setText(mContext.getResources().getString(R.string.location));

        // These quantity, pallet, reason and instruction layouts are hidden on every bind, because
        // holders are reused between rows.
        if (mQuantityDeliveredLayout != null) {
            mQuantityDeliveredLayout.setVisibility(View.GONE);
        }
        if (mQuantityDamagedLayout != null) {
            mQuantityDamagedLayout.setVisibility(View.GONE);
        }
        if (mQuantityConsumedLayout != null) {
            mQuantityConsumedLayout.setVisibility(View.GONE);
        }
        if (mMissingQuantityLayout != null) {
            mMissingQuantityLayout.setVisibility(View.GONE);
        }
        if (palletBarcodeLayout != null) {
            palletBarcodeLayout.setVisibility(View.GONE);
        }
        if (exceptionLayout != null) {
            exceptionLayout.setVisibility(View.GONE);
        }
        if (instructionLayout != null) {
            instructionLayout.setVisibility(View.GONE);
        }

        // A started picking item shows its pick location, taken from locationFrom. An in-progress
        // one shows its drop location, taken from locationTo. If both checks held, the drop
        // location would win, because it is set second.
        if(item instanceof PickingOrderItem){
            if (item.getItemStatus().getState().isStarted()) {
                mLocationText.setText(mContext.getResources().getString(R.string.itemPickLocation));
                if(((PickingOrderItem) item).getLocationFrom() != null){
                    mLocation.setText(((PickingOrderItem) item).getLocationFrom().getBinlocation());
                }else{
                    mLocation.setText(mContext.getResources().getString(R.string.notAvailable));
                }
            }
            if (item.getItemStatus().getState().isInProgress()) {
                mLocationText.setText(mContext.getResources().getString(R.string.itemDropLocation));
                if(((PickingOrderItem) item).getLocationTo() != null){
                    mLocation.setText(((PickingOrderItem) item).getLocationTo().getBinlocation());
                }else{
                    mLocation.setText(mContext.getResources().getString(R.string.notAvailable));
                }
                if(mMissingQuantityLayout != null){
                    // The packing unit text was set above, so the missing quantity reads, for
                    // example, "3 Box (BX)". The layout stays hidden when the unconfirmed quantity
                    // is null.
                    String quantity = ((PickingOrderItem) item).getUnconfirmedQuantity();
                    if(quantity != null){
                        mMissingQuantityLayout.setVisibility(View.VISIBLE);
                        mMissingQuantity.setText(quantity + " " + mPackingUnit.getText());
                    }
                }
            }
        }

        // A shipping item shows its location entity's bin location in full, without the
        // 20-character cut, and "not available" when it has no location.
        if(item instanceof ShippingItem ){
            if (((ShippingItem)item).getLocation() != null) {
                mLocation.setText(((ShippingItem)item).getLocation().getBinlocation());
            }  else {
                mLocation.setText(mContext.getResources().getString(R.string.notAvailable));
            }
        }

        if (item instanceof ProductionOrderStep) {
            // nothing extra is shown for production order steps
        }

        // The status override from the constructor takes precedence; otherwise the row shows the
        // item status id.
        mStatus.setText(status == null ? item.getItemStatus().getId() : status);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null)
            mListener.onItemClick(item);
    }
}
