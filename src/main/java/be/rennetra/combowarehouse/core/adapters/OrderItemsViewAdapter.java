/*
 * Adapter for the items under one parent in an order tree. The constructor takes the list for that
 * parent from a map keyed by parent id, using the root string resource when there is no parent,
 * and sorts it in place. getItemViewType treats rows of type "IT", or with no type, as plain
 * items. Every other row becomes a container row, built with the full map. The constructor flags
 * choose the row layout and which OrderItemViewHolder constructor is used.
 */
package be.rennetra.combowarehouse.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.cross.structure.ContainerViewHolder;
import be.rennetra.combowarehouse.core.cross.structure.OrderItem;
import be.rennetra.combowarehouse.core.cross.structure.OrderItemViewHolder;
import be.rennetra.combowarehouse.model.PickingOrderItem;
import be.rennetra.combowarehouse.utilities.helper.OrderItemComparator;
import be.rennetra.combowarehouse.utilities.helper.PickingOrderLocationComparator;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class OrderItemsViewAdapter<T extends OrderItem> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final ItemListener<T> mListener;
    protected final Context mContext;
    protected T parentItem;
    protected final List<T> orderItemsList;
    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder and
     * onBindViewHolder.
     */
    protected static int ITEM_TYPE_VEW = 1;
    protected static int PALLET_TYPE_VIEW = 2;
    /**
     * Stays null unless the status constructor sets it; non-null selects the status-aware holder.
     */
    protected String displayItemStatus = null;
    protected HashMap<String, List<T>> parentIdAndItemMap;
    protected boolean isSummary = false;
    protected boolean isScanItems;

    public OrderItemsViewAdapter(Context context, T parentItem, HashMap<String, List<T>> parentIdAndItemMap, boolean isScanItems, ItemListener<T> itemListener) {
        this.mContext = context;
        this.mListener = itemListener;
        this.parentItem = parentItem;
        // Top level: the list stored under the root string resource's value.
        if (parentItem == null) {
            this.orderItemsList = parentIdAndItemMap.get(context.getString(R.string.root));
        } else {
            // The key must match how the map was built, i.e. by parent item id.
            this.orderItemsList = parentIdAndItemMap.get(parentItem.getItemId());
        }
        // A missing key leaves the list null; getItemCount then reports 0.
        if (this.orderItemsList != null) {
            // Sorts the map's own list in place. The first element decides: PickingOrderItem lists
            // break OrderItemComparator ties with PickingOrderLocationComparator.
            if (!this.orderItemsList.isEmpty() && this.orderItemsList.get(0) instanceof PickingOrderItem) {
                Collections.sort(this.orderItemsList, (new OrderItemComparator()).thenComparing(new PickingOrderLocationComparator()));
            } else {
                Collections.sort(this.orderItemsList, new OrderItemComparator());
            }
        }
        this.parentIdAndItemMap = parentIdAndItemMap;
        this.isScanItems = isScanItems;
    }

    public OrderItemsViewAdapter(Context context, T parentItem, HashMap<String, List<T>> parentIdAndItemMap, ItemListener<T> itemListener, String parentItemStatus) {
        // Delegates with scan mode off, then sets the status to display.
        this(context, parentItem, parentIdAndItemMap, false, itemListener);
        this.displayItemStatus = parentItemStatus;
    }

    public OrderItemsViewAdapter(Context context, T parentItem, HashMap<String, List<T>> parentIdAndItemMap, ItemListener<T> itemListener, boolean isSummary) {
        // Delegates with scan mode off, then sets summary mode.
        this(context, parentItem, parentIdAndItemMap, false, itemListener);
        this.isSummary = isSummary;
    }

    public List<T> getOrderItemsList() {
        return this.orderItemsList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_VEW) {
            View view;
            // The container row layout is used only when a parent exists and scan mode is off.
            if (this.parentItem != null && !isScanItems) {
                view = LayoutInflater.from(mContext).inflate(R.layout.order_items_container_view_row, parent, false);
            } else {
                view = LayoutInflater.from(mContext).inflate(R.layout.order_items_view_row, parent, false);
            }
            // Summary mode wins over displayItemStatus.
            if (isSummary) {
                return new OrderItemViewHolder<>(view, mContext, this.mListener, isSummary);
            }
            if (this.displayItemStatus == null) {
                return new OrderItemViewHolder<>(view, mContext, mListener);
            } else {
                return new OrderItemViewHolder<T>(view, mContext, mListener, this.displayItemStatus);
            }
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.container_items_view, parent, false);
            // Container rows get the parent and the whole map, not just this level's list.
            return new ContainerViewHolder<>(view, mContext, this.mListener, parentItem, this.parentIdAndItemMap);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast must match the holder type created for the same view type, or
        // ClassCastException follows.
        if (this.getItemViewType(position) == PALLET_TYPE_VIEW) {
            ((ContainerViewHolder<T>) holder).setData(this.orderItemsList.get(position));
        } else {
            ((OrderItemViewHolder<T>) holder).setData(this.orderItemsList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return this.orderItemsList == null ? 0 : this.orderItemsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any non-null type other than "IT" (ignoring case) becomes a container row; a null type
        // counts as a plain item.
        if (this.orderItemsList.get(position).getItemType() != null && !this.orderItemsList.get(position).getItemType().equalsIgnoreCase("IT")) {
            return PALLET_TYPE_VIEW;
        }
        return ITEM_TYPE_VEW;
    }

    public interface ItemListener<T extends OrderItem> {
        void onItemClick(T item);
    }
}
