/*
 * Drives the scan screen for materials consumed by a production step. setValues casts the shared
 * processing entity, clears the step's update-to-done flag and, for a material marked as no stock
 * movement, replaces quantity scanning with a product taken checkbox. Container set-up and the
 * multi-product spinner apply only to materials that move stock, and the scan details adapter is
 * fed from the entity's container product scan overview list. Confirming either records the
 * checkbox and moves on directly or runs ProductionProcessingUtil's exception check, with this
 * activity passed in the step position.
 */
package be.rennetra.combowarehouse.activities.production;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.adapters.ProductionItemScanDetailsViewAdapter;
import be.rennetra.combowarehouse.core.activities.PalletItemsScanActivity;
import be.rennetra.combowarehouse.entities.processingEntity.ProductionProcessingEntity;
import be.rennetra.combowarehouse.enums.BusinessEntityType;
import be.rennetra.combowarehouse.model.ProductionOrderHeader;
import be.rennetra.combowarehouse.model.ProductionOrderStep;
import be.rennetra.combowarehouse.utilities.ProductionProcessingUtil;

import java.math.BigDecimal;

public class ProductionItemsScanActivity extends PalletItemsScanActivity<ProductionOrderHeader, ProductionOrderStep> {

    /**
     * Typed view of the inherited processingEntity, assigned at the start of setValues;
     * initializeItemScanData calls through it, so it needs setValues to have run first.
     */
    ProductionProcessingEntity productionProcessingEntity = null;

    /**
     * Public access to the step being processed, for code that holds this activity.
     */
    public ProductionOrderStep getCurrentProcessingItem() {
        return currentProcessingItem;
    }

    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.updateStep);
    }

    @Override
    protected void mapLayout() {
        super.mapLayout();
        scanPalletButton.setVisibility(View.GONE);
        qtyScannedTv.setText(R.string.consumedQuantity);
        qtyConfirmedTv.setText(R.string.consumedQuantityLabel);
        qtyRequestedTv.setText(R.string.requiredQuantityLabel);
        productBarcodeTv.setText(R.string.materialBarcode);
    }

    @Override
    protected void postInitialization() {
        super.postInitialization();
        // No-stock-movement materials skip container initialisation; all others get it after the
        // base post-initialisation.
        if (this.currentProcessingItem != null && this.currentProcessingItem.getProduct().isNoStockMovement()) {
            return;
        }
        postContainerInitialization();
    }

    @Override
    protected void toggleVisibility() {
        super.toggleVisibility();
        scanLayout.setVisibility(View.GONE);
        scanPalletButton.setVisibility(View.GONE);
        locationLayout.setVisibility(View.GONE);
        stockLayout.setVisibility(View.GONE);

        // For no-stock-movement materials the method stops here, so the multi-product spinner is
        // never shown for them.
        if (this.currentProcessingItem != null && this.currentProcessingItem.getProduct().isNoStockMovement()) {
            return;
        }

        // With the multi-product flow on, the product spinner takes the place of the single
        // product name.
        if (this.processingEntity.isMultiProductFlowEnabled()) {
            productListSpinner.setVisibility(View.VISIBLE);
            productName.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initializeItemScanDetailsViewAdapter() {

        // The adapter lists the entity's container product scan overview for the current step's
        // product and is built with the application context.
        itemScanDetailsViewAdapter = new ProductionItemScanDetailsViewAdapter(getApplicationContext(),
                this.processingEntity.getContainerProductScanOverviewList(),
                currentProcessingItem.getProduct());


    }

    @Override
    protected void setValues() {
        // Cast before the base call, so callbacks made during super.setValues can already use the
        // typed entity.
        productionProcessingEntity = (ProductionProcessingEntity) this.processingEntity;
        super.setValues();
        if (this.currentProcessingItem != null && this.currentProcessingItem.getProduct() != null) {
            // The step's update-to-done flag is reset to false each time values are bound to this
            // screen.
            this.currentProcessingItem.setUpdateToDone(false);
            if (this.currentProcessingItem.getProduct().isNoStockMovement()) {
                quantityScanLayout.setVisibility(View.GONE);
                scanLayout.setVisibility(View.GONE);
                scanPalletButton.setVisibility(View.GONE);
                noStockMovementLayout.setVisibility(View.VISIBLE);
                productTaken.setChecked(this.currentProcessingItem.isProductTaken());
            }
        }
    }

    @Override
    protected void addListeners() {
        super.addListeners();

    }

    @Override
    protected LinearLayout getQuantityLayout() {
        // No-stock-movement materials use the shared ship or no-stock-movement quantity layout;
        // all others use the pick layout.
        if (this.currentProcessingItem != null && this.currentProcessingItem.getProduct().isNoStockMovement()) {
            return findViewById(R.id.shipOrNoStockMovementQuantityLayout);
        }
        return findViewById(R.id.pickQuantityLayout);
    }


    @Override
    protected BigDecimal getInitialQuantityAlreadyScanned() {
        // The consumed total starts from the quantity the step already records, so reopening a
        // step continues from its earlier consumption.
        return currentProcessingItem.getConsumedQuantity();
    }

    @Override
    protected void getOrderItem(String intentExtra) {

    }

    @Override
    protected void initializeItemScanData() {
        // Delegates to the typed entity, which must already be set by setValues.
        productionProcessingEntity.initializeItemScanData();
    }

    @Override
    protected void initializeProductData() {
        // Loading product data here just means refreshing the scan details adapter.
        updateItemsScanDetailViewAdapter();
    }

    @Override
    protected String getLocationText() {
        return currentProcessingItem.getLocationText(mContext);
    }

    @Override
    protected String getQuantity() {
        return currentProcessingItem.getQuantityDetails(mContext);
    }

    @Override
    protected void checkForExceptionsAndProceed() {
        // A pallet barcode that was entered but not yet verified stops the step with a toast.
        if (!TextUtils.isEmpty(currentPalletBarcode) && !isPalletVerified) {
            Toast.makeText(this, R.string.scanPalletBarcode, Toast.LENGTH_SHORT).show();
        } else if (this.currentProcessingItem.getProduct() != null && this.currentProcessingItem.getProduct().isNoStockMovement()) {

            // A no-stock-movement material stores the checkbox as product taken and goes to the
            // next activity without the exception check that other materials pass through.
            currentProcessingItem.setProductTaken(productTaken.isChecked());
            ProductionProcessingUtil.startNextActivity(this, null, this.processingEntity, this.quantityAlreadyScanned);
        } else {

            // This first and null second marks a step scan, the reverse of the header product scan
            // screen.
            ProductionProcessingUtil.checkForExceptionsAndProceed(this, null, this.processingEntity, this.quantityAlreadyScanned);
        }
    }

    @Override
    public void startNextActivity() {
        ProductionProcessingUtil.startNextActivity(this, null, this.processingEntity, this.quantityAlreadyScanned);
    }

    @Override
    public BusinessEntityType getEntityType() {
        return BusinessEntityType.ProductionOrder;
    }

    @Override
    public int getViewReference() {
        return R.array.productionItemsScanFlow;
    }
}
