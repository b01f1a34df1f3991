/*
 * Seven screen kinds, lowercase with underscores, carrying no data.
 */
package be.rennetra.combowarehouse.enums;

public enum ComboScreenType {
    order_list_view,
    item_list_view,
    location_scan_view,
    item_scan_view,
    item_summary_view,
    order_scan_view,
    order_summary_view;
}
