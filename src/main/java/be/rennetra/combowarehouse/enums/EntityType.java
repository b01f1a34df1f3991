/*
 * Maps each entity constant to a short code, read through getCode. The constructor checks each
 * code's length once, when the constant is created at class load. Every stored code is at most 10
 * characters, and each code listed here already fits, so none is cut.
 */
package be.rennetra.combowarehouse.enums;

public enum EntityType {
    GLOBAL_CONFIGURATION("CONFIG"),
    ASSET("ASSET"),
    COMMISSION("COMMISSN"),
    CUSTOMER("CUSTOMER"),
    CUSTOMER_INVOICE("CSTMR_INVC"),
    DELIVERY("DELIVERY"),
    DELIVERY_ITEM("DELIVERY_I"),
    DISCOUNT_RULE("DSCNT_RULE"),
    FIRM_BANK("FIRM_BANK"),
    INCOMING_PAYMENT("IN_PAYMNT"),
    INTERACTION_LOG("INTRCT_LOG"),
    INVENTORY_RUN("INVNTRY_RN"),
    ORDER_ITEM_TYPE("ORD_IT_TYP"),
    OUTGOING_PAYMENT("OUT_PAYMNT"),
    PARTNER("PARTNER"),
    PAYMENT_NOTIFICATION("PYMNT_NOTF"),
    PICKING("PICKING"),
    PICKING_ITEM("PICKING_I"),
    PRODUCT("PRODUCT"),
    PRODUCT_SUPPLIER("PROD_SUPPL"),
    PRODUCTION_BATCH("PROD_BATCH"),
    PRODUCTION_ORDER("PROD_ORDER"),
    PRODUCTION_ORDER_STEP("PROD_ORD_S"),
    PURCHASE_ORDER("PRCH_ORDER"),
    PURCHASE_ORDER_ITEM("PRCH_ORD_I"),
    QUALITYCHECK("QLTYCHECK"),
    SALES_ORDER("SLS_ORDER"),
    SALES_ORDER_ITEM("SLS_ORD_I"),
    SHIPMENT("SHIPMENT"),
    SHIPMENT_ITEM("SHIPMENT_I"),
    SUPPLIER("SUPPLIER"),
    SUPPLIER_INVOICE("SUPPL_INVC"),
    TAX_TYPE("TAX_TYPE"),
    VAT_DISTRIBUTION("VAT_DISTRI"),
    STOCK_ADJUSTEMENT("STOCK_ADJ"),
    LOCATION("LOCATION");

    /**
     * As a compile-time constant it can be read inside the enum constructor, which may not refer
     * to the enum's other static fields.
     */
    public static final int dblength = 10;
    private String code;

    EntityType(String code) {
        // A longer code keeps its first 10 characters, so an 11-character code loses its last one;
        // both forms are printed.
        if (code.length() > dblength) {
            this.code = code.substring(0, dblength);
            System.out.println("code " + code + " is too long, truncating to " + this.code);
        } else {
            this.code = code;
        }
    }

    public String getCode() {
        return code;
    }
}
