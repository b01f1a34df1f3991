/*
 * Represents one line of a delivery as an OrderItem: ordered, delivered and damaged quantities,
 * product, location, packing unit, container and lots, plus flags for what the user has entered.
 * The quantity getters turn null into zero and rescale stored values, and the derived amounts
 * (missing quantity, and delivered quantity after damage) are built on those getters.
 * getNextStatus combines the damaged quantity, the user's chosen action and the delivered quantity
 * to choose among the current status's allowed successors. Items form a tree through parentItem,
 * which updateLocation walks to move a whole subtree.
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

public class DeliveryItem implements Serializable, OrderItem {
    private String itemId;
    private String itemNr;
    private String headerId;
    private ProductEntity product;
    private BigDecimal orderedQuantity;
    private BigDecimal deliveredQuantity;
    private BigDecimal damagedQuantity;
    private String reasonForMismatch;
    private LocationEntity location;
    private StatusEntity itemStatus;
    private String parentItem;
    private String itemType;
    private LocalDateTime lastChangedAt = null;

    private String sscc;
    private AndroidPackingUnitEntity packingUnit;
    private ContainerTypeEntity containerType;
    private ContainerEntity container;

    /**
     * Holds the action the user last chose for this item. Null means no action yet, which lets
     * getNextStatus fall through to its quantity-based rule.
     */
    @Exclude
    private StatusReference actionStatus = null;

    private List<Lot> lots;

    @Exclude
    private boolean invalidLotCount;

    @Exclude
    private boolean lotInfoEntered;

    @Exclude
    private boolean qtyInfoEntered;

    public DeliveryItem() {
    }

    public boolean isQtyInfoEntered() {
        return qtyInfoEntered;
    }

    public void setQtyInfoEntered(boolean qtyInfoEntered) {
        this.qtyInfoEntered = qtyInfoEntered;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemNr() {
        return itemNr;
    }

    public void setItemNr(String itemNr) {
        this.itemNr = itemNr;
    }

    public String getHeaderId() {
        return headerId;
    }

    public void setHeaderId(String headerId) {
        this.headerId = headerId;
    }

    public ProductEntity getProduct() {
        return product;
    }

    public void setProduct(ProductEntity product) {
        this.product = product;
    }

    public BigDecimal getQuantity() {
        return getOrderedQuantity();
    }

    public BigDecimal getOrderedQuantity() {
        // A null value reads as BigDecimal.ZERO, and any stored value is rescaled to the app-wide
        // quantity scale with HALF_UP; for example, with a scale of 2, 4.125 becomes 4.13. The
        // delivered and damaged getters follow the same rule.
        return orderedQuantity != null ? orderedQuantity.setScale(Utils.getQuantityScale(), RoundingMode.HALF_UP) : BigDecimal.ZERO;
    }

    @Override
    public BigDecimal getQuantityToBeScanned() {
        return getOrderedQuantity();
    }

    @Override
    public BigDecimal getConfirmedQuantity() {
        return getDeliveredQuantity();
    }

    /**
     * Computes ordered minus delivered minus damaged, all through the null-safe getters: ordered
     * 10, delivered 7 and damaged 2 give 1. Over-delivery gives a negative result, e.g. 10 - 11 -
     * 0 = -1.
     */
    public BigDecimal getMissingQuantity() {
        return this.getQuantity().subtract(this.getDeliveredQuantity()).subtract(this.getDamagedQuantity());
    }

    public void setOrderedQuantity(BigDecimal orderedQuantity) {
        this.orderedQuantity = orderedQuantity;
    }

    public BigDecimal getDeliveredQuantity() {
        return deliveredQuantity != null ? deliveredQuantity.setScale(Utils.getQuantityScale(), RoundingMode.HALF_UP) : BigDecimal.ZERO;
    }

    public String getQuantityWithPackingUnit(BigDecimal quantity) {
        // stripTrailingZeros drops padding (2.50 becomes 2.5), and toPlainString keeps whole
        // numbers out of exponent form, so 100.00 prints as 100 rather than 1E+2. The quantity
        // argument must not be null.
        return quantity.stripTrailingZeros().toPlainString() + " " + getPackingUnitDescription();
    }

    public void setDeliveredQuantity(BigDecimal deliveredQuantity) {
        this.deliveredQuantity = deliveredQuantity;
    }

    public BigDecimal getDamagedQuantity() {
        return damagedQuantity != null ? damagedQuantity.setScale(Utils.getQuantityScale(), RoundingMode.HALF_UP) : BigDecimal.ZERO;
    }

    public void setDamagedQuantity(BigDecimal damagedQuantity) {
        this.damagedQuantity = damagedQuantity;
    }

    public void updateDamagedQuantity(BigDecimal damagedQuantity) {
        this.damagedQuantity = damagedQuantity;
        // Delivered is recomputed so that ordered equals delivered plus damaged, leaving nothing
        // missing: ordered 10 with 3 damaged gives delivered 7. A null argument fails in subtract.
        this.deliveredQuantity = this.getQuantity().subtract(damagedQuantity);
    }

    public String getReasonForMismatch() {
        return reasonForMismatch;
    }

    public void setReasonForMismatch(String reasonForMismatch) {
        this.reasonForMismatch = reasonForMismatch;
    }

    /**
     * Writes to the mismatch-reason field, so a blocking reason overwrites any mismatch reason and
     * vice versa.
     */
    public void setBlockingReason(String reason) {
        setReasonForMismatch(reason);
    }

    public LocationEntity getLocation() {
        return location;
    }

    public void setLocation(LocationEntity location) {
        this.location = location;
    }

    /**
     * Sets this item's location, then recurses into each child found in fullItemList, so the whole
     * subtree ends up at the same location. The parent links must form a tree, since a cycle would
     * recurse without end.
     */
    public void updateLocation(LocationEntity location, List<DeliveryItem> fullItemList) {
        this.setLocation(location);

        List<DeliveryItem> children = findItemChildren(fullItemList);
        if (children != null) {
            for (DeliveryItem child : children) {
                child.updateLocation(location, fullItemList);
            }
        }
    }


    public String getBinLocation() {
        if (getLocation() != null) {
            return getLocation().getBinlocation();
        }
        return null;
    }

    public StatusEntity getItemStatus() {
        return itemStatus;
    }

    public void setItemStatus(StatusEntity itemStatus) {
        this.itemStatus = itemStatus;
    }

    public String getParentItem() {
        return parentItem;
    }

    public void setParentItem(String parentItem) {
        this.parentItem = parentItem;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public LocalDateTime getLastChangedAt() {
        return lastChangedAt;
    }

    public void setLastChangedAt(LocalDateTime lastChangedAt) {
        this.lastChangedAt = lastChangedAt;
    }

    /**
     * Only the listed fields are set; headerId, sscc, damaged quantity, lots, lastChangedAt, the
     * action status and the entry flags keep their defaults.
     */
    public static DeliveryItem factory(String itemId, String itemNr, String itemType, ProductEntity product,
                                       BigDecimal orderedQuantity, BigDecimal deliveredQuantity, LocationEntity location,
                                       StatusEntity itemStatus, String parentItem,
                                       ContainerTypeEntity containerType, ContainerEntity container,
                                       AndroidPackingUnitEntity packingUnit) {
        DeliveryItem item = new DeliveryItem();

        item.setItemId(itemId);
        item.setItemNr(itemNr);
        item.setItemType(itemType);
        item.setProduct(product);
        item.setOrderedQuantity(orderedQuantity);
        item.setDeliveredQuantity(deliveredQuantity);
        item.setLocation(location);
        item.setItemStatus(itemStatus);
        item.setParentItem(parentItem);

        item.setContainer(container);
        item.setContainerType(containerType);
        item.setPackingUnit(packingUnit);

        return item;
    }

    public ContainerTypeEntity getContainerType() {
        return containerType;
    }

    public void setContainerType(ContainerTypeEntity containerType) {
        this.containerType = containerType;
    }

    public ContainerEntity getContainer() {
        return container;
    }

    public void setContainer(ContainerEntity container) {
        this.container = container;
    }

    /**
     * Returns a new list holding just this item, so callers that handle linked groups treat a
     * delivery item as a group of one.
     */
    public List<? extends OrderItem> getLinkedItems() {
        List<OrderItem> list = new ArrayList<>();
        list.add(this);
        return list;
    }

    public String getSscc() {
        return sscc;
    }

    public void setSscc(String sscc) {
        this.sscc = sscc;
    }

    public AndroidPackingUnitEntity getPackingUnit() {
        return packingUnit;
    }

    public void setPackingUnit(AndroidPackingUnitEntity packingUnit) {
        this.packingUnit = packingUnit;
    }

    public StatusReference getActionStatus() {
        return actionStatus;
    }

    public void setActionStatus(StatusReference actionStatus) {
        this.actionStatus = actionStatus;
    }

    /**
     * When both items have a location, they are ordered by bin location string, which compares
     * lexicographically (A10 sorts before A9). Otherwise the item numbers are compared as
     * integers, e.g. "9" against "10" gives -1, and a non-numeric item number throws
     * NumberFormatException.
     */
    public static int compareItem(DeliveryItem item1, DeliveryItem item2) {
        if (item1.getLocation() != null && item2.getLocation() != null) {
            return ( item1.getLocation().getBinlocation()).compareTo(item2.getLocation().getBinlocation());
        } else {
            return Integer.parseInt(item1.getItemNr()) - Integer.parseInt(item2.getItemNr());
        }
    }

    public StatusEntity getNextStatus() {
        // Requires a non-null item status, because candidates come from its allowed successors.
        // findFirst takes the first match in that list's order and returns null when nothing
        // matches.
        List<StatusEntity> availableStatuses = getItemStatus().getAllowedNext();

        // look for next statuses which can match received user action
        if (this.getDamagedQuantity().compareTo(BigDecimal.ZERO) > 0) {
            // Any damaged quantity takes precedence over the chosen action, sending the item to
            // the first incomplete successor.
            return availableStatuses.stream().filter(s -> s.getState().isIncomplete()).findFirst().orElse(null);
        } else if (this.getActionStatus() != null) {
            // postProcess, complete and manco each map to the matching successor state; any other
            // action value yields null.
            switch (this.getActionStatus()) {
                case postProcess:
                    return availableStatuses.stream().filter(s -> s.getState().isPostProcess()).findFirst().orElse(null);
                case complete:
                    return availableStatuses.stream().filter(s -> s.getState().isCompleted()).findFirst().orElse(null);
                case manco:
                    return availableStatuses.stream().filter(s -> s.getState().isIncomplete()).findFirst().orElse(null);
            }
            return null;
        } else {
            if (this.isStarted()) {
                // no action so far, but we have changed quantity: then we keep active state (otherwise: nothing)
                if (this.getQuantity().compareTo(this.getDeliveredQuantity()) <= 0) {
                    // Delivered at least ordered, e.g. 10 of 10 or 11 of 10, moves the item to
                    // post-processing, while 6 of 10 keeps the current status.
                    return availableStatuses.stream().filter(s -> s.getState().isPostProcess()).findFirst().orElse(null);
                } else {
                    return this.getItemStatus();
                }
            }
        }

        // An item that is not started and has no action and no damage gets no next status.
        return null;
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

    /**
     * Returns false when there is no product, so items without a product never ask for lots.
     */
    public boolean isLotRelevant() {
        return getProduct() != null && !getProduct().isLotIrrelevant();
    }
}
