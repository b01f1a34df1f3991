/*
 * Handles location scanning for a single picked item. For the current item, the started state uses
 * the pick (from) location and the in-progress state the drop (to) location for the label, bin
 * text, expected barcode and stored scan. Pallet options are hidden. After a scan, the flow moves
 * either to wrapped-item photo capture or to the shared picking navigation.
 */
package be.rennetra.combowarehouse.activities.picking;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.activities.OrderItemsLocationScanActivity;
import be.rennetra.combowarehouse.entities.LocationEntity;
import be.rennetra.combowarehouse.enums.BusinessEntityType;
import be.rennetra.combowarehouse.enums.OrderType;
import be.rennetra.combowarehouse.enums.PickingType;
import be.rennetra.combowarehouse.model.PickingOrderHeader;
import be.rennetra.combowarehouse.model.PickingOrderItem;

public class PickingItemsLocationScanActivity extends OrderItemsLocationScanActivity<PickingOrderHeader, PickingOrderItem> {

    @Override
    protected void updatePalletButtons() {
        palletProcess.setText(getResources().getString(R.string.palletPick));
        noPalletProcess.setText(getResources().getString(R.string.noPalletPick));
    }

    /**
     * Only a started item gets the check mark, the confirmed flag and refreshed details;
     * navigation to the next step happens in every state.
     */
    @Override
    protected void updateLocationAndNavigateToItem() {
        if (currentProcessingItem.isStarted()) {
            verifiedLocation.setImageResource(R.drawable.check_circle);
            locationConfirmed = true;
            updateLocationDetailsOnUI();
        }
        startNextActivity();
    }

    @Override
    protected void palletOptionsLayoutVisibility() {
        palletOptionsLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the same labels as updatePalletButtons, after super.onCreate has run.
        palletProcess.setText(getResources().getString(R.string.palletPick));
        noPalletProcess.setText(getResources().getString(R.string.noPalletPick));
    }

    @Override
    public String getLocationText() {
        if (currentProcessingItem.isStarted()) {
            return getResources().getString(R.string.itemPickLocation);
        }
        if (currentProcessingItem.isInProgress()) {
            return getResources().getString(R.string.itemDropLocation);
        }
        return null;
    }

    @Override
    public String getLocation() {
        if (currentProcessingItem.isStarted() && currentProcessingItem.getLocationFrom() != null) {
            return currentProcessingItem.getLocationFrom().getBinlocation();
        }
        return (currentProcessingItem.isInProgress() && currentProcessingItem.getLocationTo() != null) ?
                currentProcessingItem.getLocationTo().getBinlocation() : null;

    }

    /**
     * Writes with the plain setters, so unlike the pallet scan no other order items or children
     * are updated.
     */
    @Override
    public void setLocation(LocationEntity location) {
        if (currentProcessingItem.isStarted()) {
            currentProcessingItem.setLocationFrom(location);
        }
        if (currentProcessingItem.isInProgress()) {
            currentProcessingItem.setLocationTo(location);
        }
    }

    @Override
    public String getLocationBarcodeString() {
       // Unlike getLocation, a location whose barcode is null is skipped, and the in-progress
       // check is still tried before null is returned.
       if (currentProcessingItem.isStarted()  && currentProcessingItem.getLocationFrom()!=null && currentProcessingItem.getLocationFrom().getBarcode()!=null) {
           return currentProcessingItem.getLocationFrom().getBarcode();
       }
        if (currentProcessingItem.isInProgress()  && currentProcessingItem.getLocationTo()!=null && currentProcessingItem.getLocationTo().getBarcode() !=null) {
            return currentProcessingItem.getLocationTo().getBarcode();
        }

        return null;
    }

    @Override
    public void startNextActivity() {
       // Photo capture follows only for sales-order picking of an in-progress item that carries an
       // SSCC; for example, an in-progress item with no SSCC goes to the shared picking navigation
       // instead.
       if (currentProcessingItem.getPickingType().equals(PickingType.SalesOrderPicking) && currentProcessingItem.isInProgress() && currentProcessingItem.getSscc()!=null) {
            Intent intent = new Intent(this, PickingImageUploadActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("processingEntity", processingEntity);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        else
           startNextActivity(this,processingEntity,OrderType.PICKING);

    }

    @Override
    public BusinessEntityType getEntityType() {
        return BusinessEntityType.Picking;
    }


}
