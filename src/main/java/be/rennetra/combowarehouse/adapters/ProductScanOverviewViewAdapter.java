/*
 * Fills ListView rows with one scan overview each, in three columns whose meaning depends on the
 * kind of order item. Ordinary items show bin location, available stock and scanned quantity.
 * Production steps show product description, required quantity and scanned quantity. getView
 * recycles rows through a ViewHolder held as the tag and hands the filling to setData, which
 * subclasses can override.
 */
package be.rennetra.combowarehouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.entities.structures.ProductScanOverview;
import be.rennetra.combowarehouse.model.ProductionOrderStep;

import java.util.List;

public class ProductScanOverviewViewAdapter extends ArrayAdapter<ProductScanOverview> {
    private final Context context;
    private final int layoutResId;
    private List<ProductScanOverview> productScanOverviews;

    public ProductScanOverviewViewAdapter(Context context, int layoutResId, List<ProductScanOverview> productScanOverviews) {
        super(context, layoutResId,productScanOverviews);
        this.context = context;
        this.productScanOverviews = productScanOverviews;
        this.layoutResId=layoutResId;
    }
    /**
     * Replaces the list that getView reads and calls notifyDataSetChanged so that visible rows are
     * redrawn.
     */
    public void updateProductScanOverview(List<ProductScanOverview> productScanOverviews){
        this.productScanOverviews = productScanOverviews;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutResId, parent, false);
            vh = new ViewHolder();
            vh.location = (TextView) convertView.findViewById(R.id.location);
            vh.stock = (TextView) convertView.findViewById(R.id.availableStock);
            vh.scanned = (TextView) convertView.findViewById(R.id.quantityScanned);
            convertView.setTag(vh);
        }
        // Rows are read from this class's own list field, not through ArrayAdapter's getItem.
        ProductScanOverview productScanOverview = productScanOverviews.get(position);
        vh = (ViewHolder) convertView.getTag();
        setData(vh,productScanOverview);
        return convertView;
    }

    /**
     * Protected so a subclass can change what each column shows. The holder's three views are
     * already looked up when this is called.
     */
    protected void setData(ViewHolder vh, ProductScanOverview productScanOverview){
        // Production steps show product, required and consumed quantities instead of location and stock
        if (productScanOverview.getOrderItem() instanceof ProductionOrderStep){
            vh.location.setText(productScanOverview.getOrderItem().getProduct().getDescription());
            // toString is called on the required, available and scanned quantities, so the
            // quantity used in each branch must be non-null for the row to render.
            vh.stock.setText(((ProductionOrderStep) productScanOverview.getOrderItem()).getRequiredQuantity().toString());
            vh.scanned.setText(productScanOverview.getScannedQuantity().toString());
        }else {
            vh.location.setText(productScanOverview.getOrderItem().getLocation().getBinlocation());
            vh.stock.setText(productScanOverview.getAvailableStock().toString());
            vh.scanned.setText(productScanOverview.getScannedQuantity().toString());
        }
    }

    private static class ViewHolder {
        private TextView location;
        private TextView stock;
        private TextView scanned;

    }
}
