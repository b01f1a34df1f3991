/*
 * Specialises OrderItemsViewAdapter for delivery items. Rows of the ITEM_TYPE_VEW type use
 * order_items_view_row with a DeliveryItemViewHolder, which gets the listener, the summary flag
 * and the shared DeliveryProcessingEntity. The parent class creates and binds every other view
 * type. The listener is stored twice: once as the parent's item listener and once as the
 * delivery-specific one.
 */
package be.rennetra.combowarehouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.adapters.viewHolders.DeliveryItemViewHolder;
import be.rennetra.combowarehouse.core.adapters.OrderItemsViewAdapter;
import be.rennetra.combowarehouse.entities.processingEntity.DeliveryProcessingEntity;
import be.rennetra.combowarehouse.model.DeliveryItem;

import java.util.HashMap;

public class DeliveryItemsViewAdapter extends OrderItemsViewAdapter<DeliveryItem> {
    /**
     * Tells onItemButtonClick which row button was pressed.
     */
    public enum DeliveryItemButton {
        OK,
        NOK,
        EDIT,
        LOT
    }

    /**
     * Adds a per-button callback to the parent's item listener, passing the tapped view, the row's
     * item and which button it was.
     */
    public interface DeliveryItemListener extends OrderItemsViewAdapter.ItemListener<DeliveryItem> {
        void onItemButtonClick(View view, DeliveryItem item, DeliveryItemButton deliveryItemButton);

    }
    DeliveryItemListener deliveryItemListener;
    DeliveryProcessingEntity deliveryProcessingEntity;

    public DeliveryItemsViewAdapter(Context context, DeliveryItem parentItem, HashMap orderItems, DeliveryItemListener itemListener, boolean isSummary, DeliveryProcessingEntity deliveryProcessingEntity ) {
        super(context, parentItem, orderItems, itemListener, isSummary);
        this.deliveryProcessingEntity = deliveryProcessingEntity;
        this.deliveryItemListener = itemListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_VEW) {
            View view = LayoutInflater.from(mContext).inflate(
                    R.layout.order_items_view_row,
                    parent,
                    false);
            // Each holder gets the same DeliveryProcessingEntity instance this adapter was built
            // with.
            return new DeliveryItemViewHolder(
                                                    view,
                        mContext,
                                                    this.deliveryItemListener,
                                                    isSummary,
                                                    this.deliveryProcessingEntity
                    );
        } else {

            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast below holds only because onCreateViewHolder returns a DeliveryItemViewHolder
        // for this same view type, so the two methods must change together.
        if (getItemViewType(position) == ITEM_TYPE_VEW) {
              ((DeliveryItemViewHolder) holder).setData(orderItemsList.get(position));
        } else {
            super.onBindViewHolder(holder, position);
        }
    }
}
