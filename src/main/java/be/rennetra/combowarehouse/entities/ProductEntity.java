/*
 * Serializable product with fixed id, number, description, barcode and picking order, plus mutable
 * flags, expiration settings, inventory lots and packing units. Most of its logic matches barcodes
 * by their trailing characters. The getBarcodeContainingString overloads and
 * findMatchingPackingUnit scan packingUnitBarcodes in list order and return the first hit.
 * isPrimaryPackingUnit checks an InventoryRunKey against the product barcode or the primary
 * packing unit. Lists are kept as the references passed or set.
 */
package be.rennetra.combowarehouse.entities;

import be.rennetra.combowarehouse.activities.inventory.structure.InventoryRunKey;
import be.rennetra.combowarehouse.model.Lot;

import java.io.Serializable;
import java.util.List;

public class ProductEntity implements Serializable {
    private final String productId;
    private final String productNumber;
    private final String description;
    private final String barcode;
    private boolean noStockMovement;
    private AndroidPackingUnitEntity primaryPackingUnit;
    private final String pickingOrder;
    private List<AndroidPackingUnitBarcode> packingUnitBarcodes;
    private List<AndroidPackingUnitEntity> packingUnits;
    private boolean lotIrrelevant;
    private boolean autoSetExpirationDate;
    /**
     * An Integer, so it is null when no value was set; readers must handle null before unboxing.
     */
    private Integer expirationValueAugend;
    private List<Lot> inventoryLots;


    public List<Lot> getInventoryLots() {
        return inventoryLots;
    }

    public void setInventoryLots(List<Lot> inventoryLots) {
        this.inventoryLots = inventoryLots;
    }

    public AndroidPackingUnitEntity getPrimaryPackingUnit() {
        return primaryPackingUnit;
    }

    public ProductEntity(String productId, String productNumber, String description, String barcode, AndroidPackingUnitEntity primaryPackingUnit, String pickingOrder, List<AndroidPackingUnitBarcode> packingUnitBarcodes) {
        this.productId = productId;
        this.productNumber = productNumber;
        this.description = description;
        this.barcode = barcode;
        this.primaryPackingUnit = primaryPackingUnit;
        this.pickingOrder = pickingOrder;
        this.packingUnitBarcodes = packingUnitBarcodes;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductNumber() {
        return productNumber;
    }

    public String getDescription() {
        return description;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getPickingOrder() {
        return pickingOrder;
    }

    public boolean isNoStockMovement() {
        return noStockMovement;
    }

    public void setNoStockMovement(boolean noStockMovement) {
        this.noStockMovement = noStockMovement;
    }

    public List<AndroidPackingUnitBarcode> getPackingUnitBarcodes() {
        return packingUnitBarcodes;
    }

    public List<AndroidPackingUnitEntity> getPackingUnits() {
        return packingUnits;
    }

    public boolean isLotIrrelevant() {
        return lotIrrelevant;
    }

    public void setLotIrrelevant(boolean lotIrrelevant) {
        this.lotIrrelevant = lotIrrelevant;
    }

    public boolean isAutoSetExpirationDate() {
        return autoSetExpirationDate;
    }

    public void setAutoSetExpirationDate(boolean autoSetExpirationDate) {
        this.autoSetExpirationDate = autoSetExpirationDate;
    }

    public Integer getExpirationValueAugend() {
        return expirationValueAugend;
    }

    public void setExpirationValueAugend(Integer expirationValueAugend) {
        this.expirationValueAugend = expirationValueAugend;
    }

    /**
     * Compares the last six characters of toSearch and of each barcode. As both are six long,
     * contains means equality, e.g. "5412345678901" matches "8712345678901" on "678901". toSearch
     * and each non-null barcode examined must be at least six long, or substring throws. Returns
     * null when the list is null or empty or nothing matches.
     */
    public String getBarcodeContainingString(String toSearch) {
        String result = null;
        if (packingUnitBarcodes != null && !packingUnitBarcodes.isEmpty()) {
            final String zoomed = toSearch.substring(toSearch.length() - 6);
            AndroidPackingUnitBarcode found = packingUnitBarcodes.stream().filter(
                    unitBarcode -> unitBarcode.getBarcode() != null && unitBarcode.getBarcode().substring(unitBarcode.getBarcode().length() - 6).contains(zoomed)
            ).findFirst().orElse(null);
            if (found != null) {
                result = found.getBarcode();
            }
        }
        return result;
    }

    /**
     * Works like the six-character version with the suffix length given by chars. chars must not
     * exceed the length of toSearch or of any barcode examined before a match.
     */
    public String getBarcodeContainingString(String toSearch, int chars) {
        String result = null;
        if (packingUnitBarcodes != null && !packingUnitBarcodes.isEmpty()) {
            final String zoomed = toSearch.substring(toSearch.length() - chars);
            AndroidPackingUnitBarcode found = packingUnitBarcodes.stream().filter(
                    unitBarcode -> unitBarcode.getBarcode() != null && unitBarcode.getBarcode().substring(unitBarcode.getBarcode().length() - chars).contains(zoomed)
            ).findFirst().orElse(null);
            if (found != null) {
                result = found.getBarcode();
            }
        }
        return result;
    }
    public boolean isPrimaryPackingUnit(InventoryRunKey key) {
        // A missing key is treated as the primary packing unit.
        if (key == null) {
            return true;
        }
        // When both barcodes exist they decide alone and the lengths must match. Above six
        // characters only the last six are compared, so "0001234567" and "9991234567" match; at
        // six or fewer the whole strings must be equal. A mismatch returns false without looking
        // at packing units.
        if (barcode != null && key.getItemBarcode() != null) {
            if (barcode.length() == key.getItemBarcode().length()) {
                if (barcode.length() > 6) {
                    if (barcode.substring(barcode.length() - 6).equals(key.getItemBarcode().substring(key.getItemBarcode().length() - 6))) {
                        return true;
                    }
                } else if (barcode.equals(key.getItemBarcode())) {
                    return true;
                }
            }
        } else if (primaryPackingUnit != null && key.getPackingUnit() != null && primaryPackingUnit.getId().equals(key.getPackingUnit().getId())) {
            // Reached only when either barcode is null; then the two packing unit ids must be
            // equal.
            return true;
        }
        return false;
    }

    public boolean isBarcodeEmpty() {
        // True only for a null barcode on a product that moves stock; a no-stock-movement product
        // never counts as empty.
        return !isNoStockMovement() && getBarcode() == null;
    }

    @Override
    public String toString() {
        return description;
    }

    public AndroidPackingUnitBarcode findMatchingPackingUnit(String tagOfPackingUnit) {
        // A null tag, or one shorter than six characters, never matches.
        if (tagOfPackingUnit == null || tagOfPackingUnit.length() < 6) {
            return null;
        }
        if (getPackingUnitBarcodes() != null) {
            for (var barcode : getPackingUnitBarcodes()) {
                // Skips null entries and barcodes shorter than six or shorter than the tag, so the
                // suffix substring below stays in range.
                if (barcode == null
                        || barcode.getBarcode() == null
                        || barcode.getBarcode().length() < 6
                        || barcode.getBarcode().length() - tagOfPackingUnit.length() < 0) {
                    continue;
                }
                // Compares the barcode's tail of the tag's length, ignoring case: tag "ab1234"
                // matches barcode "9900AB1234".
                if (barcode.getBarcode().substring(barcode.getBarcode().length() - tagOfPackingUnit.length()).equalsIgnoreCase(tagOfPackingUnit)) {
                    return barcode;
                }
            }
        }
        return null;
    }
}
