package be.rennetra.combowarehouse.entities;

import java.io.Serializable;

/**
 * Unit of a characteristic, shown by its description.
 */
public class AndroidUnitEntity implements Serializable {
    private String description;

    public String getDescription() {
        return description;
    }
}
