/*
 * Feeds a spinner with TransportRoute entries, showing each route's description in a spinner_item
 * row. The closed view and the dropdown both go through getCustomView, so they render identically.
 * The constructor keeps the given list, which is both the source of row data and the value
 * getTransportRoutes returns.
 */
package be.rennetra.combowarehouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.entities.TransportRoute;

import java.util.List;

public class TransportRouteAdapter extends ArrayAdapter<TransportRoute> {
    /**
     * Overwritten on every row bind, so it names the last route drawn rather than the selected
     * one.
     */
    TransportRoute currRowVal = null;
    private Context context;
    private List<TransportRoute> transportRoutes;
    LayoutInflater inflater;

    public TransportRouteAdapter(Context context, int textViewResourceId,
                          List<TransportRoute> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.transportRoutes = objects;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public List<TransportRoute> getTransportRoutes() {
        return transportRoutes;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position,View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    // Called for each row that is shown
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        // A row view handed back for reuse skips inflation; a new one is inflated without
        // attaching it to the parent.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.spinner_item, parent, false);
        }

        //  Get single row value from arraylist and show in row
        currRowVal = transportRoutes.get(position);
        TextView text1 = convertView.findViewById(R.id.spinnerItem);
        // The position must be within the list or get throws; only the description reaches the row
        // text.
        text1.setText(currRowVal.getDescription());
        return convertView;
    }

}
