/*
 * Spinner adapter for any OrderItem type that shows each item by its product's description. The
 * closed spinner and its drop-down list both use product_spinner_item_scan rows through
 * getCustomView.
 */
package be.rennetra.combowarehouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.cross.structure.OrderItem;

import java.util.List;

public class ItemListAdapter<I extends OrderItem> extends ArrayAdapter<I> {
    private Context context;
    private List<I> orderItems;
    LayoutInflater inflater;
    /**
     * Holds the item bound most recently by getCustomView and is overwritten on each call.
     */
    I currRowVal = null;

    public ItemListAdapter(@NonNull Context context, int resource, @NonNull List<I> objects) {
        super(context, resource, objects);
        this.context = context;
        this.orderItems = objects;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View rowView, ViewGroup parent) {
        return getCustomView(position, rowView, parent);
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        return getCustomView(position, rowView, parent);
    }

    public View getCustomView(int position, View rowView, ViewGroup parent) {
        if (rowView == null) {
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = layoutInflater.inflate(R.layout.product_spinner_item_scan, parent, false);
        }
        currRowVal = orderItems.get(position);
        TextView tv = rowView.findViewById(R.id.spinnerItem);
        // Each item needs a product, since the row text is that product's description.
        tv.setText(currRowVal.getProduct().getDescription());
        return rowView;
    }
}
