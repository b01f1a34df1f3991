/*
 * Packing unit with an id, a main barcode and a list of related barcodes. Identity rests on the id
 * alone, so the description and barcodes play no part in equals or hashCode.
 */
package be.rennetra.combowarehouse.entities;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * A packing unit. Equal when the ids are equal; toString() is the description (spinner label).
 */
public class AndroidPackingUnitEntity implements Serializable {
    private String id;
    private String description;
    private String barcode;
    /**
     * The getter hands out this same list reference, and it may be null.
     */
    private List<String> relatedBarcodes;

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getBarcode() {
        return barcode;
    }

    public List<String> getRelatedBarcodes() {
        return relatedBarcodes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Two units whose ids are both null compare equal, since Objects.equals(null, null) is
        // true.
        return Objects.equals(id, ((AndroidPackingUnitEntity) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public String toString() {
        return description;
    }
}
