/*
 * Adapts the pallet item scan screen to the product that a production order header produces. No
 * item or product scan data is loaded, the scan, pallet and stock layouts are hidden, and the
 * running total starts from the header's produced quantity. For a product marked as no stock
 * movement, quantity scanning gives way to a product taken checkbox and a different quantity
 * layout. Confirming hands the processing entity and scanned quantity to ProductionProcessingUtil
 * with this activity in the header position and null for the step screen.
 */
package be.rennetra.combowarehouse.activities.production;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.activities.PalletItemsScanActivity;
import be.rennetra.combowarehouse.enums.BusinessEntityType;
import be.rennetra.combowarehouse.model.ProductionOrderHeader;
import be.rennetra.combowarehouse.model.ProductionOrderStep;
import be.rennetra.combowarehouse.utilities.ProductionProcessingUtil;

import java.math.BigDecimal;

public class ProductionHeaderProductScanActivity extends PalletItemsScanActivity<ProductionOrderHeader, ProductionOrderStep> {

    /**
     * Public access to the header being processed, for code that holds this activity.
     */
    public ProductionOrderHeader getCurrentProcessingHeader() {
        return currentProcessingHeader;
    }

    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.productScan);
    }

    /**
     * Left empty, so the header screen loads no per-item scan data; initializeProductData below is
     * empty too, unlike on the step scan screen.
     */
    @Override
    protected void initializeItemScanData() {

    }

    @Override
    protected void initializeProductData() {

    }

    @Override
    protected void toggleVisibility() {
        super.toggleVisibility();
        scanLayout.setVisibility(View.GONE);
        scanPalletButton.setVisibility(View.GONE);
        stockLayout.setVisibility(View.GONE);
    }

    @Override
    protected void mapLayout() {
        super.mapLayout();
        qtyScannedTv.setText(R.string.producedQuantity);
        qtyConfirmedTv.setText(R.string.producedQuantityLabel);
        qtyRequestedTv.setText(R.string.requestedQuantityLabel);
    }

    @Override
    protected void setValues() {
        super.setValues();
        // Each link is null-checked, so a missing header or product keeps the normal scan layout.
        if (this.currentProcessingHeader != null && this.currentProcessingHeader.getProduct() != null && this.currentProcessingHeader.getProduct().isNoStockMovement()) {
            quantityScanLayout.setVisibility(View.GONE);
            scanLayout.setVisibility(View.GONE);
            scanPalletButton.setVisibility(View.GONE);
            noStockMovementLayout.setVisibility(View.VISIBLE);
            // The checkbox state comes from the current processing item, not from the header.
            productTaken.setChecked(this.currentProcessingItem.isProductTaken());
        }
    }

    @Override
    protected LinearLayout getQuantityLayout() {
        // No-stock-movement products use the shared ship or no-stock-movement quantity layout; all
        // others use the pick layout.
        if (this.currentProcessingHeader != null && this.currentProcessingHeader.getProduct().isNoStockMovement()) {
            return findViewById(R.id.shipOrNoStockMovementQuantityLayout);
        }
        return findViewById(R.id.pickQuantityLayout);
    }

    @Override
    protected BigDecimal getInitialQuantityAlreadyScanned() {
        // The scanned total starts at what the header already records as produced, so earlier
        // production is counted in.
        return currentProcessingHeader.getProducedQuantity();
    }

    @Override
    protected void getOrderItem(String intentExtra) {

    }

    @Override
    protected String getLocationText() {
        return currentProcessingHeader.getLocationText(mContext);
    }

    @Override
    protected String getQuantity() {
        return currentProcessingHeader.getQuantityDetails(mContext);
    }

    @Override
    protected void checkForExceptionsAndProceed() {
        // A pallet barcode that was entered but not yet verified stops the step with a toast; with
        // no pallet barcode, or a verified one, processing goes on.
        if (!TextUtils.isEmpty(currentPalletBarcode) && !isPalletVerified) {
            Toast.makeText(this, R.string.scanPalletBarcode, Toast.LENGTH_SHORT).show();
        } else {
            // Null first and this second marks a header scan; the step scan screen passes the two
            // the other way round.
            ProductionProcessingUtil.checkForExceptionsAndProceed(null, this, processingEntity, quantityAlreadyScanned);
        }
    }

    @Override
    public void startNextActivity() {
        ProductionProcessingUtil.startNextActivity(null, this, processingEntity, quantityAlreadyScanned);
    }

    @Override
    public BusinessEntityType getEntityType() {
        return BusinessEntityType.ProductionOrder;
    }

    @Override
    public int getViewReference() {
        return R.array.productionHeaderProductScanFlow;
    }
}
