/*
 * Lists shipping headers, narrowed to one transport route when a route is set. getFilteredList
 * returns the headers to list, and setTransportRoute and setTransportPlanning store the selection
 * and redraw. onBindViewHolder hands the current planning to each ShippingHeaderViewHolder before
 * the base class binds it. Rows use the shared order header layout and the item listener.
 */
package be.rennetra.combowarehouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.adapters.viewHolders.ShippingHeaderViewHolder;
import be.rennetra.combowarehouse.core.adapters.OrdersViewAdapter;
import be.rennetra.combowarehouse.core.cross.structure.OrderHeaderViewHolder;
import be.rennetra.combowarehouse.entities.TransportPlanning;
import be.rennetra.combowarehouse.entities.TransportRoute;
import be.rennetra.combowarehouse.model.ShippingHeader;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Shipping headers adapter that shows the orders on the selected transport route, or every order
 * when no route is selected.
 */
public class ShippingOrdersViewAdapter extends OrdersViewAdapter<ShippingHeader> {

    /**
     * Kept here so onCreateViewHolder can hand the item listener to each ShippingHeaderViewHolder.
     */
    protected final OrdersViewAdapter.ItemListener mListener;
    protected final ShippingListener mShippingListener;
    private TransportPlanning transportPlanning;
    private TransportRoute transportRoute;

    public ShippingOrdersViewAdapter(Context context, List<ShippingHeader> items, ItemListener itemListener, ShippingListener shippingListener) {
        super(context, items, itemListener);
        this.mListener = itemListener;
        this.mShippingListener = shippingListener;
    }

    @Override
    public List<ShippingHeader> getFilteredList() {
        // With no route selected, every order is listed.
        if (transportRoute == null) {
            return ordersList;
        } else {
            // Route ids are compared with equals, and a header with no route is dropped whenever a
            // route is selected. With route R2 chosen, headers on R1, on R2 and on none leave only
            // the R2 header. This branch returns a new list; the other returns the backing list
            // itself.
            return ordersList.stream().filter(header -> header.getTransportRoute() != null && header.getTransportRoute().getRouteId().equals(transportRoute.getRouteId())).collect(Collectors.toList());
        }
    }

    public void setTransportRoute(TransportRoute transportRoute) {
        this.transportRoute = transportRoute;
        // Redraws every row because the set of listed headers can change with the route.
        notifyDataSetChanged();
    }
    public void setTransportPlanning(TransportPlanning transportPlanning) {
        this.transportPlanning = transportPlanning;
        // Redraws so each bound holder receives the new planning through onBindViewHolder.
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public OrderHeaderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.order_header_view_row, parent, false);
        return new ShippingHeaderViewHolder(view, mContext, mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ((ShippingHeaderViewHolder) viewHolder).setTransportPlanning(this.transportPlanning);
        // The planning is handed over first, before this base bind runs. The cast above holds
        // because onCreateViewHolder only creates ShippingHeaderViewHolder rows.
        super.onBindViewHolder(viewHolder, position);
    }

    /**
     * The type parameter named ShippingHeader hides the imported model class inside this
     * interface, so the callback spells out the model class's full name.
     */
    public interface ShippingListener<ShippingHeader> {
        void onItemLongClick(View view, be.rennetra.combowarehouse.model.ShippingHeader shippingHeader);
    }
}
