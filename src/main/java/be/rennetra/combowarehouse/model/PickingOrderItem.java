/*
 * Models one line of a warehouse picking order: the product, the ordered quantity, the pick and
 * drop locations, the quantities confirmed at each, and the item's status. An item can be split:
 * buildAdditionalPickingOrderItem cuts this item's quantity down to what was confirmed and chains
 * a new item for the remainder through additionalItem. Each split-off item points back to the
 * first item of the chain through originalItem. The summary-page helpers walk that chain to add up
 * quantities, list locations and containers, and pick the next status from the current status's
 * allowed successors. Quantity getters round to Utils.getQuantityScale() and read null as zero, so
 * comparisons work on unset values.
 */
package be.rennetra.combowarehouse.model;

import android.content.Context;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.cross.structure.OrderItem;
import be.rennetra.combowarehouse.entities.AndroidPackingUnitEntity;
import be.rennetra.combowarehouse.entities.ContainerEntity;
import be.rennetra.combowarehouse.entities.ContainerTypeEntity;
import be.rennetra.combowarehouse.entities.LocationEntity;
import be.rennetra.combowarehouse.entities.ProductEntity;
import be.rennetra.combowarehouse.entities.StatusEntity;
import be.rennetra.combowarehouse.entities.StatusUtil;
import be.rennetra.combowarehouse.enums.PickingType;
import be.rennetra.combowarehouse.enums.StatusReference;
import be.rennetra.combowarehouse.utilities.Utils;
import be.rennetra.combowarehouse.utilities.core.Exclude;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * The phase checks isStarted and the inherited isInProgress, as well as findItemChildren, come
 * from OrderItem; most display and status methods branch on those two phases.
 */
public class PickingOrderItem implements Serializable, OrderItem {

    /**
     * Identifier of the item; items created by a split get a random UUID here.
     */
    private String itemId;
    private String headerId;
    private String sscc;
    private String itemNr;
    private StatusEntity itemStatus;
    private StatusUtil statusUtil;
    /**
     * Item id of the parent item; updateLocationFrom and updateLocationTo push location changes
     * down to children found through findItemChildren.
     */
    private String parentItem;
    private String itemType;
    private Integer noOfChildren;
    private LocalDateTime lastChangedAt;
    /**
     * Chooses the rules in isInProgress, getConfirmedQuantityText and getStatusOnSummaryPage,
     * which call equals on it, so it must be set before they run.
     */
    private PickingType pickingType;
    private boolean processedViaSales;
    private boolean linkedToProductionBatch;
    /**
     * For products with no stock movement, these yes/no flags stand in for confirmed quantities:
     * From at the pick step, To at the drop step.
     */
    private boolean productTakenFrom;
    private boolean productTakenTo;
    private boolean createNewItem;

    private ProductEntity product;
    private ContainerTypeEntity containerType;
    private ContainerEntity container;
    private AndroidPackingUnitEntity packingUnit;

    /**
     * Raw ordered quantity; getQuantity rounds it and reads null as zero.
     */
    private BigDecimal quantity;
    private LocationEntity locationFrom;
    private LocationEntity locationTo;

    /**
     * Quantities confirmed at the pick location (From) and the drop location (To), stored raw and
     * rounded on read.
     */
    private BigDecimal confirmedFrom;
    private BigDecimal confirmedTo;
    /**
     * Next item in the split chain, or null at its end; set by buildAdditionalPickingOrderItem.
     */
    private PickingOrderItem additionalItem;
    @Exclude
    private PickingOrderItem originalItem;

    /**
     * Free text that setBlockingReason also writes to and that updateDamagedQuantity appends to.
     */
    private String reasonForMismatch;

    /**
     * Subtracted from the confirmed quantity by getNetConfirmedQuantity when it is positive.
     */
    private BigDecimal damagedQuantity;

    private boolean singleProcessor;

    @Exclude
    private StatusReference actionStatus = null;

    @Exclude
    private boolean updateToDone;
    @Exclude
    private boolean invalidLotCount;
    private List<Lot> lots;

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
    public ProductEntity getProduct() {
        return product;
    }

    public void setProduct(ProductEntity product) {
        this.product = product;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    @Override
    public StatusEntity getItemStatus() {
        return itemStatus;
    }

    public void setItemStatus(StatusEntity itemStatus) {
        this.itemStatus = itemStatus;
    }

    public StatusUtil getStatusUtil() {
        return statusUtil;
    }

    public void setStatusUtil(StatusUtil statusUtil) {
        this.statusUtil = statusUtil;
    }

    public PickingOrderItem getAdditionalItem() {
        return additionalItem;
    }

    public void setAdditionalItem(PickingOrderItem additionalItem) {
        this.additionalItem = additionalItem;
    }

    @Override
    public StatusReference getActionStatus() {
        return actionStatus;
    }

    @Override
    public void setActionStatus(StatusReference actionStatus) {
        this.actionStatus = actionStatus;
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

    public boolean isProductTakenFrom() {
        return productTakenFrom;
    }

    public void setProductTakenFrom(boolean productTakenFrom) {
        this.productTakenFrom = productTakenFrom;
    }

    public boolean isProductTakenTo() {
        return productTakenTo;
    }

    public void setProductTakenTo(boolean productTakenTo) {
        this.productTakenTo = productTakenTo;
    }

    public boolean isProcessedViaSales() {
        return processedViaSales;
    }

    public void setProcessedViaSales(boolean processedViaSales) {
        this.processedViaSales = processedViaSales;
    }

    public boolean isLinkedToProductionBatch() {
        return linkedToProductionBatch;
    }

    @Override
    public AndroidPackingUnitEntity getPackingUnit() {
        return packingUnit;
    }

    public void setPackingUnit(AndroidPackingUnitEntity packingUnit) {
        this.packingUnit = packingUnit;
    }

    public LocationEntity getLocationFrom() {
        return locationFrom;
    }

    public void setLocationFrom(LocationEntity locationFrom) {
        this.locationFrom = locationFrom;
    }

    public LocationEntity getLocationTo() {
        return locationTo;
    }

    public void setLocationTo(LocationEntity locationTo) {
        this.locationTo = locationTo;
    }

    public void setConfirmedFrom(BigDecimal confirmedFrom) {
        this.confirmedFrom = confirmedFrom;
    }

    public void setConfirmedTo(BigDecimal confirmedTo) {
        this.confirmedTo = confirmedTo;
    }

    public BigDecimal getDamagedQuantity() {
        return damagedQuantity;
    }

    public void setDamagedQuantity(BigDecimal damagedQuantity) {
        this.damagedQuantity = damagedQuantity;
    }

    public String getReasonForMismatch() {
        return reasonForMismatch;
    }

    public void setReasonForMismatch(String reasonForMismatch) {
        this.reasonForMismatch = reasonForMismatch;
    }

    @Override
    public String getHeaderId() {
        return headerId;
    }

    public void setHeaderId(String headerId) {
        this.headerId = headerId;
    }

    @Override
    public String getSscc() {
        return sscc;
    }

    public void setSscc(String sscc) {
        this.sscc = sscc;
    }

    public PickingType getPickingType() {
        return pickingType;
    }

    public void setPickingType(PickingType pickingType) {
        this.pickingType = pickingType;
    }

    public PickingOrderItem getOriginalItem() {
        return originalItem;
    }

    public void setOriginalItem(PickingOrderItem originalItem) {
        this.originalItem = originalItem;
    }

    public boolean isUpdateToDone() {
        return updateToDone;
    }

    public void setUpdateToDone(boolean updateToDone) {
        this.updateToDone = updateToDone;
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

    // Always treated as a single processor, regardless of the stored flag
    public boolean isSingleProcessor() {
        return true;
    }

    @Override
    public BigDecimal getQuantity() {
        // Rounds half up to the quantity scale; with a scale of 2, 1.005 becomes 1.01. A null
        // quantity reads as zero, so callers can compare without null checks.
        return quantity != null ?
                quantity.setScale(Utils.getQuantityScale(), RoundingMode.HALF_UP) : BigDecimal.ZERO;
    }

    @Override
    public BigDecimal getQuantityToBeScanned() {
        // In the drop phase, when more was picked than ordered (confirmedFrom 12 against quantity
        // 10), all 12 must be scanned. Otherwise the result is the sum of the ordered quantities
        // over the whole split chain, for example 6 on the root plus 4 on its additional item
        // gives 10.
        if ((isInProgress() && this.getConfirmedFrom() != null && this.getConfirmedFrom().compareTo(this.getQuantity()) > 0)) {
            return this.getConfirmedFrom();
        } else {
            BigDecimal qtyToBeScanned = BigDecimal.ZERO;
            for (PickingOrderItem item : this.getLinkedItems()) {
                qtyToBeScanned = qtyToBeScanned.add(item.getQuantity());
            }
            return qtyToBeScanned;
        }
    }

    public boolean isQuantityMissing() {
        // True only in the drop phase when less was picked than ordered; an unset confirmedFrom
        // reads as zero, so an unpicked item in that phase counts as fully missing.
        return isInProgress() && this.getQuantity().compareTo(this.getConfirmedFrom()) > 0;
    }

    public String getUnconfirmedQuantity() {
        if (isQuantityMissing()) {
            // Shortfall as text; quantity 10 and confirmedFrom 7 give 3, printed at the quantity
            // scale. Null when nothing is missing.
            return this.getQuantity().subtract(this.getConfirmedFrom()).toString();
        }
        return null;
    }


    public boolean isQuantityMismatch() {
        // Compares the ordered quantity with the pick-side confirmation in any phase, not only in
        // the current one.
        return this.getQuantity().compareTo(this.getConfirmedFrom()) != 0;
    }

    public boolean isPalletChildrenQuantityMismatch(List<PickingOrderItem> childrenList) {
        // Only checked in the drop phase. Any other phase, or a null or empty list, gives false.
        // The children are passed in by the caller, not looked up here.
        if (this.isInProgress() && childrenList != null && !childrenList.isEmpty()) {
            for (PickingOrderItem item : childrenList) {
                if (item.isQuantityMismatch()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void setContainer(ContainerEntity container) {
        // Stores the container only when a product is already set and that product moves stock.
        // Otherwise the call has no effect, so the product must be set first, as factory and
        // buildAdditionalPickingOrderItem do.
        if (this.getProduct() != null) {
            if (!this.getProduct().isNoStockMovement()) {
                this.container = container;
            }
        }
    }

    @Override
    public List<PickingOrderItem> getLinkedItems() {
        // Starts at the chain's root rather than at this item, so every item of a split returns
        // the same list: the root, then each additionalItem in order. An item that was never split
        // returns a list holding only itself.
        List<PickingOrderItem> linkedItems = new ArrayList<>();

        PickingOrderItem pickingItem = this.originalItem != null ? this.originalItem : this;

        while (pickingItem != null) {
            linkedItems.add(pickingItem);
            pickingItem = pickingItem.getAdditionalItem();
        }

        return linkedItems;
    }

    public void updateLocationFrom(LocationEntity locationFrom, List<PickingOrderItem> items) {

        // Sets this item's pick location, then recurses into each child found in items, so the
        // whole subtree gets the same location; a null child list counts as no children.
        this.setLocationFrom(locationFrom);

        List<PickingOrderItem> itemChildren = this.findItemChildren(items);

        if (itemChildren != null) {
            for (PickingOrderItem itemChild : itemChildren) {
                itemChild.updateLocationFrom(locationFrom, items);
            }
        }
    }

    public void updateLocationTo(LocationEntity locationTo, List<PickingOrderItem> items) {
        // Same recursive walk as updateLocationFrom, for the drop location.
        this.setLocationTo(locationTo);

        List<PickingOrderItem> itemChildren = this.findItemChildren(items);

        if (itemChildren != null) {
            for (PickingOrderItem itemChild : itemChildren) {
                itemChild.updateLocationTo(locationTo, items);
            }
        }
    }

    public BigDecimal getConfirmedFrom() {
        // Never null: an unset value reads as zero, rounded half up to the quantity scale like
        // getQuantity.
        return confirmedFrom != null ?
                confirmedFrom.setScale(Utils.getQuantityScale(), RoundingMode.HALF_UP) : BigDecimal.ZERO;
    }

    public BigDecimal getConfirmedTo() {
        return confirmedTo != null ?
                confirmedTo.setScale(Utils.getQuantityScale(), RoundingMode.HALF_UP) : BigDecimal.ZERO;
    }

    public void updateDamagedQuantity(Context context, BigDecimal damagedQuantity) {
        // The amount must not be null, since its text is appended to the existing reason; for
        // example reason "damaged" and amount 2 become "damaged : 2". getNetConfirmedQuantity
        // later subtracts the stored amount.
        this.setDamagedQuantity(damagedQuantity);
        this.setReasonForMismatch(this.getReasonForMismatch() + " : " + damagedQuantity.toString());
    }

    @Override
    public void setBlockingReason(String reason) {
        this.setReasonForMismatch(reason);
    }

    @Override
    public LocationEntity getLocation() {
        // Started items are being picked, so the pick location applies; in-progress items are
        // being dropped, so the drop location applies; any other phase has no current location.
        // For sales order picking, in progress means the post-process state, as decided in
        // isInProgress.
        if (this.isStarted()) {
            return this.getLocationFrom();
        } else if (this.isInProgress()) {
            return getLocationTo();
        }
        return null;
    }

    @Override
    public String getBinLocation() {
        return this.getLocation() != null ? this.getLocation().getBinlocation() : null;
    }

    public String getConfirmedQuantity(Context context) {

        // Display text for the current phase. Products with no stock movement show a localized yes
        // or no from that phase's taken flag; other products show the confirmed number. Null
        // outside the pick and drop phases.
        if (this.isStarted()) {
            if (this.getProduct() != null && this.getProduct().isNoStockMovement()) {
                return this.isProductTakenFrom() ? context.getString(R.string.yes) : context.getString(R.string.no);
            } else {
                return this.getConfirmedQuantity().toString();
            }
        } else if (this.isInProgress()) {
            if (this.getProduct() != null && this.getProduct().isNoStockMovement()) {
                return this.isProductTakenTo() ? context.getString(R.string.yes) : context.getString(R.string.no);
            } else {
                return this.getConfirmedQuantity().toString();
            }
        }

        return null;
    }

    public String getConfirmedQuantityText(Context context) {
        // Sales order picking labels both phases as picked; other types say picked while started
        // and dropped while in progress. Any other phase gives an empty string, unlike
        // getLocationText, which gives null.
        if (pickingType.equals(PickingType.SalesOrderPicking)) {
            if (isStarted() || isInProgress())
                return context.getResources().getString(R.string.quantityPicked);
        } else {
            if (isStarted())
                return context.getResources().getString(R.string.quantityPicked);
            if (isInProgress())
                return context.getResources().getString(R.string.quantityDropped);

        }
        return "";
    }

    public String getQuantityDetails(Context context) {
        // A product must be set. Products with no stock movement show only the ordered quantity.
        if (this.getProduct().isNoStockMovement())
            return this.getQuantity().toString();

        // Builds confirmed over ordered for the whole chain from the root, separated by the
        // backSlash string resource; root 6 of 6 plus an additional item at 3 of 4 gives 9 and 10.
        // Every linked item must be in the pick or drop phase, because getConfirmedQuantity is
        // null otherwise and the addition would fail.
        List<PickingOrderItem> linkedItems = this.getLinkedItems();
        BigDecimal confirmedTotal = BigDecimal.ZERO;
        BigDecimal quantityTotal = BigDecimal.ZERO;
        for (PickingOrderItem item : linkedItems) {
            confirmedTotal = confirmedTotal.add(item.getConfirmedQuantity());
            quantityTotal = quantityTotal.add(item.getQuantity());
        }
        return confirmedTotal.toString() + " " + context.getResources().getString(R.string.backSlash) + " " + quantityTotal.toString();
    }

    public String getLocationText(Context context) {
        // Label that matches getLocation: pick location while started, drop location while in
        // progress, null otherwise.
        if (this.isStarted()) {
            return context.getResources().getString(R.string.itemPickLocation);
        } else if (this.isInProgress()) {
            return context.getResources().getString(R.string.itemDropLocation);
        }
        return null;
    }

    @Override
    public BigDecimal getConfirmedQuantity() {

        // Pick-side confirmation while started, drop-side confirmation while in progress; null
        // only outside those two phases.
        if (this.isStarted()) {
            return this.getConfirmedFrom() != null ? this.getConfirmedFrom() : BigDecimal.ZERO;
        } else if (this.isInProgress()) {
            return this.getConfirmedTo() != null ? this.getConfirmedTo() : null;
        }

        return null;
    }

    public String getConfirmedQuantityOnSummaryPage(Context context) {

        // Text of the cumulative confirmed quantity from this item to the end of its chain.
        return getCummulativeConfirmedQuantity().toString();
    }

    public BigDecimal getCummulativeConfirmedQuantity() {
        // Products with no stock movement report only this item's value. Otherwise the method adds
        // the confirmed quantities of this item and every later item in the chain, starting here
        // rather than at the root; 6 here plus 3 on the next item gives 9.
        if (this.getProduct() != null && this.getProduct().isNoStockMovement()) {
            return this.getConfirmedQuantity();
        } else {
            BigDecimal cummConfirmedQuantity = this.getConfirmedQuantity();
            PickingOrderItem additionalItem = this.getAdditionalItem();
            while (additionalItem != null) {
                cummConfirmedQuantity = cummConfirmedQuantity.add(additionalItem.getConfirmedQuantity());
                additionalItem = additionalItem.getAdditionalItem();
            }
            return cummConfirmedQuantity;
        }
    }

    public StatusEntity getStatusOnSummaryPage() {
        // itemStatus must be set, since candidates come from its allowed next statuses. Each
        // filter ends in findFirst().get(), so a missing matching successor throws
        // NoSuchElementException.
        List<StatusEntity> nextAllowedStatuses = this.getItemStatus().getAllowedNext();

        // An explicit action takes priority: postProcess, complete, block and manco each select
        // the first allowed successor in that state. Any other action falls through to the final
        // null.
        if (this.getActionStatus() != null) {
            switch (this.getActionStatus()) {
                case postProcess:
                    return nextAllowedStatuses.stream().filter(x -> x.getState().isPostProcess()).findFirst().get();
                case complete:
                    return nextAllowedStatuses.stream().filter(x -> x.getState().isCompleted()).findFirst().get();
                case block:
                    return nextAllowedStatuses.stream().filter(x -> x.getState().isBlocked()).findFirst().get();
                case manco:
                    return nextAllowedStatuses.stream().filter(x -> x.getState().isIncomplete()).findFirst().get();
                default:
                    break;
            }
        } else {

            // Sales order picking: a product with no stock movement completes once taken and
            // otherwise keeps its status. Other products are only judged in the pick or drop phase
            // and give null outside them.
            if (this.getPickingType().equals(PickingType.SalesOrderPicking)) {

                if (this.getProduct() != null && this.getProduct().isNoStockMovement()) {
                    if (this.isProductTakenFrom()) {
                        return statusUtil.getCompletedStatus();
                    } else {
                        return this.itemStatus;
                    }
                } else {
                    if (this.isStarted() || this.isInProgress()) {
                        // Compares net confirmed quantity, after damage, with the ordered
                        // quantity; confirmed 10 with 2 damaged gives 8 against 10, so the item
                        // goes to the in-progress successor. Equal or more completes it.
                        if (this.getNetConfirmedQuantity().compareTo(this.getQuantity()) == -1) {
                            return nextAllowedStatuses.stream().filter(x -> x.getState().isInProgress()).findFirst().get();
                        } else {
                            return statusUtil.getCompletedStatus();
                        }
                    }
                }
            } else if (this.getPickingType().equals(PickingType.DeliveredProductToStock) || this.getPickingType().equals(PickingType.FinishedProductToStock)) {
                // These two types move in two steps. While picking, a short pick keeps the current
                // status and a full pick moves to the in-progress successor. While dropping, a
                // short drop keeps it and a full drop moves to the completed successor.
                if (this.isStarted()) {
                    if (this.getConfirmedFrom() != null && this.getConfirmedFrom().compareTo(this.getQuantity()) < 0) {
                        return this.itemStatus;
                    } else {
                        return nextAllowedStatuses.stream().filter(x -> x.getState().isInProgress()).findFirst().get();
                    }
                } else if (this.isInProgress()) {
                    if (this.getConfirmedTo() != null && this.getConfirmedTo().compareTo(this.getQuantity()) < 0) {
                        return this.itemStatus;
                    } else {
                        return nextAllowedStatuses.stream().filter(x -> x.getState().isCompleted()).findFirst().get();
                    }
                }
            } else {
                if (this.isSingleProcessor()) {
                    // A product with no stock movement completes once taken. Otherwise a pick
                    // short of the ordered quantity gives the incomplete status and anything else
                    // completes; 7 of 10 is incomplete, while 10 or 12 of 10 is completed. These
                    // statuses come from statusUtil, so it must be set.
                    if (this.getProduct() != null && this.getProduct().isNoStockMovement()) {
                        if (this.isProductTakenFrom()) {
                            return statusUtil.getCompletedStatus();
                        } else {
                            return this.itemStatus;
                        }
                    } else if (this.getConfirmedFrom() != null && this.getConfirmedFrom().compareTo(this.getQuantity()) < 0) {
                        return statusUtil.getIncompleteStatus();
                    } else {
                        return statusUtil.getCompletedStatus();
                    }

                } else {
                    if (this.isStarted()) {
                        return nextAllowedStatuses.stream().filter(x -> x.getState().isInProgress()).findFirst().get();
                    } else if (this.isInProgress()) {
                        if (!isUpdateToDone()) {
                            if (this.getProduct() != null && this.getProduct().isNoStockMovement()) {
                                if (this.isProductTakenTo()) {
                                    return nextAllowedStatuses.stream().filter(x -> x.getState().isCompleted()).findFirst().get();
                                } else {
                                    return nextAllowedStatuses.stream().filter(x -> x.getState().isIncomplete()).findFirst().get();
                                }
                            } else if (this.getConfirmedTo() != null && this.getConfirmedTo().compareTo(this.getQuantity()) < 0) {
                                return nextAllowedStatuses.stream().filter(x -> x.getState().isIncomplete()).findFirst().get();
                            } else {
                                return nextAllowedStatuses.stream().filter(x -> x.getState().isCompleted()).findFirst().get();
                            }
                        } else {
                            return nextAllowedStatuses.stream().filter(x -> x.getState().isCompleted()).findFirst().get();
                        }
                    }
                }
            }
        }

        // Reached when an action matches no case or when no phase rule applies.
        return null;
    }


    public String getLocationOnSummaryPage() {

        // Lists the distinct bin locations from this item to the end of its chain, in first-seen
        // order; bins A1, B2, A1 add only A1 and B2. Objects.equals lets items without a location
        // be compared without failing.
        String locationBarcodes = getBinLocation();
        List<String> existingBarcodes = new ArrayList<>();
        existingBarcodes.add(locationBarcodes);
        PickingOrderItem additionalItem = this.getAdditionalItem();
        while (additionalItem != null) {
            String locationBarcode = additionalItem.getBinLocation();
            additionalItem = additionalItem.getAdditionalItem();

            if (!existingBarcodes.stream().anyMatch(x -> Objects.equals(x, locationBarcode))) {
                existingBarcodes.add(locationBarcode);
                locationBarcodes = Utils.seperatedConcat(",", locationBarcodes, locationBarcode);
            }

        }
        return locationBarcodes;

    }

    public String getContainersOnSummaryPage() {

        // Unlike the location list, this walks the whole chain from the root. Items without a
        // container are skipped, and duplicate barcodes are listed once, in first-seen order. The
        // result stays null when no item has a container.
        List<PickingOrderItem> pickingItems = this.getLinkedItems();

        String containerBarcodes = null;
        List<String> existingBarcodes = new ArrayList<>();
        for (PickingOrderItem item : pickingItems) {
            if (item != null) {
                if (item.getContainer() != null) {
                    String containerBarcode = item.getContainer().getContainerBarCode();
                    if (!existingBarcodes.stream().anyMatch(x -> x.equals(containerBarcode))) {

                        existingBarcodes.add(containerBarcode);
                        if (containerBarcodes == null) {
                            containerBarcodes = containerBarcode;
                        } else {
                            containerBarcodes = Utils.seperatedConcat(",", containerBarcodes, containerBarcode);
                        }
                    }
                }
            } else {
                containerBarcodes = "";
            }

        }
        return containerBarcodes;
    }

    public static int compareItem(PickingOrderItem item1, PickingOrderItem item2) {
        // Orders by the products' picking order when both items have one; otherwise by item number
        // parsed as an int, so item numbers must be numeric or parseInt throws
        // NumberFormatException. Numbers "2" and "10" give -8, which puts 2 first, where plain
        // string order would not.
        if (item1.getProduct() != null && item2.getProduct() != null && item1.getProduct().getPickingOrder() != null && item2.getProduct().getPickingOrder() != null) {
            return item1.getProduct().getPickingOrder().compareTo(item2.getProduct().getPickingOrder());
        } else {
            Integer item1Nr = Integer.parseInt(item1.getItemNr());
            Integer item2Nr = Integer.parseInt(item2.getItemNr());
            return item1Nr - item2Nr;
        }
    }

    public static PickingOrderItem factory(String itemId, String itemNr, String itemType, ProductEntity product, BigDecimal qty, LocationEntity fromLoc, LocationEntity toLoc, BigDecimal confFrom, BigDecimal confTo, String reasonForMismatch, StatusEntity itemStatus, String parentItem, ContainerTypeEntity containerType, ContainerEntity container, AndroidPackingUnitEntity packingUnit) {
        // Builds an item from stored values. The product is set before the container because
        // setContainer ignores the container without a product. Picking type, status util and the
        // taken flags are left unset, so the picking type must be set before any phase-dependent
        // method is called.
        PickingOrderItem item = new PickingOrderItem();

        item.setItemId(itemId);
        item.setItemNr(itemNr);
        item.setItemType(itemType);
        item.setProduct(product);
        item.setQuantity(qty);
        item.setLocationFrom(fromLoc);
        item.setLocationTo(toLoc);
        item.setConfirmedFrom(confFrom);
        item.setConfirmedTo(confTo);
        item.setReasonForMismatch(reasonForMismatch);
        item.setItemStatus(itemStatus);
        item.setParentItem(parentItem);
        item.setContainer(container);
        item.setContainerType(containerType);
        item.setPackingUnit(packingUnit);

        return item;
    }

    public PickingOrderItem buildAdditionalPickingOrderItem(BigDecimal qty) {

        // Splits only after something was confirmed in the current phase and a non-zero remainder
        // is asked for; otherwise returns null and changes nothing.
        if (this.getConfirmedQuantity() == null || this.getConfirmedQuantity().compareTo(BigDecimal.ZERO) == 0) {
            return null;
        }

        if (qty.compareTo(BigDecimal.ZERO) == 0) {
            return null;
        }

        PickingOrderItem additionalPickingItem = new PickingOrderItem();
        // New items always point at the chain's root, never at an intermediate item, so
        // getLinkedItems from any item starts at the same place.
        if (this.originalItem != null)
            additionalPickingItem.setOriginalItem(this.originalItem);
        else
            additionalPickingItem.setOriginalItem(this);
        // Item number and parent item are not copied to the new item.
        additionalPickingItem.setItemId(UUID.randomUUID().toString());
        additionalPickingItem.setItemType(this.getItemType());
        additionalPickingItem.setProduct(this.getProduct());
        additionalPickingItem.setPackingUnit(this.getPackingUnit());
        // The started status comes from the root item's StatusUtil, so the root must have one. The
        // new item always begins in the started phase, whatever phase this item is in, and keeps
        // the root's StatusUtil for its own status on the summary page.
        additionalPickingItem.setStatusUtil(additionalPickingItem.getOriginalItem().getStatusUtil());
        additionalPickingItem.setItemStatus(additionalPickingItem.getOriginalItem().getStatusUtil().getStartedStatus());
        additionalPickingItem.setContainer(this.getContainer());
        additionalPickingItem.setContainerType(this.getContainerType());
        additionalPickingItem.setLocationFrom(this.getLocationFrom());
        additionalPickingItem.setLocationTo(this.getLocationTo());
        additionalPickingItem.setPickingType(this.getPickingType());
        additionalPickingItem.setQuantity(qty);
        // This item's ordered quantity shrinks to what was confirmed, and qty becomes the new
        // item's quantity: ordered 10, confirmed 6 and qty 4 leave 6 here and 4 on the new item.
        // qty is taken as given.
        this.setQuantity(this.getConfirmedQuantity());
        // Appends the new item directly after this one; any additionalItem this item already had
        // is replaced.
        this.setAdditionalItem(additionalPickingItem);

        return additionalPickingItem;
    }

    @Override
    public boolean isInProgress() {
        // Sales order picking treats the post-process state as the drop phase; other types use the
        // inherited rule. Needs pickingType and itemStatus to be set.
        if (this.getPickingType().equals(PickingType.SalesOrderPicking)) {
            return this.getItemStatus().getState().isPostProcess();
        } else {
            return OrderItem.super.isInProgress();
        }
    }

    public BigDecimal getNetConfirmedQuantity() {
        // Subtracts damage only when it is positive; confirmed 10 with 2 damaged gives 8. Zero or
        // null damage returns the confirmed quantity unchanged, which is null outside the pick and
        // drop phases.
        if (this.damagedQuantity != null && this.damagedQuantity.compareTo(BigDecimal.ZERO) > 0) {
            return this.getConfirmedQuantity().subtract(this.damagedQuantity);
        } else {
            return this.getConfirmedQuantity();
        }
    }

}
