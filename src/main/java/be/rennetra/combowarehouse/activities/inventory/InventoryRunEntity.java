/*
 * Tracks what has been counted during an inventory run: a map from product key to counted record,
 * a running total of scanned units, and a list of the same records for exchange with callers.
 * initializeProductReferenceAndDetails builds the map from the list. updateInventoryDetails adds
 * or re-counts entries and shows a toast. updateInventoryList copies the map back into the list,
 * so the list reflects map edits only after that call. The existing-reference field holds the last
 * recorded key, and the three change checks compare new scan values against it.
 */
package be.rennetra.combowarehouse.activities.inventory;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.inventory.structure.InventoryRunKey;
import be.rennetra.combowarehouse.entities.AndroidPackingUnitEntity;
import be.rennetra.combowarehouse.entities.InventoryRunStructure;
import be.rennetra.combowarehouse.entities.ProductEntity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

public class InventoryRunEntity implements Serializable {

    private Context mContext;

    private HashMap<InventoryRunKey, InventoryRunStructure> productReferenceAndDetails;
    /**
     * Sum of the integer parts of the recorded quantities; intValue drops fractions, so a quantity
     * of 2.7 adds 2.
     */
    private int numberOfProductsScanned = 0;
    private boolean enableScan = true;
    private ArrayList<InventoryRunStructure> inventoryUpdateList;
    private InventoryRunKey currentProductReference;
    /**
     * Key most recently passed to updateInventoryDetails; the change checks compare against it,
     * and nothing in this class clears it.
     */
    private InventoryRunKey existingProductReference;
    private ProductEntity selectedProductInListViewDialog = null;
    private ProductEntity productScannedInManualDialog = null;

    public InventoryRunEntity(Context mContext) {
        this.mContext = mContext;
        this.productReferenceAndDetails = new HashMap<InventoryRunKey, InventoryRunStructure>();
        this.numberOfProductsScanned = 0;
        this.inventoryUpdateList = new ArrayList<InventoryRunStructure>();
    }

    public InventoryRunKey getCurrentProductReference() {
        return currentProductReference;
    }

    public void setCurrentProductReference(InventoryRunKey currentProductReference) {
        this.currentProductReference = currentProductReference;
    }

    public InventoryRunKey getExistingProductReference() {
        return existingProductReference;
    }

    public void setExistingProductReference(InventoryRunKey existingProductReference) {
        this.existingProductReference = existingProductReference;
    }

    public boolean isEnableScan() {
        return enableScan;
    }

    public void setEnableScan(boolean enableScan) {
        this.enableScan = enableScan;
    }

    public int getNumberOfProductsScanned() {
        return numberOfProductsScanned;
    }

    public void setNumberOfProductsScanned(int numberOfProductsScanned) {
        this.numberOfProductsScanned = numberOfProductsScanned;
    }

    /**
     * Counts distinct keys, including zero-quantity entries recorded for a null product.
     */
    public int getNumberOfDistinctProductsScanned() {
        if(productReferenceAndDetails != null && !productReferenceAndDetails.isEmpty()) {
            return productReferenceAndDetails.keySet().size();
        }
        return 0;
    }

    public ProductEntity getSelectedProductInListViewDialog() {
        return selectedProductInListViewDialog;
    }

    public void setSelectedProductInListViewDialog(ProductEntity selectedProductInListViewDialog) {
        this.selectedProductInListViewDialog = selectedProductInListViewDialog;
    }

    public ProductEntity getProductScannedInManualDialog() {
        return productScannedInManualDialog;
    }

    public void setProductScannedInManualDialog(ProductEntity productScannedInManualDialog) {
        this.productScannedInManualDialog = productScannedInManualDialog;
        // Besides storing the product, copies onto it the lots of each list record with the same
        // product id; when several records match, the last one in the list wins.
        if(CollectionUtils.isNotEmpty(inventoryUpdateList)) {
            for (InventoryRunStructure inventoryRunStructure : inventoryUpdateList) {
                if(productScannedInManualDialog != null && inventoryRunStructure.getProduct() != null && productScannedInManualDialog.getProductId().equals(inventoryRunStructure.getProduct().getProductId())) {
                    productScannedInManualDialog.setInventoryLots(inventoryRunStructure.getLots());
                }
            }
        }
    }

    public ArrayList<InventoryRunStructure> getInventoryUpdateList() {
        return inventoryUpdateList;
    }

    public void setInventoryUpdateList(ArrayList<InventoryRunStructure> inventoryUpdateList) {
        this.inventoryUpdateList = inventoryUpdateList;
    }

    public HashMap<InventoryRunKey, InventoryRunStructure> getProductReferenceAndDetails() {
        return productReferenceAndDetails;
    }

    public void setProductReferenceAndDetails(HashMap<InventoryRunKey, InventoryRunStructure> productReferenceAndDetails) {
        this.productReferenceAndDetails = productReferenceAndDetails;
    }

    /**
     * Rebuilds the map from the list with new keys. A record with an item barcode is keyed by
     * barcode and product number with no packing unit; otherwise it is keyed by product number and
     * packing unit. A record with neither is stored under a null key.
     */
    public void initializeProductReferenceAndDetails() {
        setProductReferenceAndDetails(new HashMap<InventoryRunKey, InventoryRunStructure>());
        if(inventoryUpdateList != null && !inventoryUpdateList.isEmpty()) {
            for (InventoryRunStructure inventoryRunStructure : inventoryUpdateList) {
                InventoryRunKey inventoryRunKey = null;
                if(inventoryRunStructure.getKey().getItemBarcode() != null) {
                    inventoryRunKey = InventoryRunKey.factory(inventoryRunStructure.getKey().getItemBarcode(), inventoryRunStructure.getKey().getProductNumber(), null);
                }
                else if(inventoryRunStructure.getKey().getProductNumber() != null) {
                    inventoryRunKey = InventoryRunKey.factory(null, inventoryRunStructure.getKey().getProductNumber(), inventoryRunStructure.getKey().getPackingUnit());
                }
                // The total is added to rather than reset, so this should run once per loaded
                // list; records of 3 and 2.5 add 5.
                setNumberOfProductsScanned(getNumberOfProductsScanned() + inventoryRunStructure.getQuantity().intValue());
                getProductReferenceAndDetails().put(inventoryRunKey, inventoryRunStructure);
            }
        }
    }

    /**
     * Empties and refills the same list object from the map values, so callers holding the list
     * see the update. The order follows map iteration, not the order of scanning.
     */
    public void updateInventoryList() {
        this.inventoryUpdateList.clear();
        for(InventoryRunKey inventoryRunKey : productReferenceAndDetails.keySet()) {
            InventoryRunStructure inventoryRunStructure = productReferenceAndDetails.get(inventoryRunKey);
            inventoryUpdateList.add(inventoryRunStructure);
        }
    }

    /**
     * Records a count under the given key and replaces any record with an equal key. The replaced
     * quantity is not subtracted from the total, so re-counts go through the other overload.
     */
    public void updateInventoryDetails(ProductEntity product, BigDecimal quantity, InventoryRunKey productReference) {
        this.existingProductReference = productReference;
        if(product != null) {
            InventoryRunStructure inventoryRunStructure = new InventoryRunStructure();
            inventoryRunStructure.setQuantity(quantity);
            inventoryRunStructure.setProduct(product);
            inventoryRunStructure.setKey(productReference);
            // Lots are taken from the key, so the key must carry the lots counted for this
            // product.
            inventoryRunStructure.setLots(productReference.getLots());
            this.productReferenceAndDetails.put(productReference, inventoryRunStructure);
            this.numberOfProductsScanned += quantity.intValue();
            String message = mContext.getString(R.string.scanned) + (": ") + product.getProductNumber() + (" - ") + product.getDescription();
            Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
        }
        else {
            // With no product, a zero-quantity record whose own key is built from the barcode
            // string "-1" is stored under the given key. The total is unchanged, but the key still
            // counts as distinct.
            InventoryRunStructure inventoryRunStructure = new InventoryRunStructure();
            inventoryRunStructure.setQuantity(BigDecimal.ZERO);
            inventoryRunStructure.setKey(InventoryRunKey.factory("-1", null, null));
            this.productReferenceAndDetails.put(productReference, inventoryRunStructure);
        }
    }

    public void updateInventoryDetails(InventoryRunStructure inventoryStructure, BigDecimal quantity) {
        BigDecimal oldQuantity = inventoryStructure.getQuantity();
        // Swaps the old quantity for the new one in the total; for example, a total of 10 with a
        // record changing from 4 to 6 becomes 12.
        this.numberOfProductsScanned = this.numberOfProductsScanned - inventoryStructure.getQuantity().intValue() + quantity.intValue();
        inventoryStructure.setQuantity(quantity);
        String message = mContext.getString(R.string.quantityUpdated) + inventoryStructure.getDescription() + " " + mContext.getString(R.string.oldQuantity) + (": ") + oldQuantity.toString() + mContext.getString(R.string.newQuantity) + (": ")+ quantity.toString();
        Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }

    public boolean isProductChanged(String newProductNumber) {
        // True only when a previous key exists and has a product number different from the new
        // one; a missing key or missing product number reports no change.
        return existingProductReference != null && existingProductReference.getProductNumber() != null && !existingProductReference.getProductNumber().equals(newProductNumber);
    }

    public boolean isBarcodeChanged(String newItemBarcode) {
        // A previous key without a barcode counts as changed as soon as any barcode arrives; with
        // no previous key the result is false.
        return  existingProductReference != null
                && ((existingProductReference.getItemBarcode() != null && !existingProductReference.getItemBarcode().equals(newItemBarcode))
                ||
                (existingProductReference.getItemBarcode() == null && newItemBarcode != null)
                );
    }

    public boolean isPackingUnitChanged(AndroidPackingUnitEntity newPackingUnit) {
        // Packing units are compared by id, so newPackingUnit must be non-null whenever the
        // previous key has a packing unit.
        return  existingProductReference != null
                && ((existingProductReference.getPackingUnit() != null && !existingProductReference.getPackingUnit().getId().equals(newPackingUnit.getId()))
                ||
                (existingProductReference.getPackingUnit() == null && newPackingUnit != null)
        );
    }

    /**
     * Returns the first matching key, or null. For non-barcode lookups, the current reference
     * needs a product number and a packing unit; entries without a product number or packing unit
     * never match.
     */
    public InventoryRunKey getExistingReferenceFromList(InventoryRunKey currentProductReference) {
        if(productReferenceAndDetails != null) {
            // Iteration follows HashMap order, so when several keys match, which one is returned
            // is not fixed.
            for (Map.Entry<InventoryRunKey, InventoryRunStructure> entry : productReferenceAndDetails.entrySet()) {
                // Barcode keys match on barcode only, other keys on product number and packing unit
                if(currentProductReference.getItemBarcode() != null) {
                    if(currentProductReference.getItemBarcode().equals(entry.getKey().getItemBarcode())) {
                        return entry.getKey();
                    }
                }
                else if(currentProductReference.getProductNumber().equals(entry.getKey().getProductNumber())
                        && entry.getKey().getPackingUnit() != null
                        && entry.getKey().getPackingUnit().getId().equals(currentProductReference.getPackingUnit().getId())) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }
}
