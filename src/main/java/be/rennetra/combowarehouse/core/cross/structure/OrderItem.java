/*
 * Describes one line of an order: getters for ids, status, quantities, packing unit, product,
 * locations and container, plus setters for the container, the action status and the blocking
 * reason. The default methods derive everything else from these getters. They check the item
 * status's state, build barcode strings capped for display, describe the packing unit, match a
 * scanned container code and pick children out of a flat list by parent id. Each state check reads
 * getItemStatus(), so the status must be non-null.
 */
package be.rennetra.combowarehouse.core.cross.structure;

import android.content.Context;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.entities.AndroidPackingUnitEntity;
import be.rennetra.combowarehouse.entities.ContainerEntity;
import be.rennetra.combowarehouse.entities.ContainerTypeEntity;
import be.rennetra.combowarehouse.entities.LocationEntity;
import be.rennetra.combowarehouse.entities.ProductEntity;
import be.rennetra.combowarehouse.entities.StatusEntity;
import be.rennetra.combowarehouse.enums.StatusReference;
import be.rennetra.combowarehouse.model.ShippingItem;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public interface OrderItem {
    String getHeaderId();
    String getItemId();
    String getItemNr();
    String getItemType();
    StatusEntity getItemStatus();
    LocalDateTime getLastChangedAt();
    String getParentItem();
    BigDecimal getQuantity();
    BigDecimal getQuantityToBeScanned();
    BigDecimal getConfirmedQuantity();
    AndroidPackingUnitEntity getPackingUnit();
    ProductEntity getProduct();
    String getBinLocation();
    String getSscc();
    ContainerTypeEntity getContainerType();
    ContainerEntity getContainer();
    void setContainer(ContainerEntity container);
    LocationEntity getLocation();
    StatusReference getActionStatus();
    void setActionStatus(StatusReference status);
    void setBlockingReason(String reason);
    List<? extends OrderItem> getLinkedItems();
    /**
     * For a ShippingItem, an incomplete state also counts as started; for any other item, only the
     * started state does.
     */
    default boolean isStarted() {
        return this instanceof ShippingItem ? getItemStatus().getState().isStarted()
                || getItemStatus().getState().isIncomplete() : getItemStatus().getState().isStarted();
    }
    default boolean isInProgress() {
        return getItemStatus().getState().isInProgress();
    }
    /**
     * An item is open while its state is initial, generated or expected.
     */
    default boolean isOpen() {
        return getItemStatus().getState().isInitial() || getItemStatus().getState().isGenerated() ||
                getItemStatus().getState().isExpected();
    }
    /**
     * Get the barcode of the packing unit.
     * @return the packing unit barcode or null.
     */
    default String getProductBarcode(){
        // Returns null when there is no packing unit or when the packing unit has no barcode.
        return getPackingUnit() == null || getPackingUnit().getBarcode() == null ? null : getPackingUnit().getBarcode();
    }

    /**
     * Get the product barcode for display. Barcodes longer than 13 characters are cut to their
     * last 13 characters behind a leading "…".
     */
    default String getProductBarcodeString(Context context) {
        String productBarcode = getProductBarcode();
        if (productBarcode == null) {
            return context.getResources().getString(R.string.notAvailable);
        } else if (productBarcode.length() <= 13) {
            return productBarcode;
        } else {
            // For example, the 15-character barcode "123456789012345" becomes "…3456789012345":
            // substring starts at index 15 - 13 = 2.
            return "\u2026" + productBarcode.substring(productBarcode.length() - 13);
        }
    }

    /**
     * Works like the product barcode string, but with a 20-character limit. A 25-character bin
     * location keeps its last 20 characters behind the "…".
     */
    default String getLocationBarcodeString(Context context) {
        String barcode = this.getBinLocation();
        if (barcode == null) {
            return context.getResources().getString(R.string.notAvailable);
        } else if (barcode.length() <= 20) {
            return barcode;
        } else {
            return "\u2026" + barcode.substring(barcode.length() - 20);
        }
    }

    /**
     * Get description of packing unit + id.
     */
    default String getPackingUnitDescription() {
        // For example, description "Box" and id "BX" give "Box (BX)". With no packing unit, the
        // result is an empty string, not null.
        return getPackingUnit() == null ? "" : getPackingUnit().getDescription() + " (" + getPackingUnit().getId() + ")";
    }

    /**
     * Without a container the result is false, even if the SSCC would match. With a container,
     * either the container barcode or the SSCC may match.
     */
    default boolean isContainerMatching(String containerBarcode) {
        return getContainer() != null && (getContainer().getContainerBarCode().equals(containerBarcode)
                || getSscc() != null && getSscc().equals(containerBarcode));
    }

    /**
     * Collects only the direct children, keeping their order in the list. An item matches when its
     * parent id equals this item's id. A null list gives an empty list.
     */
    default <I extends OrderItem> List<I> findItemChildren(List<I> items) {
        List<I> children = new ArrayList<>();
        if (items != null)
            for (I current : items) {
                if (current.getParentItem() != null && current.getParentItem().equals(getItemId()))
                    children.add(current);
            }
        return children;
    }
}
