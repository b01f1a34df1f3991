/*
 * Adapter that lists bin-location strings and filters them by typed text. A click on a row passes
 * its string to the ItemListener. The constructor shows the caller's own list and keeps a private
 * copy of every location. filter rebuilds the caller's list from that copy, so the caller's list
 * changes in place.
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

public class ComboSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ItemListener mListener;
    private List<String> binLocationsList;
    private final Context mContext;
    /**
     * Snapshot of all locations taken at construction; later additions to the caller's list are
     * not in it.
     */
    private ArrayList<String> arraylist;

    public ComboSearchAdapter(Context context, List<String> binLocationsList, ItemListener listener) {
        this.mContext = context;
        this.mListener = listener;
        // Stored by reference: filter clears and refills this same list object the caller passed
        // in.
        this.binLocationsList = binLocationsList;
        this.arraylist = new ArrayList<>();
        this.arraylist.addAll(binLocationsList);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView stockBinLocation;
        String binLocation;

        ItemViewHolder(View view) {
            super(view);
            // The whole row is clickable, not only the text view.
            view.setOnClickListener(this);
            stockBinLocation = view.findViewById(R.id.stockBinLocation);
        }

        void setData(String binLocation) {
            this.binLocation = binLocation;
            this.stockBinLocation.setText(binLocation);
        }

        @Override
        public void onClick(View view) {
            // With a null listener clicks are ignored.
            if (mListener != null) {
                mListener.onItemClick(binLocation);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.listview_item, parent, false);
        return new ComboSearchAdapter.ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        ((ComboSearchAdapter.ItemViewHolder) holder).setData(binLocationsList.get(position));
    }

    @Override
    public int getItemCount() {
        return binLocationsList.size();
    }

    public void filter(String searchText) {
        String text = searchText.toLowerCase(Locale.getDefault());
        binLocationsList.clear();

        // An empty query restores the full snapshot; otherwise the match is a case-insensitive
        // substring, e.g. query "a-" keeps "A-01" and drops "B-02".
        if (text.length() == 0) {
            binLocationsList.addAll(arraylist);
        } else {
            for (String binLocation : arraylist) {
                if (binLocation.toLowerCase().contains(text)) {
                    binLocationsList.add(binLocation);
                }
            }
        }
        // Full refresh, since any number of rows may appear or vanish.
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they are not stable across filtering.
        return position;
    }

    public interface ItemListener {
        void onItemClick(String binLocation);
    }
}
