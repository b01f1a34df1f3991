/*
 * Shows production order batches as cards in the shared production order row layout, reusing the
 * core orders list adapter. Its ViewHolder looks up the batch-specific views in the mapItems hook.
 * On each setData it hides the single-order section, shows the batch section, and fills in batch
 * number, sales order number, deadline, team and status. A tap is forwarded to the adapter's
 * listener with the batch most recently bound to that holder.
 */
package be.rennetra.combowarehouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.adapters.OrdersViewAdapter;
import be.rennetra.combowarehouse.core.cross.structure.OrderHeaderViewHolder;
import be.rennetra.combowarehouse.model.ProductionOrderBatch;

import java.util.List;

public class ProductionBatchViewAdapter extends OrdersViewAdapter<ProductionOrderBatch> {

    public ProductionBatchViewAdapter(Context context, List<ProductionOrderBatch> orderHeaderList, OrdersViewAdapter.ItemListener itemListener) {
        super(context,orderHeaderList,itemListener);
    }

    public class ViewHolder extends OrderHeaderViewHolder<ProductionOrderBatch> {

        TextView  orderNumber;
        TextView dueDate;
        TextView assignedTo;
        TextView note;
        TextView status;
        CardView cardView;
        /**
         * Set in setData and passed to the listener in onClick, so a tap reports the batch this
         * card currently shows.
         */
        ProductionOrderBatch item;
        Button assignOrderButton;
        TextView salesOrderNumber;

        LinearLayout productionOrderViewLayout;
        LinearLayout productionBatchViewLayout;


        public ViewHolder(@NonNull View itemView, Context ctx, OrdersViewAdapter.ItemListener listener) {
            super(itemView, ctx, listener);
        }

        @Override
        protected void mapItems(View itemView, Context ctx, OrdersViewAdapter.ItemListener listener){
            this.productionOrderViewLayout = (LinearLayout) itemView.findViewById(R.id.productionOrderViewLayout);
            this.productionBatchViewLayout = (LinearLayout) itemView.findViewById(R.id.productionBatchViewLayout);
            this.cardView = (CardView) itemView.findViewById(R.id.rowCardView);
            this.orderNumber = (TextView) itemView.findViewById(R.id.batchNumber);
            this.salesOrderNumber = (TextView) itemView.findViewById(R.id.salesOrderNumberBatch);
            this.dueDate = (TextView) itemView.findViewById(R.id.dueDateBatch);
            this.assignedTo = (TextView) itemView.findViewById(R.id.team);
            this.note = (TextView) itemView.findViewById(R.id.note);
            this.status = (TextView) itemView.findViewById(R.id.statusBatch);
        }

        @Override
        public void setData(ProductionOrderBatch order) {
            // Both sections live in the same row layout, so each bind toggles them to leave only
            // the batch part visible.
            productionOrderViewLayout.setVisibility(View.GONE);
            productionBatchViewLayout.setVisibility(View.VISIBLE);
            this.item = order;
            // A batch scanned on the home screen gets the selected border as its card foreground,
            // using a drawable loaded from the outer adapter's context.
            if(item.isScannedOnHomeScreen())
                this.cardView.setForeground(ProductionBatchViewAdapter.this.mContext.getDrawable(R.drawable.selected_order_border));
            this.orderNumber.setText(order.getOrderNr());
            // A sales order number that is null or only whitespace hides the field. For example, "
            // " trims to empty and the field is hidden.
            if(order.getSalesOrderNr()!=null && !order.getSalesOrderNr().trim().isEmpty()){
                salesOrderNumber.setVisibility(View.VISIBLE);
                salesOrderNumber.setText(order.getSalesOrderNr());
            }else{
                salesOrderNumber.setVisibility(View.GONE);
            }
            // Deadline and team are written when present and cleared otherwise.
            if(order.getDeadline()!=null)
                this.dueDate.setText(order.getDeadline());
            else
                this.dueDate.setText("");
            if(order.getTeam()!=null)
                this.assignedTo.setText(order.getTeam());
            else
                this.assignedTo.setText("");
            this.status.setText(order.getHeaderStatus().getId());
        }

        @Override
        public void onClick(View view) {
            // The null check lets the adapter work without a listener, in which case taps do
            // nothing.
            if (mListener != null) {
                mListener.onItemClick(item);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every view type gets the same batch ViewHolder, inflated with the adapter's context
        // rather than the parent's.
        View view = LayoutInflater.from(mContext).inflate(R.layout.production_orders_view_row, parent, false);
        return new ViewHolder(view,mContext,mListener);
    }
}
