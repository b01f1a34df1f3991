/*
 * Lists relocation items with product, quantity and the source and target bin locations. getView
 * follows the view-holder pattern: a row is inflated and its four text views are tagged only when
 * no recycled row is given. Every call then refills them from the item at that position in the
 * constructor's list.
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

public class RelocationViewAdapter extends ArrayAdapter<RelocationItemStructure> {
    private final Context context;
    private final List<RelocationItemStructure> relocationItemStructures;
    private final int resource;

    public RelocationViewAdapter(@NonNull Context context, int resource, int textViewResourceId, List<RelocationItemStructure> relocationItemStructures) {
        super(context, resource, textViewResourceId, relocationItemStructures);
        this.context = context;
        this.relocationItemStructures = relocationItemStructures;
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Lookups run only for newly inflated rows; a recycled row reuses the holder stored in its
        // tag.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(resource, parent, false);
            RelocationViewAdapter.ViewHolder holder = new RelocationViewAdapter.ViewHolder();
            holder.relocationProduct = (TextView) row.findViewById(R.id.relocationProduct);
            holder.relocationQuanity = (TextView) row.findViewById(R.id.relocationQuanity);
            holder.relocationLocationFrom = (TextView) row.findViewById(R.id.relocationLocationFrom);
            holder.relocationLocationTo = (TextView) row.findViewById(R.id.relocationLocationTo);
            row.setTag(holder);
        }
        RelocationItemStructure relocationItemStructure = relocationItemStructures.get(position);
        RelocationViewAdapter.ViewHolder holder = (RelocationViewAdapter.ViewHolder) row.getTag();
        // The product text is the description followed by the product number in brackets, for
        // example "Stretch film(10045)"; the product must be non-null.
        String product = relocationItemStructure.getProduct().getDescription()+"("+relocationItemStructure.getProduct().getProductNumber()+")";
        holder.relocationProduct.setText(product);
        // The quantity must be non-null and is shown in its toString form.
        String quantity = relocationItemStructure.getQuantity().toString();
        holder.relocationQuanity.setText(quantity);
        // Both locations must be non-null; each side shows only its bin location string.
        holder.relocationLocationFrom.setText(relocationItemStructure.getLocationFrom().getBinlocation());
        holder.relocationLocationTo.setText(relocationItemStructure.getLocationTo().getBinlocation());
        return row;
    }

    private static class ViewHolder {
        private TextView relocationProduct;
        private TextView relocationQuanity;
        private TextView relocationLocationFrom;
        private TextView relocationLocationTo;
    }
}
