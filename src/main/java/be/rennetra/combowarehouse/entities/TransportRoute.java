package be.rennetra.combowarehouse.entities;

import java.io.Serializable;

/**
 * A transport route. toString() is the description (spinner label).
 */
public class TransportRoute implements Serializable {
    private String routeId;
    private String description;

    public String getRouteId() {
        return routeId;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return description;
    }
}
