/*
 * Immutable serializable relocation line: item id and number, product, quantity, source and target
 * locations and a status, all fixed by the constructor with no null checks.
 */
package be.rennetra.combowarehouse.entities;

import java.io.Serializable;
import java.math.BigDecimal;

public class RelocationItemStructure implements Serializable {
    private final String itemid;
    private final String itemNr;
    private final ProductEntity product;
    /**
     * Stored as the passed BigDecimal, with no scale or sign rule applied.
     */
    private final BigDecimal quantity;
    private final LocationEntity locationFrom;
    private final LocationEntity locationTo;
    /**
     * Held as a single StatusEntity; because every field is final, a different status needs a new
     * instance.
     */
    private final StatusEntity relocationStatus;

    public RelocationItemStructure(String itemid, String itemNr, ProductEntity product, BigDecimal quantity, LocationEntity locationFrom, LocationEntity locationTo, StatusEntity relocationStatus) {
        this.itemid = itemid;
        this.itemNr = itemNr;
        this.product = product;
        this.quantity = quantity;
        this.locationFrom = locationFrom;
        this.locationTo = locationTo;
        this.relocationStatus = relocationStatus;
    }

    public String getItemid() {
        return itemid;
    }

    public String getItemNr() {
        return itemNr;
    }

    public ProductEntity getProduct() {
        return product;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public LocationEntity getLocationFrom() {
        return locationFrom;
    }

    public LocationEntity getLocationTo() {
        return locationTo;
    }

    public StatusEntity getRelocationStatus() {
        return relocationStatus;
    }
}
