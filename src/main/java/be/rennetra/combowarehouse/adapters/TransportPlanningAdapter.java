/*
 * Feeds a spinner with TransportPlanning entries, showing each entry's description in a
 * spinner_item row. getView and getDropDownView both hand off to getCustomView, so the closed
 * spinner and its open dropdown draw their rows the same way. The list passed to the constructor
 * is kept as given and is what getTransportPlannings returns and what rows are read from.
 */
package be.rennetra.combowarehouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.entities.TransportPlanning;

import java.util.List;

public class TransportPlanningAdapter extends ArrayAdapter<TransportPlanning> {
    /**
     * Holds the entity of whichever row was bound last; every getCustomView call overwrites it, so
     * it does not track the user's selection.
     */
    TransportPlanning currRowVal = null;
    private Context context;
    private List<TransportPlanning> transportPlannings;
    LayoutInflater inflater;

    public TransportPlanningAdapter(Context context, int textViewResourceId,
                          List<TransportPlanning> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.transportPlannings = objects;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public List<TransportPlanning> getTransportPlannings() {
        return transportPlannings;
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
        // A recycled row is reused as is; only a null convertView inflates a new row, attached to
        // nothing so the spinner can add it itself.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.spinner_item, parent, false);
        }

        //  Get single row value from arraylist and show in row
        currRowVal = transportPlannings.get(position);
        TextView text1 = convertView.findViewById(R.id.spinnerItem);
        // The position must lie inside the list, since get throws IndexOutOfBoundsException
        // otherwise; the row shows only getDescription.
        text1.setText(currRowVal.getDescription());
        return convertView;
    }

}
