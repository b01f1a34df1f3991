/*
 * Adapts the generic order item list for picking. When the pick processing entity has the
 * multi-product flow enabled and the list is in summary mode, item rows use the article_item_view
 * layout and a PickingItemViewHolder that also receives the processing entity. Every other
 * combination, including non-item rows, falls back to the superclass for both creation and
 * binding.
 */
package be.rennetra.combowarehouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.adapters.viewHolders.PickingItemViewHolder;
import be.rennetra.combowarehouse.core.adapters.OrderItemsViewAdapter;
import be.rennetra.combowarehouse.core.cross.structure.OrderItem;
import be.rennetra.combowarehouse.entities.processingEntity.PickProcessingEntity;

import java.util.HashMap;

public class PickingItemsViewAdapter<PickingOrderItem> extends OrderItemsViewAdapter{

    PickProcessingEntity pickProcessingEntity;

    public PickingItemsViewAdapter(Context context, OrderItem orderItemHeaderData, HashMap orderItemsDetailsMap, OrderItemsViewAdapter.ItemListener itemListener,boolean isSummary,PickProcessingEntity pickProcessingEntity) {
        super(context, orderItemHeaderData, orderItemsDetailsMap, itemListener, isSummary);
        this.pickProcessingEntity = pickProcessingEntity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType){
        // Because && short-circuits, pickProcessingEntity is consulted only for the item view
        // type, so it must be non-null only when item rows are created.
        if(viewType==ITEM_TYPE_VEW && pickProcessingEntity.isMultiProductFlowEnabled()){
            if (isSummary) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.article_item_view, parent, false);
                return new PickingItemViewHolder(view, mContext, mListener,isSummary,this.pickProcessingEntity);
            }

        }
        return super.onCreateViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position){
        // Item rows built as PickingItemViewHolder are bound here. The model class is written out in full
        // because the type parameter PickingOrderItem hides that simple name inside this class.
        if(getItemViewType(position)==ITEM_TYPE_VEW && holder instanceof PickingItemViewHolder){
            ((PickingItemViewHolder)holder).setData((be.rennetra.combowarehouse.model.PickingOrderItem) orderItemsList.get(position));
        }else{
            // Reached for non-item rows, and for item rows whose holder the superclass built, for
            // example when the multi-product flow is off or the list is not a summary.
            super.onBindViewHolder(holder,position);
        }
    }

}
