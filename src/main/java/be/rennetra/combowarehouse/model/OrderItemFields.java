package be.rennetra.combowarehouse.model;

/**
 * Field values shared by the order item classes.
 */
public class OrderItemFields {

    /**
     * Values of an item's itemType: IT is an article line, CN a container (pallet).
     */
    public enum ItemType {
        IT,
        CN
    }
}
