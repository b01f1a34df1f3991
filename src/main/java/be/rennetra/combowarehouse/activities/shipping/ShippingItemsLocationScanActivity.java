/*
 * Adapts the shared location-scan screen to shipments. The pallet choice is hidden, and the
 * location that is shown, stored and read as a barcode is the current item's bin location. Once a
 * location is handled, the screen moves straight on to the next activity with the shipping order
 * type.
 */
package be.rennetra.combowarehouse.activities.shipping;

import android.view.View;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.activities.OrderItemsLocationScanActivity;
import be.rennetra.combowarehouse.entities.LocationEntity;
import be.rennetra.combowarehouse.enums.BusinessEntityType;
import be.rennetra.combowarehouse.enums.OrderType;
import be.rennetra.combowarehouse.model.ShippingHeader;
import be.rennetra.combowarehouse.model.ShippingItem;

public class ShippingItemsLocationScanActivity extends OrderItemsLocationScanActivity<ShippingHeader, ShippingItem> {

    @Override
    protected void updatePalletButtons() {
        palletOptionsLayout.setVisibility(View.GONE);
        // The labels are still set even though the layout holding them is hidden.
        palletProcess.setText(this.getResources().getString(R.string.palletShipping));
        noPalletProcess.setText(this.getResources().getString(R.string.noPalletShipping));
    }

    @Override
    protected void updateLocationAndNavigateToItem() {
        // Nothing is updated here; this step only navigates to the next screen.
        startNextActivity();
    }

    @Override
    protected void palletOptionsLayoutVisibility() {
        palletOptionsLayout.setVisibility(View.GONE);
    }

    @Override
    public String getLocationText() {
        return this.getResources().getString(R.string.location);
    }

    @Override
    public String getLocation() {
        // Expects currentProcessingItem to be set; an item without a location gives null.
        if (currentProcessingItem.getLocation() != null) {
            return currentProcessingItem.getLocation().getBinlocation();
        }
        return null;
    }

    @Override
    protected void setLocation(LocationEntity selectedLocation) {
        // The chosen location is kept on the item itself, so later screens read it from there.
        currentProcessingItem.setLocation(selectedLocation);
    }

    @Override
    public String getLocationBarcodeString() {
        // Both the location and its barcode must be present; otherwise null is returned.
        if (currentProcessingItem.getLocation() != null
                && currentProcessingItem.getLocation().getBarcode() != null) {
            return currentProcessingItem.getLocation().getBarcode();
        }
        return null;
    }

    @Override
    public void startNextActivity() {
        startNextActivity(this, processingEntity, OrderType.SHIPPING);
    }

    @Override
    public BusinessEntityType getEntityType() {
        return BusinessEntityType.Shipping;
    }

}
