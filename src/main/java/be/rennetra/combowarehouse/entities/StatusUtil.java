/*
 * Serializable bundle of six StatusEntity slots for the incomplete, wrap, blocked, completed,
 * started and final statuses. It has only the default constructor and plain setters. Each slot
 * stays null until set, and nothing here checks that slots are filled or differ from one another.
 */
package be.rennetra.combowarehouse.entities;

import java.io.Serializable;

public class StatusUtil implements Serializable {
    /**
     * Getters return the stored instance itself, so changes made through a returned StatusEntity
     * are seen by every holder of this bundle.
     */
    private StatusEntity incompleteStatus;
    private StatusEntity wrapStatus;
    private StatusEntity blockedStatus;
    private StatusEntity completedStatus;
    private StatusEntity startedStatus;
    private StatusEntity finalStatus;

    public StatusEntity getStartedStatus() {
        return startedStatus;
    }

    public void setStartedStatus(StatusEntity startedStatus) {
        this.startedStatus = startedStatus;
    }

    public StatusEntity getCompletedStatus() {
        return completedStatus;
    }

    public void setCompletedStatus(StatusEntity completedStatus) {
        this.completedStatus = completedStatus;
    }

    public StatusEntity getIncompleteStatus() {
        return incompleteStatus;
    }

    public void setIncompleteStatus(StatusEntity incompleteStatus) {
        this.incompleteStatus = incompleteStatus;
    }

    public StatusEntity getBlockedStatus() {
        return blockedStatus;
    }

    public void setBlockedStatus(StatusEntity blockedStatus) {
        this.blockedStatus = blockedStatus;
    }

    public StatusEntity getWrapStatus() {
        return wrapStatus;
    }

    public void setWrapStatus(StatusEntity wrapStatus) {
        this.wrapStatus = wrapStatus;
    }

    public StatusEntity getFinalStatus() {
        return finalStatus;
    }

    public void setFinalStatus(StatusEntity finalStatus) {
        this.finalStatus = finalStatus;
    }
}
