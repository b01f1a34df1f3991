package be.rennetra.combowarehouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.entities.AndroidPackingUnitEntity;

import java.util.List;

public class PackingUnitAdapter extends ArrayAdapter<AndroidPackingUnitEntity> {

    LayoutInflater inflater;


    AndroidPackingUnitEntity currRowVal = null;

    private Context context;
    private List<AndroidPackingUnitEntity> packingUnits;

    // Constructor to initialize the context and the packingUnits
    public PackingUnitAdapter(Context context, int resource, List<AndroidPackingUnitEntity> packingUnits) {
        super(context, resource, packingUnits);
        this.context = context;
        this.packingUnits = packingUnits;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        // The closed spinner and its dropdown render the same row.
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    // This method creates the custom view for the spinner item, showing only the description
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflate the layout if it doesn't exist
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Always uses spinner_item, whatever resource was passed to the constructor; that
            // argument reaches only the super class.
            convertView = inflater.inflate(R.layout.spinner_item, parent, false);
        }

        // Overwritten on every call, so it holds the row rendered last, not the selected one.
        currRowVal = packingUnits.get(position);

        // Find the TextView in the inflated view and set the description
        TextView spinnerItem = (TextView) convertView.findViewById(R.id.spinnerItem);
        spinnerItem.setText(currRowVal.getDescription());

        return convertView;
    }


}
