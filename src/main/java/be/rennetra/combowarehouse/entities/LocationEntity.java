/*
 * Immutable serializable location holding a bin location, a barcode and a description, all set
 * once in the constructor.
 */
package be.rennetra.combowarehouse.entities;

import java.io.Serializable;

public class LocationEntity implements Serializable {
    private final String binlocation;
    private final String barcode;
    private final String description;

    public LocationEntity(String binlocation, String barcode, String description) {
        this.binlocation = binlocation;
        this.barcode = barcode;
        this.description = description;
    }

    public String getBinlocation() {
        return binlocation;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getDescription() {
        // A null description falls back to the barcode; an empty description is returned
        // unchanged.
        return description == null ? barcode : description;
    }
}
