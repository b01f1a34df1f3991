/*
 * Adapter that lists order headers in OrderHeaderViewHolder rows, each given the item listener.
 * The constructor sorts the given list once, in place, with OrderComparator. Binding and counting
 * both read through getFilteredList, which returns ordersList itself. Overriding getFilteredList
 * therefore changes which orders are shown.
 */
package be.rennetra.combowarehouse.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.cross.structure.OrderHeader;
import be.rennetra.combowarehouse.core.cross.structure.OrderHeaderViewHolder;
import be.rennetra.combowarehouse.utilities.helper.OrderComparator;

import java.util.Collections;
import java.util.List;

public class OrdersViewAdapter<T extends OrderHeader> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final ItemListener mListener;
    protected final Context mContext;
    protected List<T> ordersList;
    protected List<T> filteredList;
    public interface ItemListener<T extends OrderHeader> {
        void onItemButtonClick(String button, T order);
        void onItemClick(T order);
    }

    public OrdersViewAdapter(Context context, List<T> ordersList, ItemListener itemListener) {
        this.ordersList = ordersList;
        // Sorts the caller's list object itself, before the context and listener are assigned.
        Collections.sort(getFilteredList(), new OrderComparator());
        this.mContext = context;
        this.mListener = itemListener;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<T> getFilteredList() {
        return ordersList;
    }

    @NonNull
    @Override
    public OrderHeaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.order_header_view_row, parent, false);
        // Every row uses the same header layout and receives the shared listener.
        return new OrderHeaderViewHolder<T>(view, mContext, mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((OrderHeaderViewHolder<T>)holder).setData(getFilteredList().get(position));
    }

    @Override
    public int getItemCount() {
        // A null list would throw here.
        return getFilteredList().size();
    }
}
