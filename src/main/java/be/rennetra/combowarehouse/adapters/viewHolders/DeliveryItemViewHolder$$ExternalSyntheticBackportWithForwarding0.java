/*
 * Declares an empty final class with no fields or methods.
 */
package be.rennetra.combowarehouse.adapters.viewHolders;

public final class DeliveryItemViewHolder$$ExternalSyntheticBackportWithForwarding0 {
}
