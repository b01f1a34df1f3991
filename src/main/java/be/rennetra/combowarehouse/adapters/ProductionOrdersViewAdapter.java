/*
 * Shows production order headers as cards in a list. onCreateViewHolder inflates the production
 * row layout and wraps it in the nested holder, which caches the row's views in mapItems and fills
 * them in setData each time a header is bound. setData writes the product, the order and sales
 * order numbers, the requested and produced quantities with their packing unit, the deadline, the
 * assignee, the status and the stock tint. It shows the assign button only for assignable headers.
 * Clicks on the card and on the assign button go to the shared item listener together with the
 * bound header.
 */
package be.rennetra.combowarehouse.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.adapters.OrdersViewAdapter;
import be.rennetra.combowarehouse.core.cross.structure.OrderHeaderViewHolder;
import be.rennetra.combowarehouse.model.ProductionOrderHeader;
import be.rennetra.combowarehouse.utilities.Utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class ProductionOrdersViewAdapter extends OrdersViewAdapter<ProductionOrderHeader> {
    public ProductionOrdersViewAdapter(Context context, List<ProductionOrderHeader> items, ItemListener itemListener) {
        super(context, items, itemListener);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.production_orders_view_row, parent, false);
        // The holder gets the adapter's context and listener, which setData and both click
        // handlers use.
        return new ProductionOrdersViewAdapter.ViewHolder(view, mContext, mListener);
    }

    public class ViewHolder extends OrderHeaderViewHolder<ProductionOrderHeader> {
        TextView productName;
        TextView orderNumber;
        TextView orderNumberTv;
        TextView salesOrderNumber;
        TextView requestedQuantity;
        TextView requestedQuantityPackingUnit;
        TextView producedQuantity;
        TextView producedQuantityPackingUnit;
        TextView dueDate;
        TextView assignedTo;
        TextView status;
        /**
         * Last header bound by setData; onClick reports this one, so it is replaced on every bind.
         */
        ProductionOrderHeader item;
        CardView cardView;
        Button assignOrderButton;
        ImageView mStockImage;
        LinearLayout stockIconLyt;


        public ViewHolder(View itemView, Context context, ItemListener itemListener) {
            super(itemView, context, itemListener);
        }

        @Override
        protected void mapItems(View itemView, Context context, ItemListener itemListener) {
            // Caches each row view once so every later setData on this holder reuses the lookups;
            // setData dereferences these fields, so they must be mapped before any header is
            // bound.
            cardView = (CardView) itemView.findViewById(R.id.rowCardView);
            productName = (TextView) itemView.findViewById(R.id.productName);
            orderNumber = (TextView) itemView.findViewById(R.id.orderNumber);
            orderNumberTv = (TextView) itemView.findViewById(R.id.orderNumberTv);
            salesOrderNumber = (TextView) itemView.findViewById(R.id.salesOrderNumber);
            requestedQuantity = (TextView) itemView.findViewById(R.id.requestedQuantity);
            requestedQuantityPackingUnit = (TextView) itemView.findViewById(R.id.requestedQuantityPackingUnit);
            producedQuantity = (TextView) itemView.findViewById(R.id.producedQuantity);
            producedQuantityPackingUnit = (TextView) itemView.findViewById(R.id.producedQuantityPackingUnit);
            dueDate = (TextView) itemView.findViewById(R.id.dueDate);
            assignedTo = (TextView) itemView.findViewById(R.id.assignedTo);
            status = (TextView) itemView.findViewById(R.id.status);
            assignOrderButton = (Button) itemView.findViewById(R.id.assignOrderBtn);
            stockIconLyt = itemView.findViewById(R.id.stockIconLyt);
            mStockImage = itemView.findViewById(R.id.stockImage);
        }

        @Override
        public void setData(ProductionOrderHeader orderHeader) {
            this.item = orderHeader;

            // Scanned headers get the selected-order border as the card's foreground. Other
            // headers get no foreground.
            if (orderHeader.isScannedOnHomeScreen()) {
                cardView.setForeground(mContext.getDrawable(R.drawable.selected_order_border));
            } else {
                // Clearing is needed because RecyclerView recycles holders: without it, a row
                // reused for an unscanned header would keep the border of the previous one.
                cardView.setForeground(null);
            }

            setStockAvailabilityImage(orderHeader);

            // The product description is capitalized by Utils before display; getProduct must not
            // return null here.
            productName.setText(Utils.capitalizeWord(orderHeader.getProduct().getDescription()));
            orderNumberTv.setText(R.string.productionOrderNumber);
            orderNumber.setText(orderHeader.getOrderNr());

            // A null, empty or blank sales order number hides the field; the other branch sets it
            // visible again because a recycled row may have been hidden.
            if (orderHeader.getSalesOrderNr() == null || orderHeader.getSalesOrderNr().trim().isEmpty()) {
                salesOrderNumber.setVisibility(View.GONE);
            } else {
                salesOrderNumber.setVisibility(View.VISIBLE);
                salesOrderNumber.setText(orderHeader.getSalesOrderNr());
            }
            //requested quantity
            if (orderHeader.getRequestedQuantity() != null) {
                // Rounds half up to the app-wide quantity scale; with a scale of 2, 12.345 shows
                // as 12.35 and 3 shows as 3.00.
                String requestedQty = orderHeader.getRequestedQuantity().setScale(Utils.getQuantityScale(), RoundingMode.HALF_UP).toString();
                requestedQuantity.setText(requestedQty);
            } else {
                // A missing requested quantity is shown as zero at the same scale, for example
                // 0.00 when the scale is 2.
                String requestedQty = new BigDecimal(0).setScale(Utils.getQuantityScale(), RoundingMode.HALF_UP).toString();
                requestedQuantity.setText(requestedQty);
            }
            //produced quantity
            if (orderHeader.getProducedQuantity() != null) {
                String producedQuantityString = orderHeader.getProducedQuantity().setScale(Utils.getQuantityScale(), RoundingMode.HALF_UP).toString();
                producedQuantity.setText(producedQuantityString);
            } else {
                // Same zero fallback as for the requested quantity, so both columns always show a
                // number.
                String producedQuantityString = new BigDecimal(0).setScale(Utils.getQuantityScale(), RoundingMode.HALF_UP).toString();
                producedQuantity.setText(producedQuantityString);
            }
            if (orderHeader.getPackingUnit() != null) {
                // Both quantities share one unit label built from the description followed by the
                // id in brackets, for example "Box(BX)".
                String packingUnits = orderHeader.getPackingUnit().getDescription() + "(" + orderHeader.getPackingUnit().getId() + ")";
                requestedQuantityPackingUnit.setText(packingUnits);
                producedQuantityPackingUnit.setText(packingUnits);
            }
            //due date
            if (orderHeader.getDeadline() != null) {
                dueDate.setText(orderHeader.getDeadline());
            } else {
                dueDate.setText(mContext.getResources().getString(R.string.notAvailable));
            }
            //assigned (Team or picker)
            if (orderHeader.getPicker() != null) {
                // A picker takes precedence over a team; with neither set, the notAvailable text
                // is shown.
                assignedTo.setText(orderHeader.getPicker());
            } else if (orderHeader.getTeam() != null) {
                assignedTo.setText(orderHeader.getTeam());
            } else {
                assignedTo.setText(mContext.getResources().getString(R.string.notAvailable));
            }
            //header Status
            status.setText(orderHeader.getHeaderStatus().getId());
            //======= button to assign order to production/team ========
            if (orderHeader.isOrderAssignable()) {
                // When an assignable header already has a non-empty team, the button label becomes
                // the assign-to-me text.
                assignOrderButton.setVisibility(View.VISIBLE);

                if (orderHeader.getTeam() != null && !orderHeader.getTeam().isEmpty()) {
                    assignOrderButton.setText(mContext.getResources().getString(R.string.assignToMe));
                }
            } else {
                assignOrderButton.setVisibility(View.GONE);
            }

            // Set again on each bind so the captured orderHeader is always the header this holder
            // currently shows. The listener receives the full resource name of the button's id, in
            // the form package:id/assignOrderBtn, which tells it which button was pressed.
            assignOrderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemButtonClick(v.getResources().getResourceName(v.getId()), orderHeader);
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
            // Reports the header last stored by setData; nothing happens when no listener was
            // given.
            if (mListener != null) {
                mListener.onItemClick(item);
            }
        }

        /**
         * Unavailable stock tints the icon red with MULTIPLY. Available stock clears any tint.
         */
        private void setStockAvailabilityImage(ProductionOrderHeader orderHeader) {
            if (!orderHeader.getStockAvailable()) {
                mStockImage.setColorFilter(ContextCompat.getColor(mContext, R.color.Red), PorterDuff.Mode.MULTIPLY);
            } else {
                mStockImage.clearColorFilter();
            }
        }
    }
}
