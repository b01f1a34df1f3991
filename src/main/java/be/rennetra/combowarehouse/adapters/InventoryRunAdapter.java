/*
 * Spinner adapter that shows each InventoryRunStructure by its description. The closed spinner and
 * its drop-down list both go through getCustomView, so they share the spinner_item layout.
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
import be.rennetra.combowarehouse.entities.InventoryRunStructure;

import java.util.List;

public class InventoryRunAdapter extends ArrayAdapter<InventoryRunStructure> {
    private Context context;
    private List<InventoryRunStructure> inventoryRunStructures;
    LayoutInflater inflater;
    /**
     * Holds the row bound most recently by getCustomView and is overwritten on each call.
     */
    InventoryRunStructure currRowVal = null;

    public InventoryRunAdapter(@NonNull Context context, int resource, @NonNull List<InventoryRunStructure> objects) {
        super(context, resource, objects);
        this.context = context;
        this.inventoryRunStructures = objects;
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

    /**
     * When a row is passed in, it is reused and only its text is set, so a reused row must come
     * from spinner_item.
     */
    public View getCustomView(int position, View rowView, ViewGroup parent) {
        if (rowView == null) {
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = layoutInflater.inflate(R.layout.spinner_item, parent, false);
        }
        currRowVal = inventoryRunStructures.get(position);
        TextView tv = rowView.findViewById(R.id.spinnerItem);
        tv.setText(currRowVal.getDescription());
        return rowView;
    }
}
