/*
 * Holds scan-time state for a picking order on top of the generic order processing entity: the
 * picking type, stock per product and bin location, and a container-full flag.
 * initializeItemScanData must run before updateLocationWithProductStock, which streams over the
 * location list it creates. The flow checks read only the first order item's picking type and
 * status. The dialog checks combine that status with the item types being scanned and the pallet
 * barcode returned by Utils.getPalletDetails.
 */
package be.rennetra.combowarehouse.entities.processingEntity;

import android.content.Context;

import be.rennetra.combowarehouse.entities.ContainerEntity;
import be.rennetra.combowarehouse.entities.LocationWithProductStock;
import be.rennetra.combowarehouse.entities.structures.ContainerProductScanOverview;
import be.rennetra.combowarehouse.entities.structures.ProductScanOverview;
import be.rennetra.combowarehouse.enums.ComboScreenType;
import be.rennetra.combowarehouse.enums.PickingType;
import be.rennetra.combowarehouse.model.PickingOrderHeader;
import be.rennetra.combowarehouse.model.PickingOrderItem;
import be.rennetra.combowarehouse.utilities.Utils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PickProcessingEntity extends OrderProcessingEntity<PickingOrderHeader, PickingOrderItem> implements Serializable {

    private PickingType pickingType;
    private ComboScreenType screenType = null;
    /**
     * Null until initializeItemScanData creates it; updateLocationWithProductStock keeps at most
     * one entry per product and bin pair.
     */
    private List<LocationWithProductStock> locationWithProductStockList;
    private boolean isContainerFull = false;

    public boolean isContainerFull() {
        return isContainerFull;
    }

    public void setContainerFull(boolean containerFull) {
        isContainerFull = containerFull;
    }

    /**
     * Lists are created only when absent, so a repeat call keeps the entries already gathered, and
     * both exist before the inherited refresh of the container overviews runs.
     */
    public void initializeItemScanData(PickingType pickingType) {
        this.screenType = ComboScreenType.item_scan_view;
        if (locationWithProductStockList == null) {
            locationWithProductStockList = new ArrayList<>();
        }
        if (containerProductScanOverviewList == null) {
            this.containerProductScanOverviewList = new ArrayList<>();
        }
        this.pickingType = pickingType;
        updateContainerProductStockOverviewList();
    }

    /**
     * Stores the entry only if no stored entry holds the current item's product id and the same
     * bin, then copies its stock onto the matching overview in the current item's container. That
     * overview is matched by bin alone, so a repeated entry still overwrites its available stock.
     */
    public void updateLocationWithProductStock(LocationWithProductStock locationWithProductStock) {
        boolean locationExists = this.locationWithProductStockList.stream().filter(d -> d.getProductId().equals(getCurrentProcessingItem().getProduct().getProductId()))
                .anyMatch(d -> d.getLocation().getBinlocation().equals(locationWithProductStock.getLocation().getBinlocation()));
        if (!locationExists) {
            locationWithProductStockList.add(locationWithProductStock);
        }

        ContainerProductScanOverview containerProductScanOverview = getCurrentContainerProductStockOverview(getCurrentProcessingItem().getContainer());
        if (containerProductScanOverview != null) {
            // Takes the first overview whose order item sits in the same bin; when none matches,
            // nothing changes.
            ProductScanOverview productScanOverview = containerProductScanOverview.getProductScanOverviews().stream().filter(d -> d.getOrderItem().getLocation().getBinlocation().equals(locationWithProductStock.getLocation().getBinlocation())).findFirst().orElse(null);
            if (productScanOverview != null) {
                productScanOverview.setAvailableStock(locationWithProductStock.getStock());
            }
        }
    }

    public List<PickingOrderItem> fetchItemsBeingScanned() {
        return getCurrentProcessingItem().getLinkedItems();
    }

    /**
     * Sums the quantities of the current item's linked items, for example 2 and 3.5 give 5.5; with
     * no linked items the result is zero.
     */
    public BigDecimal getRequiredQuantity() {
        List<PickingOrderItem> itemsBeingScanned = fetchItemsBeingScanned();
        BigDecimal requiredQuantity = BigDecimal.ZERO;
        for (PickingOrderItem item : itemsBeingScanned) {
            requiredQuantity = requiredQuantity.add(item.getQuantity());
        }
        return requiredQuantity;
    }

    public String fetchListOfPalletsLinkedWithItemsBeingScanned() {
        return getCurrentProcessingItem().getContainersOnSummaryPage();
    }

    /**
     * Decides from the first order item only: true for a started SalesOrderPicking item; a null or
     * empty list or a null picking type gives false. The material check works the same way.
     */
    public boolean isSalesOrderPickingAndStarted() {
        if (orderItems != null && !orderItems.isEmpty()) {
            PickingOrderItem pickingOrderItem = orderItems.get(0);
            if (pickingOrderItem.getPickingType() != null
                    && pickingOrderItem.getPickingType().equals(PickingType.SalesOrderPicking)
                    && pickingOrderItem.isStarted()) {
                return true;
            }
        }
        return false;
    }

    public boolean isMaterialPickingAndStarted() {
        if (orderItems != null && !orderItems.isEmpty()) {
            PickingOrderItem pickingOrderItem = orderItems.get(0);
            if (pickingOrderItem.getPickingType() != null
                    && pickingOrderItem.getPickingType().equals(PickingType.MaterialToMachine)
                    && pickingOrderItem.isStarted()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Here an in-progress first item also counts, as it does in isFinishedProductPicking.
     */
    public boolean isDeliveryPicking() {
        if (orderItems != null && !orderItems.isEmpty()) {
            PickingOrderItem pickingOrderItem = orderItems.get(0);
            if (pickingOrderItem.getPickingType() != null
                    && pickingOrderItem.getPickingType().equals(PickingType.DeliveredProductToStock)
                    && (pickingOrderItem.isStarted() || pickingOrderItem.isInProgress())) {
                return true;
            }
        }
        return false;
    }

    public boolean isFinishedProductPicking() {
        if (orderItems != null && !orderItems.isEmpty()) {
            PickingOrderItem pickingOrderItem = orderItems.get(0);
            if (pickingOrderItem.getPickingType() != null
                    && pickingOrderItem.getPickingType().equals(PickingType.FinishedProductToStock)
                    && (pickingOrderItem.isStarted() || pickingOrderItem.isInProgress())) {
                return true;
            }
        }

        return false;
    }


    @Override
    public boolean isMultiProductFlowEnabled() {
        return  isSalesOrderPickingAndStarted()
                || isMaterialPickingAndStarted()
                ;
    }

    @Override
    public boolean isUpdateScanDetailsAdapter() {
        return  isDeliveryPicking()
                || isFinishedProductPicking()
                ;
    }

    /**
     * True only when sales picking has started, no item in the group has item type "CN" and no
     * pallet barcode is stored; a null group falls back to the items being processed.
     */
    public boolean isShowCreatePalletDialog(Context context, List<PickingOrderItem> itemsBeingScanned) {

        List<PickingOrderItem> pickingOrderItems = itemsBeingScanned != null ? itemsBeingScanned : itemsBeingProcessed;

        if (isSalesOrderPickingAndStarted()) {
            boolean noCNRequired = pickingOrderItems.stream().anyMatch(d -> d.getItemType().equals("CN"));
            if (!noCNRequired) {
                return Utils.getPalletDetails(context).getPalletBarcode() == null;
            }
        }
        return false;
    }
    /**
     * Per-item variant: true only when sales picking has started, the order list exists, the item
     * has no container, no pallet barcode is stored and getLatestContainerFromServer returns null.
     */
    public boolean isShowCreatePalletDialog(Context context, PickingOrderItem item) {
        if (isSalesOrderPickingAndStarted()) {
            if (orderItems != null) {
                if (item.getContainer() == null) {
                    if (Utils.getPalletDetails(context).getPalletBarcode() == null) {
                        if (getLatestContainerFromServer() == null) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Collects, in list order, the container of each item of type "CN", added as returned even
     * when it is null.
     */
    public List<ContainerEntity> getContainerItems(Context context, List<PickingOrderItem> itemsBeingScanned) {
        List<ContainerEntity> containerEntities = new ArrayList<>();

        for(PickingOrderItem pickingOrderItem: itemsBeingScanned){
            if(pickingOrderItem.getItemType().equals("CN")){
                containerEntities.add(pickingOrderItem.getContainer());
            }
        }

        return containerEntities;
    }

    /**
     * Same test as the create-pallet check with the "CN" condition reversed: true when some item
     * has type "CN" and no pallet barcode is stored, so for one non-null group at most one of the
     * two dialogs is asked for.
     */
    public boolean isShowPalletScanDialog(Context context, List<PickingOrderItem> itemsBeingScanned) {
        if (isSalesOrderPickingAndStarted()) {
            boolean noCNRequired = itemsBeingScanned.stream().anyMatch(d -> d.getItemType().equals("CN"));
            if (noCNRequired) {
                return Utils.getPalletDetails(context).getPalletBarcode() == null;
            }
        }
        return false;
    }

}
