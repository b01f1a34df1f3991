/*
 * Five order kinds as plain constants without fields.
 */
package be.rennetra.combowarehouse.enums;

public enum OrderType {
    PICKING ,
    SHIPPING,
    DELIVERY,
    PRODUCTION,
    PRODUCTION_BATCH;
}
