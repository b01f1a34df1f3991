/*
 * Each comparison picks its rule from the runtime type of the first item and casts the second item
 * to that same type. Mixing item types in one list therefore throws ClassCastException.
 */
package be.rennetra.combowarehouse.utilities.helper;

import java.util.Comparator;

import be.rennetra.combowarehouse.core.cross.structure.OrderItem;
import be.rennetra.combowarehouse.model.DeliveryItem;
import be.rennetra.combowarehouse.model.PickingOrderItem;
import be.rennetra.combowarehouse.model.ProductionOrderStep;
import be.rennetra.combowarehouse.model.ShippingItem;

/**
 * Sorts an item list with the rule of its item type: PickingOrderItem, ShippingItem and
 * DeliveryItem.compareItem, and ProductionOrderStep.productionOrderStep. A list holds one type.
 */
public class OrderItemComparator implements Comparator<OrderItem> {

    @Override
    public int compare(OrderItem item1, OrderItem item2) {
        if (item1 instanceof PickingOrderItem) {
            return PickingOrderItem.compareItem((PickingOrderItem) item1, (PickingOrderItem) item2);
        } else if (item1 instanceof ShippingItem) {
            return ShippingItem.compareItem((ShippingItem) item1, (ShippingItem) item2);
        } else if (item1 instanceof DeliveryItem) {
            return DeliveryItem.compareItem((DeliveryItem) item1, (DeliveryItem) item2);
        } else if (item1 instanceof ProductionOrderStep) {
            // Production steps use a ready Comparator field rather than a static compareItem
            // method.
            return ProductionOrderStep.productionOrderStep.compare((ProductionOrderStep) item1, (ProductionOrderStep) item2);
        }
        // A null first item, or one of none of the four types, ties with the second, so a stable
        // sort such as List.sort keeps their order.
        return 0;
    }
}
