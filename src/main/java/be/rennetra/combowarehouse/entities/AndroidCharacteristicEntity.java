/*
 * Mutable serializable holder that ties a characteristic id and description to an
 * AndroidUnitEntity. All three are set through the constructor and may be replaced later by the
 * setters, with no checks on null or content.
 */
package be.rennetra.combowarehouse.entities;

import java.io.Serializable;

public class AndroidCharacteristicEntity implements Serializable {

    private String characteristicId;
    private String description;
    /**
     * The unit the characteristic is expressed in, kept as the very reference that was passed in.
     */
    private AndroidUnitEntity unit;

    public AndroidCharacteristicEntity(String characteristicId, String description, AndroidUnitEntity unit) {
        this.characteristicId = characteristicId;
        this.description = description;
        this.unit = unit;
    }

    public String getCharacteristicId() {
        return characteristicId;
    }

    public void setCharacteristicId(String characteristicId) {
        this.characteristicId = characteristicId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public AndroidUnitEntity getUnit() {
        return unit;
    }

    public void setUnit(AndroidUnitEntity unit) {
        this.unit = unit;
    }
}
