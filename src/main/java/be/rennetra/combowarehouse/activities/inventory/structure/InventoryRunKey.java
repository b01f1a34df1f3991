/*
 * Identifies a product within an inventory run, either by item barcode or by product number plus
 * packing unit, and carries the lots counted for it. getKey, toString and getDescription use the
 * barcode when it is set and fall back to the product number. equals treats two keys as the same
 * when their barcodes match, or else when both product numbers and packing unit ids match.
 */
package be.rennetra.combowarehouse.activities.inventory.structure;

import be.rennetra.combowarehouse.entities.AndroidPackingUnitEntity;
import be.rennetra.combowarehouse.model.Lot;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * The rule here is that we filter by item barcode or product number + packing unit.
 */
public class InventoryRunKey implements Serializable {

  private String itemBarcode;

  private String productNumber;

  private AndroidPackingUnitEntity packingUnit;

  private List<Lot> lots;

  public String getItemBarcode() {
    return itemBarcode;
  }

  public void setItemBarcode(String itemBarcode) {
    this.itemBarcode = itemBarcode;
  }

  public String getProductNumber() {
    return productNumber;
  }

  public void setProductNumber(String productNumber) {
    this.productNumber = productNumber;
  }

  public AndroidPackingUnitEntity getPackingUnit() {
    return packingUnit;
  }

  public void setPackingUnit(AndroidPackingUnitEntity packingUnit) {
    this.packingUnit = packingUnit;
  }

  public List<Lot> getLots() {
    return lots;
  }

  public void setLots(List<Lot> lots) {
    this.lots = lots;
  }

  /**
   * Returns the barcode if there is one; otherwise it joins the product number and the packing
   * unit id, so product number P100 with unit id 3 gives "P100-3". With neither set it returns
   * null.
   */
  public String getKey() {
    if (itemBarcode != null) {
      return itemBarcode;
    } else if (productNumber != null) {
      return productNumber + "-" + packingUnit.getId();
    }

    return null;
  }

  /**
   * Unlike getKey this leaves the packing unit out, so keys for one product number in different
   * packing units get the same description.
   */
  public String getDescription() {
    if (itemBarcode != null) {
      return itemBarcode;
    }

    if (productNumber != null) {
      return productNumber;
    }

    return null;
  }

  @Override
  public String toString() {
    return getKey();
  }

  /**
   * Lots are not set here and stay null until setLots is called.
   */
  public static InventoryRunKey factory(String itemBarcode, String productNumber, AndroidPackingUnitEntity packingUnitEntity) {
    InventoryRunKey inventoryRunKey = new InventoryRunKey();
    inventoryRunKey.setItemBarcode(itemBarcode);
    inventoryRunKey.setProductNumber(productNumber);
    inventoryRunKey.setPackingUnit(packingUnitEntity);
    return inventoryRunKey;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    InventoryRunKey that = (InventoryRunKey) o;
    // A barcode match decides equality at once, but a mismatch is not final: the product number
    // and packing unit id check below still runs.
    if (itemBarcode != null && that.itemBarcode != null) {
      if (itemBarcode.equals(that.itemBarcode)) {
        return true;
      }
    }
    // Falls back to product number + packing unit when the barcodes don't match
    if (productNumber != null && packingUnit != null && that.productNumber != null && that.packingUnit != null) {
      return productNumber.equals(that.productNumber)
          && packingUnit.getId().equals(that.packingUnit.getId());
    }
    return false;
  }

  @Override
  public int hashCode() {
    if (itemBarcode == null) {
      return Objects.hash(productNumber, packingUnit);
    }
    // Only the last six characters of the barcode feed the hash, so the 13-character barcode
    // "5412345678901" hashes "678901". A barcode shorter than six characters is hashed whole,
    // because Math.max keeps the start index at 0.
    return Objects.hash(itemBarcode.substring(Math.max(0, itemBarcode.length() - 6)));
  }
}
