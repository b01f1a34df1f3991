/*
 * Binds a ShippingHeader to an order-list row, hiding the date, priority, assignee and status
 * sections and showing shipment details: linked sales order numbers, customer and shipping date. A
 * long press forwards the row and its header to the listener cast to ShippingListener, so the
 * listener given must be of that type. For a header that is not assignable and whose state is in
 * progress, it shows the header's transport and offers assign-transport only when a transport
 * planning is set on the holder and differs from the header's. setTransportPlanning has to be
 * called before setData for that comparison to use the current planning.
 */
package be.rennetra.combowarehouse.adapters.viewHolders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.adapters.ShippingOrdersViewAdapter;
import be.rennetra.combowarehouse.core.adapters.OrdersViewAdapter;
import be.rennetra.combowarehouse.core.cross.structure.OrderHeader;
import be.rennetra.combowarehouse.core.cross.structure.OrderHeaderViewHolder;
import be.rennetra.combowarehouse.entities.TransportPlanning;
import be.rennetra.combowarehouse.model.ShippingHeader;

public class ShippingHeaderViewHolder extends OrderHeaderViewHolder {
    protected TextView customerNameTv;
    protected TextView salesNumberTv;
    /**
     * Null means no planning is chosen, which keeps the assign-transport section hidden.
     */
    private TransportPlanning transportPlanning;

    public void setTransportPlanning(TransportPlanning transportPlanning) {
        this.transportPlanning = transportPlanning;
    }

    public ShippingHeaderViewHolder(View view, Context context, OrdersViewAdapter.ItemListener itemListener) {
        super(view,context,itemListener);
        // Returning false reports the long press as not consumed.
        view.setOnLongClickListener(clickView -> {
            ((ShippingOrdersViewAdapter.ShippingListener) mListener).onItemLongClick(view, (ShippingHeader) order);
            return false;
        });
    }

    @Override
    protected void mapItems(View view, Context context, OrdersViewAdapter.ItemListener itemListener){
        // Runs the base lookups first, then adds the two shipping-only text views.
        super.mapItems(view,context,itemListener);
        salesNumberTv = view.findViewById(R.id.salesOrderNumber);
        customerNameTv = view.findViewById(R.id.customerName);
    }

    @Override
    public void setData(OrderHeader item) {
        super.setData(item);
        ShippingHeader shippingHeader = (ShippingHeader) item;
        // The overlay check mirrors the header's selection flag on each bind, so a reused row does
        // not keep a stale check.
        if (shippingHeader.isSelected()) {
            overlayCheck.setVisibility(View.VISIBLE);
        } else overlayCheck.setVisibility(View.GONE);
        orderDateLyt.setVisibility(View.GONE);
        priorityLyt.setVisibility(View.GONE);
        assignedToLyt.setVisibility(View.GONE);
        statusLyt.setVisibility(View.GONE);
        shipmentDetailsLyt.setVisibility(View.VISIBLE);
        // The number label reads as a shipment number for this row type.
        orderNumberTv.setText(R.string.shipmentNumber);
        salesNumberTv.setText(shippingHeader.getLinkedSalesOrderNosInString());
        customerNameTv.setText(shippingHeader.getCustomer());
        date.setText(shippingHeader.getShippingDate());
        if (!item.isOrderAssignable()){

            // Transport text falls back to an empty string when the header has none.
            if (item.getHeaderStatus().getState().isInProgress()){
                transportPlanningTv.setText(shippingHeader.getTransport()!=null ? shippingHeader.getTransport().getDescription():"");
                transportPlanningLayout.setVisibility(View.VISIBLE);
                if (transportPlanning == null){
                    assignTransportLayout.setVisibility(View.GONE);
                } else if (shippingHeader.getTransport() !=null && (shippingHeader.getTransport().getPlanningid().equals(transportPlanning.getPlanningid())) ) {
                    assignTransportLayout.setVisibility(View.GONE);
                }else {
                    assignTransportLayout.setVisibility(View.VISIBLE);
                }
            }
            // The handler sends the pressed button's resource name so the listener can tell which
            // button fired, together with the header bound in this call; it is set even when the
            // header is not in progress.
            assignTransportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onItemButtonClick(view.getResources().getResourceName(view.getId()), item);
                    }
                }
            });
        }
    }

}
