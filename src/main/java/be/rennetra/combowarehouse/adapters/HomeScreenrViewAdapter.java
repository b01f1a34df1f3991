/*
 * Displays home screen categories as clickable tiles, each showing the category's text and
 * drawable, and sends a tapped category to the optional ItemListener. The adapter keeps the
 * caller's list, and removeItem deletes from that list directly, so the caller sees removals too.
 */
package be.rennetra.combowarehouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.enums.HomeScreenCategory;

import java.util.ArrayList;

public class HomeScreenrViewAdapter extends RecyclerView.Adapter<HomeScreenrViewAdapter.ViewHolder> {

    private final ArrayList<HomeScreenCategory> mValues;
    private final ItemListener mListener;
    private final Context mContext;

    public HomeScreenrViewAdapter(Context context, ArrayList<HomeScreenCategory> items, ItemListener listener) {
        mValues = items;
        this.mContext = context;
        mListener = listener;

    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.mContext).inflate(
                R.layout.home_screen_recycler_item,
                parent,
                false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.setData(mValues.get(position));
    }

    /**
     * taskToRemove is compared with getText(), the value setData passes to setText. Every category
     * with that value is removed; if none match, the list stays the same.
     */
    public void removeItem(int taskToRemove) {
        mValues.removeIf(moduleTask -> moduleTask.getText() == taskToRemove);
        // Rebinds the whole list, because the removed positions are not tracked.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public interface ItemListener {
        void onItemClick(HomeScreenCategory item);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView taskTextView;
        final ImageView taskImageView;
        /**
         * Set on each bind, so a recycled tile reports the category it shows now.
         */
        HomeScreenCategory item;

        ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            taskTextView = itemView.findViewById(R.id.taskTextView);
            taskImageView = itemView.findViewById(R.id.taskImageView);
        }

        void setData(HomeScreenCategory item) {
            this.item = item;
            // getText and getDrawable supply resource ids, which go to setText and
            // setImageResource.
            taskTextView.setText(item.getText());
            taskImageView.setImageResource(item.getDrawable());
        }
        @Override
        public void onClick(View view) {
            // With no listener, taps are ignored.
            if (mListener != null) mListener.onItemClick(item);
        }
    }
}
