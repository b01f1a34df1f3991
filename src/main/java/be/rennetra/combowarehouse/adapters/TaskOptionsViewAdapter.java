/*
 * Shows the home screen task categories as items of text and icon in a RecyclerView and reports
 * taps to an ItemListener. onBindViewHolder hands each category to its holder, which displays the
 * enum's text and drawable and remembers the category for its click handler.
 */
package be.rennetra.combowarehouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.enums.TaskOptionsCategory;

import java.util.ArrayList;

public class TaskOptionsViewAdapter extends RecyclerView.Adapter<TaskOptionsViewAdapter.ViewHolder> {

    /**
     * The caller's list, stored without copying; getItemCount reads its size on each call, so
     * changes to it need a notify call before they are drawn.
     */
    private final ArrayList<TaskOptionsCategory> mValues;
    private final Context mContext;
    private final ItemListener mListener;


    public TaskOptionsViewAdapter(Context context, ArrayList<TaskOptionsCategory> items, ItemListener itemListener) {
        mValues = items;

        mContext = context;
        mListener = itemListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.home_screen_recycler_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setData(mValues.get(position));
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView taskTextView;
        final ImageView taskImageView;
        TaskOptionsCategory item;

        ViewHolder(View view) {
            super(view);
            // Registered once per holder; because setData replaces item on every bind, a recycled
            // holder reports the category it currently shows.
            view.setOnClickListener(this);
            taskTextView = view.findViewById(R.id.taskTextView);
            taskImageView = view.findViewById(R.id.taskImageView);
        }

        void setData(TaskOptionsCategory item) {
            this.item = item;
            taskTextView.setText(item.getText());
            // getDrawable supplies the resource id that is set as the icon.
            taskImageView.setImageResource(item.getDrawable());
        }

        @Override
        public void onClick(View view) {
            // Taps are ignored when no listener was given.
            if (mListener != null) {
                mListener.onItemClick(item);
            }
        }
    }

    public interface ItemListener {
        void onItemClick(TaskOptionsCategory item);
    }
}
