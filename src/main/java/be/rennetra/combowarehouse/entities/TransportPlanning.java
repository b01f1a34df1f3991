package be.rennetra.combowarehouse.entities;

import java.io.Serializable;

/**
 * A planned transport. toString() is the description (spinner label).
 */
public class TransportPlanning implements Serializable {
    private String planningid;
    private String description;

    public String getPlanningid() {
        return planningid;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return description;
    }
}
