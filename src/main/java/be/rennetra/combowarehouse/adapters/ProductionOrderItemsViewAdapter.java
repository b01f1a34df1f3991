/*
 * Lists production order steps and creates a ProductionItemViewHolder for every row, whatever the
 * view type. Each holder gets the processing entity and a listener that can also react to row
 * button clicks. Steps come from the inherited orderItemsList, and each bind passes the step at
 * that position to the holder's setData.
 */
package be.rennetra.combowarehouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.adapters.viewHolders.ProductionItemViewHolder;
import be.rennetra.combowarehouse.core.adapters.OrderItemsViewAdapter;
import be.rennetra.combowarehouse.entities.processingEntity.ProductionProcessingEntity;
import be.rennetra.combowarehouse.model.ProductionOrderStep;

import java.util.HashMap;

public class ProductionOrderItemsViewAdapter extends OrderItemsViewAdapter<ProductionOrderStep> {

    /**
     * Kept as ProductionStepListener so that holders receive the button callback this interface
     * adds, while the same object also goes to super as a plain item listener.
     */
    private final ProductionStepListener productionItemListener;
    private boolean mIsSummary;
    ProductionProcessingEntity productionProcessingEntity;

    public ProductionOrderItemsViewAdapter(Context context, ProductionOrderStep productionOrderStepHeaderData, HashMap orderItemsDetailsMap, ProductionStepListener itemListener, boolean isSummary,ProductionProcessingEntity productionProcessingEntity) {
        super(context,productionOrderStepHeaderData,orderItemsDetailsMap,itemListener,isSummary);
        this.productionProcessingEntity=productionProcessingEntity;
        this.productionItemListener=itemListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType){
        View view = LayoutInflater.from(mContext).inflate(R.layout.order_items_view_row, parent, false);
        return new ProductionItemViewHolder(view, mContext, productionItemListener,isSummary, this.productionProcessingEntity);
    }

    /**
     * The cast is unchecked but holds, because onCreateViewHolder only ever creates
     * ProductionItemViewHolder.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position){
        ((ProductionItemViewHolder)holder).setData(orderItemsList.get(position));
    }

    public interface ItemListener {
        void onItemClick(ProductionOrderStep product);
    }
    public interface ProductionStepListener extends OrderItemsViewAdapter.ItemListener<ProductionOrderStep>{

        /**
         * Reports the clicked view, the step, and which button was pressed: CONSUMED, BLOCKED or
         * EDIT.
         */
        void onItemButtonClick(View view,ProductionOrderStep productionOrderStep,ProductionStepButton productionStepButton);
    }

    public enum ProductionStepButton {
        CONSUMED,
        BLOCKED,
        EDIT
    }
}
