/*
 * Shows one order item as a row in a RecyclerView and builds a nested list beneath it. setData
 * fills the labels from the item: number, type, status, container type, a shortened container
 * barcode, and a location that depends on whether the item is a PickingOrderItem or a ShippingItem
 * and on its state. It then calls initializeList, which attaches a fresh OrderItemsViewAdapter for
 * the same item. The map of item ids to item lists is passed in at construction and read both by
 * setData and by the nested adapter. A tap anywhere on the row hands the bound item to the
 * listener.
 */
package be.rennetra.combowarehouse.core.cross.structure;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.adapters.OrderItemsViewAdapter;
import be.rennetra.combowarehouse.model.PickingOrderItem;
import be.rennetra.combowarehouse.model.ShippingItem;

import java.util.HashMap;
import java.util.List;

public class ContainerViewHolder<T extends OrderItem> extends RecyclerView.ViewHolder
        implements View.OnClickListener {

    /**
     * Looked up once in the constructor, so each later bind only sets text. Every id must exist in
     * the row layout; otherwise the field is null and setData fails on it.
     */
    private final TextView mItemNumber;
    private final TextView mItemType;
    private final TextView mStatus;
    private final TextView mPallet;
    private final TextView mPalletBarcode;
    private final TextView mLocationText;
    private final TextView mLocation;
    private final TextView mLocationBarcode;
    private final TextView mProductName;
    private final TextView mProductBarcode;
    private final TextView mQuantity;
    private final TextView mPackingUnit;
    private final ImageView mIsLocationVerified;
    private Context mContext;
    private OrderItemsViewAdapter.ItemListener mListener;
    /**
     * The item bound last, written by setData or setItem and read by onClick and initializeList.
     */
    private T item;

    public T getItem() {
        return item;
    }

    public void setItem(T item) {
        this.item = item;
    }

    RecyclerView orderItemsRecyclerView;
    /**
     * Keyed by item id. For a ShippingItem its first entry supplies the location, and a list of
     * exactly one entry makes the nested list wrap its height.
     */
    private final HashMap<String, List<T>> mParentIdAndItemMap;
    /**
     * initializeList runs on every rebind, and this flag makes sure only one touch listener is
     * ever added to the nested list.
     */
    private boolean mTouchListenerAdded;

    public ContainerViewHolder(View itemView, Context context, OrderItemsViewAdapter.ItemListener listener, T item, HashMap<String, List<T>> mParentIdAndItemMap) {
        super(itemView);

        // The holder is the click listener for the whole row view.
        itemView.setOnClickListener(this);

        mItemNumber = itemView.findViewById(R.id.itemNumber);
        mItemType = itemView.findViewById(R.id.itemType);
        mStatus = itemView.findViewById(R.id.status);
        mPallet = itemView.findViewById(R.id.pallet);
        mPalletBarcode = itemView.findViewById(R.id.palletBarcode);
        mLocationText = itemView.findViewById(R.id.locationText);
        mLocation = itemView.findViewById(R.id.location);
        mLocationBarcode = itemView.findViewById(R.id.locationBarcodeId);
        mProductName = itemView.findViewById(R.id.productName);
        mProductBarcode = itemView.findViewById(R.id.productBarcode);
        mQuantity = itemView.findViewById(R.id.picQuantity);
        mPackingUnit = itemView.findViewById(R.id.packingUnit);
        mIsLocationVerified = itemView.findViewById(R.id.verifiedLocation);

        mContext = context;
        mListener = listener;
        this.mParentIdAndItemMap = mParentIdAndItemMap;

        orderItemsRecyclerView = itemView.findViewById(R.id.itemsRecyclerView);
    }

    public void setData(T item) {
        this.item = item;
        mItemNumber.setText(item.getItemNr());
        mItemType.setText(item.getItemType());
        mStatus.setText(item.getItemStatus().getId());

        if (item.getContainerType() != null) {
            // For example, description "Euro" and id "EP" give "Euro(EP)".
            String pallet = item.getContainerType().getDescription() + "(" + item.getContainerType().getId() + ")";
            mPallet.setText(pallet);
        } else {
            mPallet.setText("");
        }

        if (item.getContainer() != null && item.getContainer().getContainerBarCode() != null) {
            String palletBarcode = item.getContainer().getContainerBarCode();
            // Long barcodes are shortened to their last 14 characters
            if (palletBarcode.length() <= 14) {
                mPalletBarcode.setText(palletBarcode);
            } else {
                // A barcode of 18 characters gives substring(4), which is an ellipsis followed by
                // characters 4 to 17. A barcode of exactly 14 characters is shown whole.
                String palletBarcodeShort = "…" + palletBarcode.substring(palletBarcode.length() - 14);
                mPalletBarcode.setText(palletBarcodeShort);
            }
        } else {
            // Used when there is no container or the container has no barcode.
            mPalletBarcode.setText(mContext.getResources().getString(R.string.notAvailable));
        }

        if (item instanceof PickingOrderItem) {
            // Recycled holders keep old text, so all three fields are reset first. If the item is
            // neither started nor in progress, they keep these defaults.
            mLocationText.setText(mContext.getResources().getString(R.string.location));
            mLocation.setText("");
            mLocationBarcode.setText("");
            if (item.isStarted()) {
                mLocationText.setText(mContext.getResources().getString(R.string.itemPickLocation));
                PickingOrderItem pickingOrderItem = (PickingOrderItem) item;
                if (pickingOrderItem.getLocationFrom() != null) {
                    mLocation.setText(pickingOrderItem.getLocationFrom().getBinlocation());
                    mLocationBarcode.setText(pickingOrderItem.getLocationFrom().getBarcode());
                } else {
                    mLocation.setText(mContext.getResources().getString(R.string.notAvailable));
                }
            }

            // This check runs after the started check, so an item that reports both states ends up
            // showing its drop (to) location.
            if (item.isInProgress()) {
                mLocationText.setText(mContext.getResources().getString(R.string.itemDropLocation));
                PickingOrderItem pickingOrderItem = (PickingOrderItem) item;

                if (pickingOrderItem.getLocationTo() != null) {
                    mLocation.setText(pickingOrderItem.getLocationTo().getBinlocation());
                    mLocationBarcode.setText(pickingOrderItem.getLocationTo().getBarcode());
                } else {
                    mLocation.setText(mContext.getResources().getString(R.string.notAvailable));
                    mLocationBarcode.setText("");
                }
            }
        }

        if (item instanceof ShippingItem) {
            mLocationText.setText(mContext.getResources().getString(R.string.shipItemsLocation));
            // The check mark is cleared so that a recycled row does not keep it. It is set again
            // only when a location is found.
            mIsLocationVerified.setImageDrawable(null);
            mLocationBarcode.setText("");

            OrderItem pickingOrderItem = null;
            if (mParentIdAndItemMap.get(item.getItemId()) != null) {
                // The list under the key must not be empty, because get(0) would throw. If the key
                // is missing, the location falls back to notAvailable below.
                pickingOrderItem = mParentIdAndItemMap.get(item.getItemId()).get(0);
            }
            if (pickingOrderItem != null) {
                // Map entries read for shipping items must be ShippingItem instances, or this cast
                // throws ClassCastException.
                ShippingItem shippingItem = (ShippingItem) pickingOrderItem;
                if (shippingItem.getLocation() != null) {
                    mLocation.setText(shippingItem.getLocation().getBinlocation());
                    mLocationBarcode.setText(shippingItem.getLocation().getBarcode());
                    mIsLocationVerified.setImageResource(R.drawable.check_circle);
                } else {
                    mLocation.setText(mContext.getResources().getString(R.string.notAvailable));
                }
            } else {
                mLocation.setText(mContext.getResources().getString(R.string.notAvailable));
            }
        }

        // Runs after this.item is assigned, so the nested adapter gets the newly bound item.
        initializeList();
    }

    @Override
    public void onClick(View v) {
        // With no listener the tap is ignored.
        if (mListener != null)
            mListener.onItemClick(item);
    }

    private void initializeList() {
        orderItemsRecyclerView.setVisibility(View.VISIBLE);
        orderItemsRecyclerView.setHasFixedSize(true);
        orderItemsRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        orderItemsRecyclerView.setNestedScrollingEnabled(false);
        // A new adapter and layout manager are created on every bind, so nothing from the
        // previously bound item is carried over.
        OrderItemsViewAdapter orderItemsViewAdapter = new OrderItemsViewAdapter<>(mContext, item, mParentIdAndItemMap, false, null);
        orderItemsRecyclerView.setAdapter(orderItemsViewAdapter);

        // The height is switched to WRAP_CONTENT only when the item's id maps to exactly one
        // entry. In every other case it is left as it already is.
        if (mParentIdAndItemMap != null && mParentIdAndItemMap.size() > 0 && mParentIdAndItemMap.get(item.getItemId()) != null && mParentIdAndItemMap.get(item.getItemId()).size() == 1) {
            ViewGroup.LayoutParams params = orderItemsRecyclerView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            orderItemsRecyclerView.setLayoutParams(params);
        }

        // Keep the parent from intercepting move gestures on the nested list
        if (!mTouchListenerAdded) orderItemsRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                int action = e.getAction();
                switch (action) {
                    case MotionEvent.ACTION_MOVE:
                        // This stops the direct parent from taking the gesture for the rest of
                        // that touch sequence. Returning false below lets the nested RecyclerView
                        // keep handling the events itself.
                        rv.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });
        mTouchListenerAdded = true;
    }
}
