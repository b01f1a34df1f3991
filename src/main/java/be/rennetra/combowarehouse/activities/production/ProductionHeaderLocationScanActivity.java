/*
 * Adapts the shared order location scan screen to a production order header. It relabels the item
 * number as the order number, hides item type and pallet options, and shows the header's produced
 * quantity. The scanned location is read from and written to the header's own workplace location.
 * A location update goes straight to the next activity of the production flow named by
 * getViewReference.
 */
package be.rennetra.combowarehouse.activities.production;

import android.view.View;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.activities.OrderItemsLocationScanActivity;
import be.rennetra.combowarehouse.entities.LocationEntity;
import be.rennetra.combowarehouse.enums.BusinessEntityType;
import be.rennetra.combowarehouse.enums.OrderType;
import be.rennetra.combowarehouse.model.ProductionOrderHeader;
import be.rennetra.combowarehouse.model.ProductionOrderStep;

public class ProductionHeaderLocationScanActivity extends OrderItemsLocationScanActivity<ProductionOrderHeader, ProductionOrderStep> {

    @Override
    protected void mapLayout() {
        super.mapLayout();
        itemNumberTv.setText(mContext.getString(R.string.orderNumber));
        itemTypeTv.setVisibility(View.GONE);
        itemType.setVisibility(View.GONE);
        quantityTvField.setText(R.string.producedQuantityLabel);
    }

    @Override
    protected void setValues() {
        super.setValues();
        // Runs after the base setValues, so the produced quantity is the text left in this field.
        quantityField.setText((currentProcessingHeader.getProducedQuantity().toString()));
    }

    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.machineScan);
    }

    @Override
    protected void updatePalletButtons() {
        palletOptionsLayout.setVisibility(View.GONE);
    }

    /**
     * No per-step location handling on the header screen: a location update just moves on through
     * startNextActivity.
     */
    @Override
    protected void updateLocationAndNavigateToItem() {
        startNextActivity();
    }

    @Override
    protected void palletOptionsLayoutVisibility() {
        palletOptionsLayout.setVisibility(View.GONE);
    }

    @Override
    public String getLocationText() {
        return getResources().getString(R.string.location);
    }

    /**
     * Returns the workplace's bin location, or null while the header has no workplace location.
     */
    @Override
    public String getLocation() {
        if (currentProcessingHeader.getWorkplaceLocation() != null) {
            return currentProcessingHeader.getWorkplaceLocation().getBinlocation();
        }
        return null;
    }

    @Override
    protected void setLocation(LocationEntity location) {
        currentProcessingHeader.setWorkplaceLocation(location);
    }

    @Override
    public String getLocationBarcodeString() {
        // Null when the header has no workplace location or that location has no barcode.
        if (currentProcessingHeader.getWorkplaceLocation() != null && currentProcessingHeader.getWorkplaceLocation().getBarcode() != null) {
            return currentProcessingHeader.getWorkplaceLocation().getBarcode();
        }
        return null;
    }

    @Override
    public void startNextActivity() {
        // Hands the shared processing entity and OrderType.PRODUCTION to the inherited overload.
        startNextActivity(ProductionHeaderLocationScanActivity.this, processingEntity, OrderType.PRODUCTION);

    }

    @Override
    public BusinessEntityType getEntityType() {
        return BusinessEntityType.ProductionOrder;
    }

    @Override
    public int getViewReference() {
        return R.array.productionHeaderLocationScanFlow;
    }
}
