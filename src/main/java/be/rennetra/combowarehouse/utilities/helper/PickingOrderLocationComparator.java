package be.rennetra.combowarehouse.utilities.helper;

import be.rennetra.combowarehouse.core.cross.structure.OrderItem;
import be.rennetra.combowarehouse.model.PickingOrderItem;

import java.util.Comparator;

/**
 * Sorts picking items by the bin location they are picked from, items without one last. Any
 * other pair compares equal, so it only breaks ties after OrderItemComparator.
 */
public class PickingOrderLocationComparator implements Comparator<OrderItem> {

    private static final Comparator<String> LOCATION = Comparator.nullsLast(Comparator.naturalOrder());

    @Override
    public int compare(OrderItem item1, OrderItem item2) {
        if (item1 instanceof PickingOrderItem && item2 instanceof PickingOrderItem) {
            return LOCATION.compare(item1.getBinLocation(), item2.getBinLocation());
        }
        return 0;
    }
}
