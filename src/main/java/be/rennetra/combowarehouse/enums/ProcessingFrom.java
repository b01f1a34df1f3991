/*
 * Three processing sources as plain constants without fields.
 */
package be.rennetra.combowarehouse.enums;

public enum ProcessingFrom {
    SalesOrder,
    ProductionBatch,
    General
}
