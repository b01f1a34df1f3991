package be.rennetra.combowarehouse.utilities.helper;

import be.rennetra.combowarehouse.core.cross.structure.OrderItem;
import be.rennetra.combowarehouse.model.DeliveryItem;
import be.rennetra.combowarehouse.model.PickingOrderItem;
import be.rennetra.combowarehouse.model.ProductionOrderStep;
import be.rennetra.combowarehouse.model.ShippingItem;

import java.math.BigInteger;
import java.util.Comparator;

/**
 * Sorts item lists: picking items by the product's picking order (equal picking orders tie),
 * shipping and delivery items by bin location, production steps by step location then step
 * number; otherwise by numeric item number. Missing values sort last, so the order is consistent
 * and null-safe.
 */
public class OrderItemComparator implements Comparator<OrderItem> {

    private static final Comparator<String> TEXT = Comparator.nullsLast(Comparator.naturalOrder());
    private static final Comparator<Integer> NUMBER = Comparator.nullsLast(Comparator.naturalOrder());

    @Override
    public int compare(OrderItem item1, OrderItem item2) {
        int result = 0;
        if (item1 instanceof PickingOrderItem && item2 instanceof PickingOrderItem) {
            result = TEXT.compare(pickingOrder(item1), pickingOrder(item2));
            if (result == 0 && pickingOrder(item1) != null) {
                // Same picking order: left to the next comparator (bin location).
                return 0;
            }
        } else if ((item1 instanceof ShippingItem && item2 instanceof ShippingItem)
                || (item1 instanceof DeliveryItem && item2 instanceof DeliveryItem)) {
            result = TEXT.compare(item1.getBinLocation(), item2.getBinLocation());
        } else if (item1 instanceof ProductionOrderStep && item2 instanceof ProductionOrderStep) {
            result = TEXT.compare(item1.getBinLocation(), item2.getBinLocation());
            if (result == 0) {
                result = NUMBER.compare(((ProductionOrderStep) item1).getProductionStep(), ((ProductionOrderStep) item2).getProductionStep());
            }
        }
        return result != 0 ? result : compareItemNr(item1.getItemNr(), item2.getItemNr());
    }

    private static String pickingOrder(OrderItem item) {
        return item.getProduct() == null ? null : item.getProduct().getPickingOrder();
    }

    /**
     * Numbers compare by value ("2" before "10"), a number comes before text, null comes last.
     */
    private static int compareItemNr(String nr1, String nr2) {
        if (nr1 == null || nr2 == null) {
            return nr1 == null ? (nr2 == null ? 0 : 1) : -1;
        }
        boolean numeric1 = nr1.trim().matches("\\d+");
        boolean numeric2 = nr2.trim().matches("\\d+");
        if (numeric1 && numeric2) {
            return new BigInteger(nr1.trim()).compareTo(new BigInteger(nr2.trim()));
        }
        if (numeric1 != numeric2) {
            return numeric1 ? -1 : 1;
        }
        return nr1.compareTo(nr2);
    }
}
