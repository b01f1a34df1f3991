/*
 * Delivery variant of OrderProcessingEntity that adds one flag, false by default, recording
 * whether the order being processed contains damaged products; everything else is inherited
 * unchanged.
 */
package be.rennetra.combowarehouse.entities.processingEntity;

import be.rennetra.combowarehouse.core.cross.structure.OrderHeader;
import be.rennetra.combowarehouse.core.cross.structure.OrderItem;
import be.rennetra.combowarehouse.enums.ComboScreenType;

import java.io.Serializable;

public class DeliveryProcessingEntity<T extends OrderHeader,I extends OrderItem> extends OrderProcessingEntity<T, I> implements Serializable {

    private ComboScreenType screenType = null;

    public boolean isContainsDamagedProducts() {
        return isContainsDamagedProducts;
    }

    /**
     * Stays false until setContainsDamagedProducts is called, because nothing else in this class
     * writes it.
     */
    private boolean isContainsDamagedProducts  =false;

    public void setContainsDamagedProducts(boolean containsDamagedProducts) {
        isContainsDamagedProducts = containsDamagedProducts;
    }

}
