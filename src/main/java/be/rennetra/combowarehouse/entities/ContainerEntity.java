/*
 * Serializable container record whose identity is its barcode: equals and hashCode read only
 * containerBarCode. Two instances with different ids, types or link fields therefore still compare
 * equal when their barcodes match. The barcode and type are fixed at construction and the id has a
 * setter.
 */
package be.rennetra.combowarehouse.entities;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.Objects;

public class ContainerEntity implements Serializable {
    private String id;
    private LocalDateTime lastUsedAt;
    /**
     * These start as no linked orders and not linked to picking or shipping; this class offers
     * only getters for them.
     */
    private String linkedOrders = null;
    private boolean linkedToPicking = false;
    private boolean linkedToShipping = false;
    private final String containerBarCode;
    private final ContainerTypeEntity containerType;
    public ContainerEntity(String containerBarCode, ContainerTypeEntity containerType) {
        this.containerBarCode = containerBarCode;
        this.containerType = containerType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContainerBarCode() {
        return containerBarCode;
    }

    public ContainerTypeEntity getContainerType() {
        return containerType;
    }

    public String getLinkedOrders() {
        return linkedOrders;
    }

    public boolean isLinkedToPicking() {
        return linkedToPicking;
    }

    public boolean isLinkedToShipping() {
        return linkedToShipping;
    }

    public LocalDateTime getLastUsedAt() {
        return lastUsedAt;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ContainerEntity entity = (ContainerEntity) o;
        // containerBarCode must be non-null here, or equals throws NullPointerException; hashCode
        // hashes the same single field, so equal objects share a hash.
        return containerBarCode.equals(entity.containerBarCode);
    }

    @Override
    public int hashCode() {
        return Objects.hash(containerBarCode);
    }
}
