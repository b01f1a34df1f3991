/*
 * Mutable serializable record of one expiration check: a product at a location and step, its lot
 * number, the expiration time, and an inspection user, inspection expiration time and expired
 * flag. Every field starts null or false and is filled through setters. getDescription and
 * toString both read through to the product.
 */
package be.rennetra.combowarehouse.entities;

import java.io.Serializable;
import java.time.LocalDateTime;

public class DailyExpirationCheckStructure implements Serializable {
    private LocalDateTime expirationTime;
    /**
     * Must be set before getDescription or toString is called, since both dereference it.
     */
    private ProductEntity product;
    private String location;
    private String step;
    private String recordId;
    private String lotNr;
    private String inspectionUser;
    private LocalDateTime inspectionExpirationTime;
    /**
     * Stored as given; nothing here compares inspectionExpirationTime with the current time to
     * derive it.
     */
    private boolean inspectionExpired;

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public ProductEntity getProduct() {
        return product;
    }

    public void setProduct(ProductEntity product) {
        this.product = product;
    }

    public LocalDateTime getExpirationTime() {
        return expirationTime;
    }

    public void setExpirationTime(LocalDateTime expirationTime) {
        this.expirationTime = expirationTime;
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

    public String getLotNr() {
        return lotNr;
    }

    public void setLotNr(String lotNr) {
        this.lotNr = lotNr;
    }

    public String getInspectionUser() {
        return inspectionUser;
    }

    public void setInspectionUser(String inspectionUser) {
        this.inspectionUser = inspectionUser;
    }

    public LocalDateTime getInspectionExpirationTime() {
        return inspectionExpirationTime;
    }

    public void setInspectionExpirationTime(LocalDateTime inspectionExpirationTime) {
        this.inspectionExpirationTime = inspectionExpirationTime;
    }

    public boolean isInspectionExpired() {
        return inspectionExpired;
    }

    public void setInspectionExpired(boolean inspectionExpired) {
        this.inspectionExpired = inspectionExpired;
    }

    @Override
    public String toString() {
        // String conversion yields the product description, not the lot number or location.
        return getDescription();
    }
}
