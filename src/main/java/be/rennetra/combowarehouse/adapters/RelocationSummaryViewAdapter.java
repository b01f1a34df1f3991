/*
 * Lists relocation items in two columns, product description and quantity, through an
 * ArrayAdapter. getView inflates the given row layout only when no recycled row is offered, keeps
 * the two text views in a ViewHolder stored as the row's tag, and fills them from the item at that
 * position in the list passed to the constructor.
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
import be.rennetra.combowarehouse.entities.RelocationItemStructure;

import java.util.List;

public class RelocationSummaryViewAdapter extends ArrayAdapter<RelocationItemStructure> {
    private final Context context;
    /**
     * The same list object that is passed to the ArrayAdapter constructor; getView reads items
     * from it directly by position.
     */
    private final List<RelocationItemStructure> relocationItemStructures;
    private final int resource;

    public RelocationSummaryViewAdapter(@NonNull Context context, int resource, int textViewResourceId, List<RelocationItemStructure> relocationItemStructures) {
        super(context, resource, textViewResourceId, relocationItemStructures);
        this.context = context;
        this.relocationItemStructures = relocationItemStructures;
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row already carries its ViewHolder in the tag, so the inflation and view
        // lookups run only for new rows.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(resource, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.productColumn = (TextView) row.findViewById(R.id.productColumn);
            holder.quantityColumn = (TextView) row.findViewById(R.id.quantityColumn);
            row.setTag(holder);
        }
        RelocationItemStructure relocationItemStructure = relocationItemStructures.get(position);
        ViewHolder holder = (ViewHolder) row.getTag();
        // Product and quantity must be non-null; the quantity is shown in its toString form.
        String product = relocationItemStructure.getProduct().getDescription();
        holder.productColumn.setText(product);
        String quantity = relocationItemStructure.getQuantity().toString();
        holder.quantityColumn.setText(quantity);
        return row;
    }

    private static class ViewHolder {
        private TextView productColumn;
        private TextView quantityColumn;
    }
}
