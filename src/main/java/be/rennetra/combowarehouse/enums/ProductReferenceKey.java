/*
 * Two product reference keys as plain constants without fields.
 */
package be.rennetra.combowarehouse.enums;

public enum ProductReferenceKey {
    Barcode,
    ProductNumber
}
