/*
 * Holds one shipping order line, with its product, quantities, location, status, container,
 * packing unit and lots, and exposes it through OrderItem so shared order-handling code can scan
 * and confirm it. Quantities are read back rounded half-up to the scale from Utils, with null read
 * as zero, and the loaded quantity doubles as the confirmed quantity. updateLocation walks this
 * item's child items within a caller-supplied list. getStatusOnSummaryPage picks the next status
 * from the current status's allowed successors, driven first by an explicit action status, then by
 * the started state and the quantities.
 */
package be.rennetra.combowarehouse.model;

import be.rennetra.combowarehouse.core.cross.structure.OrderItem;
import be.rennetra.combowarehouse.entities.AndroidPackingUnitEntity;
import be.rennetra.combowarehouse.entities.ContainerEntity;
import be.rennetra.combowarehouse.entities.ContainerTypeEntity;
import be.rennetra.combowarehouse.entities.LocationEntity;
import be.rennetra.combowarehouse.entities.ProductEntity;
import be.rennetra.combowarehouse.entities.StatusEntity;
import be.rennetra.combowarehouse.enums.StatusReference;
import be.rennetra.combowarehouse.utilities.Utils;
import be.rennetra.combowarehouse.utilities.core.Exclude;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public class ShippingItem implements Serializable, OrderItem {
    private String itemId;

    private String itemNr;

    private String headerId;

    private String itemType;

    private ProductEntity product;

    private LocalDateTime shippingDate;

    /**
     * Stored as set, unrounded; only the getters apply the quantity scale.
     */
    private BigDecimal quantity;

    private BigDecimal quantityLoaded;

    private String reasonForMismatch;

    private LocationEntity location;

    private StatusEntity itemStatus;

    private String parentItem;

    private Integer noOfChildren;

    private LocalDateTime lastChangedAt;

    private ContainerEntity container;

    private ContainerTypeEntity containerType;

    private String sscc;

    private AndroidPackingUnitEntity packingUnit;

    private List<Lot> lots;

    /**
     * Null means no explicit action was chosen, which makes getStatusOnSummaryPage fall back to
     * state and quantities.
     */
    @Exclude
    private StatusReference actionStatus = null;

    @Override
    public LocationEntity getLocation() {
        return location;
    }

    public void setLocation(LocationEntity location) {
        this.location = location;
    }

    /**
     * Sets this location here and then recursively on every child found in items, so a whole
     * subtree moves together; recursion goes as deep as the tree, and a null children list ends
     * it.
     */
    public void updateLocation(LocationEntity location, List<ShippingItem> items) {
        this.setLocation(location);
        List<ShippingItem> children = this.findItemChildren(items);
        if (children != null) {
            for (ShippingItem c : children) {
                c.updateLocation(location, items);
            }
        }
    }

    @Override
    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    @Override
    public String getItemNr() {
        return itemNr;
    }

    public void setItemNr(String itemNr) {
        this.itemNr = itemNr;
    }

    @Override
    public String getHeaderId() {
        return headerId;
    }

    public void setHeaderId(String headerId) {
        this.headerId = headerId;
    }

    @Override
    public ProductEntity getProduct() {
        return product;
    }

    public void setProduct(ProductEntity product) {
        this.product = product;
    }

    /**
     * Rounds half-up on every read without changing the stored value; for example, with a scale of
     * 2, a stored 1.005 reads as 1.01, and a null reads as zero so callers can compare without
     * null checks.
     */
    @Override
    public BigDecimal getQuantity() {
        return  quantity != null ?
                quantity.setScale(Utils.getQuantityScale(), RoundingMode.HALF_UP) :
                BigDecimal.ZERO;
    }

    /**
     * The full ordered quantity is what must be scanned.
     */
    @Override
    public BigDecimal getQuantityToBeScanned() {
        return getQuantity();
    }

    /**
     * Loaded quantity counts as the confirmed quantity.
     */
    @Override
    public BigDecimal getConfirmedQuantity() {
        return getQuantityLoaded();
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getQuantityLoaded() {
        return  quantityLoaded != null ?
                quantityLoaded.setScale(Utils.getQuantityScale(), RoundingMode.HALF_UP) :
                BigDecimal.ZERO;
    }

    public void setQuantityLoaded(BigDecimal quantityLoaded) {
        this.quantityLoaded = quantityLoaded;
    }

    public String getReasonForMismatch() {
        return reasonForMismatch;
    }

    public void setReasonForMismatch(String reasonForMismatch) {
        this.reasonForMismatch = reasonForMismatch;
    }

    /**
     * Blocking reasons share the mismatch-reason field, so setting one overwrites the other.
     */
    @Override
    public void setBlockingReason(String blockingReason) {
        this.setReasonForMismatch(blockingReason);
    }

    @Override
    public StatusEntity getItemStatus() {
        return itemStatus;
    }

    public void setItemStatus(StatusEntity itemStatus) {
        this.itemStatus = itemStatus;
    }

    @Override
    public String getParentItem() {
        return parentItem;
    }

    public void setParentItem(String parentItem) {
        this.parentItem = parentItem;
    }

    public Integer getNoOfChildren() {
        return noOfChildren;
    }

    public void setNoOfChildren(Integer noOfChildren) {
        this.noOfChildren = noOfChildren;
    }

    @Override
    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    @Override
    public LocalDateTime getLastChangedAt() {
        return lastChangedAt;
    }

    public void setLastChangedAt(LocalDateTime lastChangedAt) {
        this.lastChangedAt = lastChangedAt;
    }

    public LocalDateTime getShippingDate() {
        return shippingDate;
    }

    public void setShippingDate(LocalDateTime shippingDate) {
        this.shippingDate = shippingDate;
    }

    @Override
    public ContainerTypeEntity getContainerType() {
        return containerType;
    }

    public void setContainerType(ContainerTypeEntity containerType) {
        this.containerType = containerType;
    }

    @Override
    public ContainerEntity getContainer() {
        return container;
    }

    @Override
    public void setContainer(ContainerEntity container) {
        this.container = container;
    }

    /**
     * Returns a new one-element list holding only this item.
     */
    @Override
    public List<? extends OrderItem> getLinkedItems() {
        List<ShippingItem> l = new ArrayList<ShippingItem>();
        l.add(this);
        return l;
    }

    @Override
    public String getSscc() {
        return sscc;
    }

    public void setSscc(String sscc) {
        this.sscc = sscc;
    }

    @Override
    public AndroidPackingUnitEntity getPackingUnit() {
        return packingUnit;
    }

    public void setPackingUnit(AndroidPackingUnitEntity packingUnit) {
        this.packingUnit = packingUnit;
    }

    @Override
    public StatusReference getActionStatus() {
        return actionStatus;
    }

    @Override
    public void setActionStatus(StatusReference actionStatus) {
        this.actionStatus = actionStatus;
    }

    /**
     * Null when no location is set.
     */
    @Override
    public String getBinLocation() {
        return this.getLocation() != null ? this.getLocation().getBinlocation() : null;
    }

    /**
     * Counts an in-progress item as started as well; itemStatus and its state must be non-null or
     * this throws NullPointerException.
     */
    @Override
    public boolean isStarted() {
        return getItemStatus().getState().isStarted() || getItemStatus().getState().isInProgress();
    }

    @Override
    public boolean isInProgress() {
        return getItemStatus().getState().isInProgress();
    }

    /**
     * Each stream lookup ends in get(), so it throws NoSuchElementException when no allowed
     * successor has the wanted state; an action status outside the three handled cases, or no
     * matching branch, returns null.
     */
    public StatusEntity getStatusOnSummaryPage() {
        List<StatusEntity> allowedNext = this.getItemStatus().getAllowedNext();
        if (this.getActionStatus() != null) {
            switch (this.getActionStatus()) {
                case complete:
                    // complete maps to the first allowed successor whose state is completed, manco
                    // to the first incomplete one, block to the first blocked one.
                    return allowedNext.stream().filter(e -> e.getState().isCompleted()).findFirst().get();
                case manco:
                    return allowedNext.stream().filter(e -> e.getState().isIncomplete()).findFirst().get();
                case block:
                    return allowedNext.stream().filter(e -> e.getState().isBlocked()).findFirst().get();
            }
        } else {
            if (isStarted()) {
                // Example: quantity 10 and loaded 7 compare greater, so the item stays in
                // progress; loaded 10 or 12 yields a complete status built by StatusEntity.factory
                // rather than one taken from allowedNext.
                if (this.getQuantity().compareTo(this.getQuantityLoaded()) > 0) {
                    return allowedNext.stream().filter(e -> e.getState().isInProgress()).findFirst().get();
                } else {
                    return StatusEntity.factory(StatusReference.complete);
                }
            } else if (isInProgress()) {
                if (this.getItemStatus().getState().isIncomplete()) {
                    return StatusEntity.factory(StatusReference.complete);
                } else if (this.getItemStatus().getState().isInProgress()) {
                    return allowedNext.stream().filter(e -> e.getState().isCompleted()).findFirst().get();
                }
            }
        }
        return null;
    }

    /**
     * Orders by bin location string when both items have a location, else by numeric item number;
     * for example, items "10" and "9" give 1, so 9 comes first, unlike string order. Throws
     * NumberFormatException if an item number is not an integer.
     */
    public static int compareItem(ShippingItem a1, ShippingItem a2) {
        if (a1.getLocation() != null && a2.getLocation() != null) {
            return a1.getLocation().getBinlocation().compareTo(a2.getLocation().getBinlocation());

        } else {
            return Integer.parseInt(a1.getItemNr()) - Integer.parseInt(a2.getItemNr());
        }
    }

    /**
     * headerId, shippingDate, sscc, lots, noOfChildren, lastChangedAt and reasonForMismatch stay
     * unset, and actionStatus stays null.
     */
    public static ShippingItem factory(String itemId, String itemNr, String itemType, ProductEntity product, BigDecimal quantity,
                                       BigDecimal quantityLoaded, LocationEntity location, StatusEntity itemStatus,
                                       String parentItem, ContainerTypeEntity containerType, ContainerEntity container,
                                       AndroidPackingUnitEntity packingUnit) {
        ShippingItem result = new ShippingItem();
        result.setItemId(itemId);
        result.setItemNr(itemNr);
        result.setItemType(itemType);
        result.setProduct(product);
        result.setQuantity(quantity);
        result.setQuantityLoaded(quantityLoaded);
        result.setLocation(location);
        result.setItemStatus(itemStatus);
        result.setParentItem(parentItem);
        result.setContainer(container);
        result.setContainerType(containerType);
        result.setPackingUnit(packingUnit);
        return result;
    }

    public List<Lot> getLots() {
        return lots;
    }

    public void setLots(List<Lot> lots) {
        this.lots = lots;
    }

}
