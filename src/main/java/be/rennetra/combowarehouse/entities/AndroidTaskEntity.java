/*
 * Task request body that callers fill field by field through setters. It has no getters and no
 * constructor arguments, so any field left unset stays null.
 */
package be.rennetra.combowarehouse.entities;

import be.rennetra.combowarehouse.enums.AssigneeType;
import be.rennetra.combowarehouse.enums.BusinessEntityType;

import java.io.Serializable;

/**
 * Body of createTaskFromAndroid. assignee is a team id or a user id, as assigneeType says.
 */
public class AndroidTaskEntity implements Serializable {
    private AssigneeType assigneeType;
    private String assignee;
    private BusinessEntityType entityType;
    /**
     * Key of the entity, of the kind that entityType gives.
     */
    private String entityKey;
    /**
     * Free text kept as given; no length or emptiness check happens here.
     */
    private String message;

    public void setAssigneeType(AssigneeType assigneeType) {
        this.assigneeType = assigneeType;
    }

    public void setAssignee(String assignee) {
        this.assignee = assignee;
    }

    public void setEntityType(BusinessEntityType entityType) {
        this.entityType = entityType;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
