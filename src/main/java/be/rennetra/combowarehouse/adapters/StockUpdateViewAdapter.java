/*
 * Lists counted inventory lines with product, item barcode and quantity. getView fills each row,
 * with recycled rows keeping their ViewHolder in the tag. It builds the quantity text by appending
 * a packing unit description, found either by matching the item barcode against the product's
 * packing unit barcodes or taken from the line's key. updateInventoryRunStructures swaps the list
 * getView reads and redraws.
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
import be.rennetra.combowarehouse.activities.inventory.StockProductScan;
import be.rennetra.combowarehouse.entities.AndroidPackingUnitBarcode;
import be.rennetra.combowarehouse.entities.InventoryRunStructure;

import java.util.List;

public class StockUpdateViewAdapter extends ArrayAdapter<InventoryRunStructure> {
    private final Context context;
    private List<InventoryRunStructure> inventoryRunStructures;
    /**
     * Set only by the second constructor; the first leaves it null.
     */
    private StockProductScan activity;
    private final int resource;

    public StockUpdateViewAdapter(@NonNull Context context, int resource, int textViewResourceId, List<InventoryRunStructure> inventoryRunStructures) {
        super(context, resource, textViewResourceId, inventoryRunStructures);
        this.context = context;
        this.inventoryRunStructures = inventoryRunStructures;
        this.resource = resource;
    }

    public StockUpdateViewAdapter(@NonNull Context context, int resource, int textViewResourceId, List<InventoryRunStructure> inventoryRunStructures, StockProductScan activity) {
        super(context, resource, textViewResourceId, inventoryRunStructures);
        this.context = context;
        this.inventoryRunStructures = inventoryRunStructures;
        this.resource = resource;
        this.activity = activity;
    }

    /**
     * Points getView at the given list and redraws; the list held by the ArrayAdapter superclass
     * stays the one passed to the constructor.
     */
    public void updateInventoryRunStructures(List<InventoryRunStructure> inventoryRunStructures) {
        this.inventoryRunStructures = inventoryRunStructures;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Inflation and view lookups happen only for new rows; a recycled row reuses the holder in
        // its tag.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(resource, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.stockUpdateProduct = (TextView) row.findViewById(R.id.stockUpdateProduct);
            holder.stockUpdateQuantity = (TextView) row.findViewById(R.id.stockUpdateQuantity);
            holder.stockUpdateProductBarcode = (TextView) row.findViewById(R.id.stockUpdateProductBarcode);
            row.setTag(holder);
        }
        InventoryRunStructure inventoryRunStructure = inventoryRunStructures.get(position);
        ViewHolder holder = (ViewHolder) row.getTag();
        // A line without a product shows the noItemsAvailable text; with a product the text is
        // "number - description", for example "1001 - Pallet wrap".
        if (inventoryRunStructure.getProduct() != null) {
            String product = inventoryRunStructure.getProduct().getProductNumber() + " - " + inventoryRunStructure.getProduct().getDescription();
            holder.stockUpdateProduct.setText(product);
        } else {
            holder.stockUpdateProduct.setText(R.string.noItemsAvailable);
        }
        // The barcode is written only when it is present, non-empty and not "-1"; "-1" counts as
        // no barcode, and a row without one shows none.
        if (inventoryRunStructure.getKey() != null && inventoryRunStructure.getKey().getItemBarcode() != null && !inventoryRunStructure.getKey().getItemBarcode().equals("-1") && !inventoryRunStructure.getKey().getItemBarcode().isEmpty()) {
            holder.stockUpdateProductBarcode.setText(inventoryRunStructure.getKey().getItemBarcode());
        } else {
            holder.stockUpdateProductBarcode.setText("");
        }
        // The quantity must be non-null; its toString form is the base that a packing unit suffix
        // is appended to.
        String quantity = inventoryRunStructure.getQuantity().toString();
        // The unit suffix is looked up only when the product has a packing unit barcode list; in
        // this branch the key must be non-null, since its barcode is read without a check.
        if (inventoryRunStructure.getProduct()!=null && inventoryRunStructure.getProduct().getPackingUnitBarcodes()!=null) {
            String pUnitDescription = null;
            if(inventoryRunStructure.getKey().getItemBarcode()!=null && inventoryRunStructure.getKey().getItemBarcode().length() >= 6) {
                // Matches on the last six characters only, e.g. "5410000123456" is compared as
                // "123456". An item barcode shorter than six characters, including "-1", is not
                // matched; a shorter packing unit barcode throws in the filter. The first match wins.
                String barcode = inventoryRunStructure.getKey().getItemBarcode().substring(inventoryRunStructure.getKey().getItemBarcode().length() - 6);
                AndroidPackingUnitBarcode packingUnitBarcode = inventoryRunStructure.getProduct().getPackingUnitBarcodes().stream().filter(p -> p.getBarcode() != null && p.getBarcode().substring(p.getBarcode().length() - 6).equals(barcode)).findFirst().orElse(null);
                if (packingUnitBarcode != null) {
                    pUnitDescription = packingUnitBarcode.getPackingUnit().getDescription();
                }
            } else if(inventoryRunStructure.getKey().getPackingUnit()!=null){
                pUnitDescription = inventoryRunStructure.getKey().getPackingUnit().getDescription();
            }
            if (pUnitDescription!=null) {
                // For example, quantity 12 with a matched unit described as "Box" shows "12 Box".
                quantity = quantity + " " + pUnitDescription ;
            }
        }
        holder.stockUpdateQuantity.setText(quantity);
        return row;
    }

    private static class ViewHolder {
        private TextView stockUpdateProduct;
        private TextView stockUpdateQuantity;
        private TextView stockUpdateProductBarcode;
    }
}
