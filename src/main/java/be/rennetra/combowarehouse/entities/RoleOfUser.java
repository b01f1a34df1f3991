/*
 * Immutable serializable wrapper around a single role string, set once in the constructor.
 */
package be.rennetra.combowarehouse.entities;

import java.io.Serializable;

public class RoleOfUser implements Serializable {

    private final String role;

    public RoleOfUser(String role) {
        this.role = role;
    }

    public String getRole() {
        return role;
    }
}
