/*
 * Shows pallet summary lines, each given as one comma-separated string, as a key column and a
 * quantity column. getView reuses the holder tagged on a recycled row, or inflates and tags a new
 * one, then splits the entry at that position into the two columns.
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

import java.util.List;

public class ShipmentSummaryViewAdapter extends ArrayAdapter<String> {
    private final Context context;
    private final List<String> palletQuantityList;
    private final int resource;

    public ShipmentSummaryViewAdapter(@NonNull Context context, int resource, int textViewResourceId, List<String> palletQuantityList) {
        super(context, resource, textViewResourceId, palletQuantityList);
        this.context = context;
        this.palletQuantityList = palletQuantityList;
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(resource, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.palletKey = (TextView) row.findViewById(R.id.palletKey);
            holder.quantityInPalletValue = (TextView) row.findViewById(R.id.quantityInPalletValue);
            row.setTag(holder);
        }
        String palletQuantity = palletQuantityList.get(position);
        // Each entry needs the form "key,value": "P01,24" shows P01 and 24, and "A,1,2" shows A
        // and 1 and drops the rest. An entry with no comma, or with an empty value such as "P01,",
        // yields one part and throws ArrayIndexOutOfBoundsException at the second column.
        String[] quantitySplit = palletQuantity.split(",");
        ViewHolder holder = (ViewHolder) row.getTag();
        holder.palletKey.setText(quantitySplit[0]);
        holder.quantityInPalletValue.setText(quantitySplit[1]);
        return row;
    }

    private static class ViewHolder {
        private TextView palletKey;
        private TextView quantityInPalletValue;
    }

}
