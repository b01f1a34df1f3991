/*
 * Location scan step of the delivery flow, specialising the generic order location scan screen for
 * delivery headers and items. It hides the status and pallet option controls, relabels the pallet
 * buttons for delivery, reads the bin location and barcode of the current item, and writes a
 * scanned location onto every item being processed. Confirming a location performs no update here
 * and goes straight on to the image upload screen, passing the processing entity along.
 */
package be.rennetra.combowarehouse.activities.delivery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.activities.OrderItemsLocationScanActivity;
import be.rennetra.combowarehouse.entities.LocationEntity;
import be.rennetra.combowarehouse.enums.BusinessEntityType;
import be.rennetra.combowarehouse.model.DeliveryHeader;
import be.rennetra.combowarehouse.model.DeliveryItem;

public class DeliveryItemsLocationScanActivity extends OrderItemsLocationScanActivity<DeliveryHeader, DeliveryItem> {

    @Override
    protected void mapContentView() {
        setContentView(R.layout.activity_delivery_items_location_scan);
    }

    @Override
    protected void mapLayout() {
        super.mapLayout();
        // Mapped after the base layout so its fields exist; the text is filled in by setValues.
        orderNumberTv = (TextView) findViewById(R.id.orderNumber);

        // Status
        status.setVisibility(View.GONE);
        // Delivery does not show a status, so both the label and its value are hidden.
        statusTv.setVisibility(View.GONE);
    }

    @Override
    protected void setValues() {
        super.setValues();
        orderNumberTv.setText(orderNumber);
    }

    @Override
    protected void updatePalletButtons() {
        // Hide the pallet options
        if (palletOptionsLayout != null) {
            // The pallet options stay hidden here and in palletOptionsLayoutVisibility; the null
            // checks cover layouts that lack these views.
            palletOptionsLayout.setVisibility(View.GONE);
        }
        // Set the pallet button text to Delivery
        if (palletProcess != null) {
            palletProcess.setText(getResources().getString(R.string.palletDelivery));
            // noPalletProcess is relabelled only when palletProcess exists, so both buttons are
            // expected together.
            noPalletProcess.setText(getResources().getString(R.string.noPalletDelivery));
        }
    }

    @Override
    protected void updateLocationAndNavigateToItem() {
        // No location update of its own happens here; the flow goes straight to image upload.
        startNextActivity();
    }

    @Override
    protected void palletOptionsLayoutVisibility() {
        if (palletOptionsLayout != null) {
            palletOptionsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public String getLocationText() {
        return getResources().getString(R.string.location);
    }

    @Override
    public String getLocation() {
        // Returns null when the current item has no location yet.
        if(currentProcessingItem.getLocation() != null){
            return currentProcessingItem.getLocation().getBinlocation();
        }
        return null;
    }

    @Override
    protected void setLocation(LocationEntity location) {
        // The same location is written to each item in the batch; a null list leaves every item
        // unchanged.
        if (processingEntity.getItemsBeingProcessed() != null) {
            for (DeliveryItem itemPallItem : processingEntity.getItemsBeingProcessed()) {
                itemPallItem.setLocation(location);
            }
        }
    }

    @Override
    public String getLocationBarcodeString() {
        // Returns null when either the location or its barcode is missing.
        if (currentProcessingItem.getLocation() != null && currentProcessingItem.getLocation().getBarcode() != null) {
            return currentProcessingItem.getLocation().getBarcode();
        }
        return null;
    }

    @Override
    public void startNextActivity() {
        // Initialize an intent
        final Intent intent = new Intent(this, DeliveryImageUploadActivity.class);
        // Create a Bundle
        final Bundle bundle = new Bundle();
        // The entity carries items being processed, so the image upload screen uses the
        // delivered-items title and later goes to the summary.
        bundle.putSerializable("processingEntity", processingEntity);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public BusinessEntityType getEntityType() {
        return BusinessEntityType.Delivery;
    }

    @Override
    public int getViewReference() {
        // Selects the resource array describing the steps of the delivery location scan flow.
        return R.array.deliveryLocationScanFlow;
    }

}
