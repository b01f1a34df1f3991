/*
 * Read-only holder for one characteristic value kept as text, the characteristic it belongs to,
 * and a description. It has no setters and no constructor arguments, so its fields stay null
 * unless filled reflectively.
 */
package be.rennetra.combowarehouse.entities;

import java.io.Serializable;

/**
 * One characteristic value of a configurable production order.
 */
public class AndroidIdCCValueStructure implements Serializable {
    private String description;
    private AndroidCharacteristicEntity characteristicEntity;
    private String characteristicValue;

    public String getDescription() {
        return description;
    }

    public AndroidCharacteristicEntity getCharacteristicEntity() {
        return characteristicEntity;
    }

    public String getCharacteristicValue() {
        return characteristicValue;
    }
}
