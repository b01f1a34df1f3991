/*
 * Adapter that lists product numbers as strings and filters them by typed text. A click on a row
 * passes its number to the ItemListener. The constructor shows the caller's list and keeps a
 * private copy of all numbers. filter clears the caller's list and refills it from that copy.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProductsWithNoBarcodesSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ItemListener mListener;
    private List<String> productNosList;
    private final Context mContext;
    /**
     * Snapshot of all numbers taken at construction and used as the filter's source.
     */
    private ArrayList<String> arraylist;

    public ProductsWithNoBarcodesSearchAdapter(Context context, List<String> productNosList, ItemListener listener) {
        this.mContext = context;
        this.mListener = listener;
        // Kept by reference; filter mutates this caller-owned list.
        this.productNosList = productNosList;
        this.arraylist = new ArrayList<>();
        this.arraylist.addAll(productNosList);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView stockBinLocation;
        String productNo;

        ItemViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            // The row's stockBinLocation view holds the product number here.
            stockBinLocation = view.findViewById(R.id.stockBinLocation);
        }

        void setData(String productNo) {
            this.productNo = productNo;
            this.stockBinLocation.setText(productNo);
        }

        @Override
        public void onClick(View view) {
            // Clicks are ignored when no listener was given.
            if (mListener != null) {
                mListener.onItemClick(productNo);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.listview_item, parent, false);
        return new ProductsWithNoBarcodesSearchAdapter.ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        ((ProductsWithNoBarcodesSearchAdapter.ItemViewHolder) holder).setData(productNosList.get(position));
    }

    @Override
    public int getItemCount() {
        return productNosList.size();
    }

    public void filter(String searchText) {
        String text = searchText.toLowerCase(Locale.getDefault());
        productNosList.clear();

        // An empty query restores every number; otherwise a case-insensitive substring match, e.g.
        // "12" keeps "P120" and drops "P300".
        if (text.length() == 0) {
            productNosList.addAll(arraylist);
        } else {
            for (String productNo : arraylist) {
                if (productNo.toLowerCase(Locale.getDefault()).contains(text)) {
                    productNosList.add(productNo);
                }
            }
        }
        // Full refresh, since rows may change arbitrarily.
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions and shift after each filter.
        return position;
    }

    public interface ItemListener {
        void onItemClick(String productNo);
    }
}
