/*
 * Tracks the scanned quantity and the available stock for one order item. Each scanned quantity is
 * also written back onto the item as a confirmed or consumed amount, depending on the item's type.
 */
package be.rennetra.combowarehouse.entities.structures;

import be.rennetra.combowarehouse.core.cross.structure.OrderItem;
import be.rennetra.combowarehouse.enums.PickingType;
import be.rennetra.combowarehouse.model.PickingOrderItem;
import be.rennetra.combowarehouse.model.ProductionOrderStep;
import be.rennetra.combowarehouse.utilities.Utils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class ProductScanOverview<I extends OrderItem> implements Serializable {

    private BigDecimal scannedQuantity = BigDecimal.ZERO;
    private BigDecimal availableStock ;
    private I orderItem;


    public ProductScanOverview(I orderItem, BigDecimal availableStock, BigDecimal scannedQuantity) {
        this.availableStock = BigDecimal.ZERO;
        this.scannedQuantity = scannedQuantity;
        this.availableStock = availableStock;
        this.orderItem = orderItem;
    }

    public I getOrderItem() {
        return orderItem;
    }

    public void setOrderItem(I orderItem) {
        this.orderItem = orderItem;
    }

    public BigDecimal getScannedQuantity() {
        return scannedQuantity;
    }

    public void setScannedQuantity(BigDecimal scannedQuantity) {
        this.scannedQuantity = scannedQuantity;
    }

    /**
     * Rounds half up to the app's quantity scale; with a scale of 2, 1.235 becomes 1.24. A null
     * stock reads as zero.
     */
    public BigDecimal getAvailableStock() {
        if (this.availableStock != null) {
            return this.availableStock.setScale(Utils.getQuantityScale(), RoundingMode.HALF_UP);
        }
        return BigDecimal.ZERO;
    }

    public void setAvailableStock(BigDecimal availableStock) {
        this.availableStock = availableStock;
    }


    /**
     * Besides storing the value, copies it onto the order item.
     */
    public void updateScannedQuantity(BigDecimal scannedQuantity){
        setScannedQuantity(scannedQuantity);

        if(orderItem instanceof  PickingOrderItem) {
            // DeliveredProductToStock picking records the quantity as confirmed-to; every other
            // picking type records it as confirmed-from.
            if (((PickingOrderItem) orderItem).getPickingType().equals(PickingType.DeliveredProductToStock)) {
                ((PickingOrderItem) orderItem).setConfirmedTo(scannedQuantity);
            } else {
                ((PickingOrderItem) orderItem).setConfirmedFrom(scannedQuantity);
            }
        }

        // A production step takes the quantity as consumed only while it is started.
        if (orderItem.isStarted()) {
            if (orderItem instanceof ProductionOrderStep) {
                ((ProductionOrderStep) orderItem).setConsumedQuantity(scannedQuantity);
            }
        }
    }


}
