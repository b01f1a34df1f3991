/*
 * Lot number, quantity and expiration time as freely settable fields. No setter checks its
 * argument, so null, zero or negative quantities are kept as given.
 */
package be.rennetra.combowarehouse.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDateTime;

/**
 * Mutable. One lot of a product with its quantity and expiration time.
 */
public class Lot implements Serializable {
    private String lotNr;
    private BigDecimal quantity;
    /**
     * Local time with no zone or offset; RetrofitClient's shared Gson writes and reads it as ISO
     * text.
     */
    private LocalDateTime expirationTime;

    public String getLotNr() {
        return lotNr;
    }

    public void setLotNr(String lotNr) {
        this.lotNr = lotNr;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public LocalDateTime getExpirationTime() {
        return expirationTime;
    }

    public void setExpirationTime(LocalDateTime expirationTime) {
        this.expirationTime = expirationTime;
    }
}
