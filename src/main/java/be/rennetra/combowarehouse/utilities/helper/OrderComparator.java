package be.rennetra.combowarehouse.utilities.helper;

import be.rennetra.combowarehouse.core.cross.structure.OrderHeader;

/**
 * The order-list sort; the logic is OrderHeader.OrderComparator.
 */
public class OrderComparator extends OrderHeader.OrderComparator {
}
