package be.rennetra.combowarehouse.utilities.core;

/**
 * Common base of the per-order-type processing helpers, which hold only static members.
 */
public abstract class OrderProcessingUtil {
}
