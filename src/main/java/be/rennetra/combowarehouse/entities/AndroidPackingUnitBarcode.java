/*
 * Serializable bean linking one barcode to an AndroidPackingUnitEntity and to a BigDecimal
 * quantity in PPU. It has only the default constructor, so every field stays null until its setter
 * runs.
 */
package be.rennetra.combowarehouse.entities;

import java.io.Serializable;
import java.math.BigDecimal;

public class AndroidPackingUnitBarcode implements Serializable {

    private AndroidPackingUnitEntity packingUnit;
    private String barcode;
    /**
     * May be null if never set; nothing here checks its scale or sign.
     */
    private BigDecimal quantityInPPU;

    public AndroidPackingUnitEntity getPackingUnit() {
        return packingUnit;
    }

    public void setPackingUnit(AndroidPackingUnitEntity packingUnit) {
        this.packingUnit = packingUnit;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public BigDecimal getQuantityInPPU() {
        return quantityInPPU;
    }

    public void setQuantityInPPU(BigDecimal quantityInPPU) {
        this.quantityInPPU = quantityInPPU;
    }
}
