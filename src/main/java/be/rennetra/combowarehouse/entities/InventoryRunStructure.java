/*
 * Mutable serializable line of an inventory run: an InventoryRunKey, the product, the quantity,
 * step, location and recorded lots. Two flags marked Exclude hold whether lot information was
 * entered and whether the lot count is invalid. The description helpers and toString read through
 * to the product, and isLotRelevant asks the product whether lots apply.
 */
package be.rennetra.combowarehouse.entities;

import be.rennetra.combowarehouse.activities.inventory.structure.InventoryRunKey;
import be.rennetra.combowarehouse.model.Lot;
import be.rennetra.combowarehouse.utilities.core.Exclude;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class InventoryRunStructure implements Serializable {
    private InventoryRunKey key;
    private ProductEntity product;
    private BigDecimal quantity;
    private String step;
    private String location;
    private List<Lot> lots;
    @Exclude private boolean invalidLotCount;
    @Exclude private boolean lotInfoEntered;

    public ProductEntity getProduct() {
        return this.product;
    }

    public BigDecimal getQuantity() {
        // Null reads as zero; otherwise the scale is forced to 0 with no rounding mode, so 7.000
        // becomes 7 while 7.5 makes setScale throw ArithmeticException.
        return this.quantity != null ? this.quantity.setScale(0) : BigDecimal.ZERO;
    }

    public void setProduct(ProductEntity product) {
        this.product = product;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public InventoryRunKey getKey() {
        return key;
    }

    public void setKey(InventoryRunKey key) {
        this.key = key;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDescription() {
        return product.getDescription();
    }

    public String getDescriptionWithBarcode() {
        // Both tests reduce to a null barcode, because isBarcodeEmpty also requires it null. Then
        // only the description is returned; otherwise barcode "5410" and "Milk" give "5410-Milk".
        // The product must not be null.
        if (product.isBarcodeEmpty() || product.getBarcode() == null) {
            return getDescription();
        }
        return product.getBarcode() + "-" + getDescription();
    }

    @Override
    public String toString() {
        return getDescription();
    }

    public List<Lot> getLots() {
        return lots;
    }

    public void setLots(List<Lot> lots) {
        this.lots = lots;
    }

    public boolean isInvalidLotCount() {
        return invalidLotCount;
    }

    public void setInvalidLotCount(boolean invalidLotCount) {
        this.invalidLotCount = invalidLotCount;
    }

    public boolean isLotInfoEntered() {
        return lotInfoEntered;
    }

    public void setLotInfoEntered(boolean lotInfoEntered) {
        this.lotInfoEntered = lotInfoEntered;
    }

    public boolean isLotRelevant() {
        // A missing product counts as not lot relevant.
        return getProduct() != null && !getProduct().isLotIrrelevant();
    }
}
