/*
 * Holds a pallet barcode, a pallet type and an item id as plain strings with getters and setters;
 * the fields are package-private, so classes in this package can also reach them directly.
 */
package be.rennetra.combowarehouse.activities.pallets;

public class PalletDetailsStructrue {
    String palletBarcode;
    String palletType;
    String itemId;

    public String getPalletBarcode() {
        return palletBarcode;
    }

    public void setPalletBarcode(String palletBarcode) {
        this.palletBarcode = palletBarcode;
    }

    public String getPalletType() {
        return palletType;
    }

    public void setPalletType(String palletType) {
        this.palletType = palletType;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
}
