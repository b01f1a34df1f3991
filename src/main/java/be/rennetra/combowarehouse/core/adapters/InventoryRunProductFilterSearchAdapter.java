/*
 * Search adapter for inventory-run products that shows matches only after a query has been typed.
 * productList is the full source and is never changed here. arraylist holds the current matches
 * and starts empty. filter and clearList rebuild it and refresh the view. A click on a row reports
 * its InventoryRunStructure to the listener.
 */
package be.rennetra.combowarehouse.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.entities.InventoryRunStructure;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InventoryRunProductFilterSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ItemListener mListener;
    private List<InventoryRunStructure> productList;
    private final Context mContext;
    /**
     * Displayed matches; empty after construction, so nothing shows until filter finds something.
     */
    private ArrayList<InventoryRunStructure> arraylist;

    public InventoryRunProductFilterSearchAdapter(Context context, ArrayList<InventoryRunStructure> productsList, ItemListener listener) {
        this.mContext = context;
        this.mListener = listener;
        // Kept by reference and read on every filter call, so changes the caller makes to this
        // list affect later searches.
        this.productList = productsList;
        this.arraylist = new ArrayList<>();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView productTv;
        InventoryRunStructure inventoryRunStructure;

        ItemViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            // Reuses the stockBinLocation text view of the shared row layout to show the product.
            productTv = view.findViewById(R.id.stockBinLocation);
        }

        void setData(InventoryRunStructure inventoryRunStructure) {
            this.inventoryRunStructure = inventoryRunStructure;
            // The shown text is the same string the filter searches in.
            productTv.setText(inventoryRunStructure.getDescriptionWithBarcode());
        }

        @Override
        public void onClick(View view) {
            if (mListener != null) {
                // A null listener makes clicks do nothing.
                mListener.onItemClick(inventoryRunStructure);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.listview_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        ((ItemViewHolder) holder).setData(arraylist.get(position));
    }

    @Override
    public int getItemCount() {
        return arraylist.size();
    }

    public void filter(String searchText) {
        String text = searchText.toLowerCase(Locale.getDefault());
        // Old matches are always dropped first.
        arraylist.clear();

        // An empty query leaves the list empty rather than showing every product.
        if (text.length() != 0) {
            for (InventoryRunStructure inventoryRunStructure : productList) {
               // Case-insensitive substring match, e.g. query "ab" matches a description
               // containing "xAB1"; a null description would throw NullPointerException.
               if (inventoryRunStructure.getDescriptionWithBarcode().toLowerCase(Locale.getDefault())
                       .contains(text)) {
                   arraylist.add(inventoryRunStructure);
               }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the shown matches without touching productList.
     */
    public void clearList() {
        arraylist.clear();
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they change whenever the matches change.
        return position;
    }

    public interface ItemListener {
        void onItemClick(InventoryRunStructure inventoryRunStructure);
    }
}
