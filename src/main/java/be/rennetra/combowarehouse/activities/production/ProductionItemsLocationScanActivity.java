/*
 * Adapts the shared order location scan screen to the steps of a production order, where the
 * location is the workplace where materials are consumed. Most item fields are hidden, and the
 * product name area lists the processed materials instead. Location text and barcode come from the
 * production processing entity's workplace location, while a newly set location is written onto
 * every step being processed. A location update goes straight to the next activity of the
 * production flow.
 */
package be.rennetra.combowarehouse.activities.production;

import android.view.View;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.activities.OrderItemsLocationScanActivity;
import be.rennetra.combowarehouse.entities.LocationEntity;
import be.rennetra.combowarehouse.entities.processingEntity.ProductionProcessingEntity;
import be.rennetra.combowarehouse.enums.BusinessEntityType;
import be.rennetra.combowarehouse.enums.OrderType;
import be.rennetra.combowarehouse.model.ProductionOrderHeader;
import be.rennetra.combowarehouse.model.ProductionOrderStep;

import java.util.ArrayList;

public class ProductionItemsLocationScanActivity extends OrderItemsLocationScanActivity<ProductionOrderHeader, ProductionOrderStep> {

    /**
     * Typed view of the inherited processingEntity, assigned at the start of setValues;
     * getLocation, setLocation and getLocationBarcodeString use it without a null check, so they
     * need setValues to have run first.
     */
    ProductionProcessingEntity productionProcessingEntity = null;

    @Override
    protected void mapLayout() {
        super.mapLayout();
        // productNameTv is set twice in this method, and the later materialsProcessed label is the
        // one that shows.
        itemNumberTv.setText(mContext.getString(R.string.step));
        itemTypeTv.setVisibility(View.GONE);
        itemType.setVisibility(View.GONE);
        productNameTv.setText(mContext.getString(R.string.stepMaterial));
        productBarcodeTv.setText(mContext.getString(R.string.materialBarcode));
        quantityTvField.setText(R.string.consumedQuantityLabel);
        productNameTv.setText(mContext.getString(R.string.materialsProcessed));
        productBarcode.setVisibility(View.GONE);
        productBarcodeTv.setVisibility(View.GONE);
        // The quantity field is hidden here, yet setValues still writes the consumed quantity into
        // it.
        quantityField.setVisibility(View.GONE);
        quantityTvField.setVisibility(View.GONE);
        packingUnit.setVisibility(View.GONE);
        itemNumberTv.setVisibility(View.GONE);
        itemNumber.setVisibility(View.GONE);
        status.setVisibility(View.GONE);
        statusTv.setVisibility(View.GONE);
    }

    @Override
    protected void setValues() {
        // Assigned before the base call, so any callback into the location methods during
        // super.setValues already sees the typed entity.
        productionProcessingEntity = (ProductionProcessingEntity) this.processingEntity;
        super.setValues();
        quantityField.setText((currentProcessingItem.getConsumedQuantity().toString()));
        // The product name view shows the processed materials text taken from the processing
        // entity, not a single product.
        productName.setText(productionProcessingEntity.getProcessedMaterials());
    }

    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.machineScan);
    }

    @Override
    protected void updatePalletButtons() {
        palletOptionsLayout.setVisibility(View.GONE);
    }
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
        return getResources().getString(R.string.workplaceLocation);
    }

    @Override
    public String getLocation() {
        // Returns the workplace description, where the header screen shows the bin location; null
        // when no workplace is set.
        if (productionProcessingEntity.getWorkplaceLocation() == null) {
            return null;
        }
        return productionProcessingEntity.getWorkplaceLocation().getDescription();
    }

    @Override
    protected void setLocation(LocationEntity location) {
        // The cast requires the items to be held in an ArrayList, else ClassCastException; each
        // step gets the same LocationEntity instance, and an empty list changes nothing.
        for (ProductionOrderStep productionOrderStep: (ArrayList<ProductionOrderStep>) productionProcessingEntity.getItemsBeingProcessed()){
            productionOrderStep.setStepLocation(location);
        }
    }

    @Override
    public String getLocationBarcodeString() {
        // Null when no workplace location is set; otherwise that location's barcode, which may
        // itself be null.
        return productionProcessingEntity.getWorkplaceLocation() != null ?
                productionProcessingEntity.getWorkplaceLocation().getBarcode() :
                null;
    }

    @Override
    public void startNextActivity() {
        startNextActivity(ProductionItemsLocationScanActivity.this, processingEntity, OrderType.PRODUCTION);
    }

    @Override
    public BusinessEntityType getEntityType() {
        return BusinessEntityType.ProductionOrder;
    }

    @Override
    public int getViewReference() {
        return R.array.productionItemsLocationScanFlow;
    }
}
