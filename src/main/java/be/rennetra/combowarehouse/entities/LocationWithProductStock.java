/*
 * Pairs one location with a product id and the stock quantity held there. All three are fixed at
 * construction and read back through getters only.
 */
package be.rennetra.combowarehouse.entities;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Immutable. Stock of one product at one location.
 */
public class LocationWithProductStock implements Serializable {
    private final LocationEntity location;
    private final String productId;
    private final BigDecimal stock;

    public LocationWithProductStock(LocationEntity location, String productId, BigDecimal stock) {
        this.location = location;
        this.productId = productId;
        // Any argument may be null; each reference is stored exactly as passed.
        this.stock = stock;
    }

    public LocationEntity getLocation() {
        return location;
    }

    public String getProductId() {
        return productId;
    }

    public BigDecimal getStock() {
        return stock;
    }
}
