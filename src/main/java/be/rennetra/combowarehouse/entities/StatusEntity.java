/*
 * Serializable status with an id, a description, a StatusLifeCycle state and the list of statuses
 * allowed to follow it, plus a StatusReference marked Exclude. Instances start empty and are
 * filled through setters, or come from factory with only the reference set.
 */
package be.rennetra.combowarehouse.entities;

import be.rennetra.combowarehouse.enums.StatusReference;
import be.rennetra.combowarehouse.utilities.core.Exclude;

import java.io.Serializable;
import java.util.List;

public class StatusEntity implements Serializable {
    private static final String TAG = "StatusEntity";
    private String description;
    private String id;
    private StatusLifeCycle state;
    /**
     * The statuses that may follow this one, kept as the given list and null until set.
     */
    private List<StatusEntity> allowedNext;
    @Exclude
    private StatusReference statusReference;

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public StatusLifeCycle getState() {
        return state;
    }

    public void setState(StatusLifeCycle state) {
        this.state = state;
    }

    public List<StatusEntity> getAllowedNext() {
        return allowedNext;
    }

    public void setAllowedNext(List<StatusEntity> allowedNext) {
        this.allowedNext = allowedNext;
    }

    public StatusReference getStatusReference() {
        return statusReference;
    }

    public void setStatusReference(StatusReference statusReference) {
        this.statusReference = statusReference;
    }

    public static StatusEntity factory(StatusReference statusReference) {
        // The result has null id, description, state and allowedNext until the caller fills them.
        var status = new StatusEntity();
        status.setStatusReference(statusReference);
        return status;
    }
}
