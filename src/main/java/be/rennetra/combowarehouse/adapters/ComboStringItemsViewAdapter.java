/*
 * Shows a list of strings, one per row, writing each into the stockBinLocation text view of a
 * layout the caller chooses. A ViewHolder stored as the row's tag keeps that text view, and
 * updateData swaps in the list that getView reads from.
 */
package be.rennetra.combowarehouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import be.rennetra.combowarehouse.R;

import java.util.List;

public class ComboStringItemsViewAdapter extends ArrayAdapter<String> {

    private final int layoutResource;
    private final int textViewId;
    private List<String> items;
    private final Context context;

    public ComboStringItemsViewAdapter(Context context, int resource, int textViewId, List<String> objects) {
        super(context, resource, textViewId, objects);
        this.context =context;
        this.items = objects;
        this.layoutResource = resource;
        this.textViewId = textViewId;
    }

    /**
     * getView reads from this field, so after the redraw started by notifyDataSetChanged the rows
     * come from the new list.
     */
    public void updateData(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(layoutResource, parent, false);
            // A holder is made only when a row is inflated and is kept as its tag; a reused row
            // gets it back from getTag instead of searching the view tree again.
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.itemView = view.findViewById(R.id
                    .stockBinLocation);
            view.setTag(viewHolder);
        }

        String item = items.get(position);

        // A reused convertView must carry this holder as its tag, which is true for rows this
        // method inflated.
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.itemView.setText(item);

        return view;
    }

    private static class ViewHolder {
        private TextView itemView;

    }
}
