/*
 * Serializable user profile with an id, a language, first and last names, an active flag, a
 * location, roles, team memberships and a manual input flag. Everything is set once through the
 * constructor, lists are stored as the references passed, and this class has no setters.
 */
package be.rennetra.combowarehouse.entities;

import java.io.Serializable;
import java.util.List;

public class UserEntity implements Serializable {
    private final String userId;
    private final LanguageEntity language;
    private final String firstName;
    private final String lastName;
    private final boolean active;
    private final LocationEntity userLocation;
    private final List<RoleOfUser> roles;
    private List<AndroidTeamOfUser> teamMemberships;
    private boolean manualInputAllowed;

    public UserEntity(String userId,
                      LanguageEntity language,
                      String firstName,
                      String lastName,
                      boolean active,
                      LocationEntity userLocation,
                      List<RoleOfUser> roles,
                      List<AndroidTeamOfUser> teamMemberships,
                      Boolean manualInputAllowed) {
        this.userId = userId;
        this.language = language;
        this.firstName = firstName;
        this.lastName = lastName;
        this.active = active;
        this.userLocation = userLocation;
        this.roles = roles;
        this.teamMemberships = teamMemberships;
        // manualInputAllowed arrives as a Boolean and is unboxed into a primitive field, so
        // passing null throws NullPointerException; the other arguments are not checked.
        this.manualInputAllowed = manualInputAllowed;
    }

    public String getUserId() {
        return userId;
    }

    public LanguageEntity getLanguage() {
        return language;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public boolean isActive() {
        return active;
    }

    public LocationEntity getUserLocation() {
        return userLocation;
    }

    public List<RoleOfUser> getRoles() {
        return roles;
    }

    public List<AndroidTeamOfUser> getTeamMemberships() {
        return teamMemberships;
    }

    /**
     * The primitive is boxed again on return, so the result is never null even though the type
     * allows it.
     */
    public Boolean getManualInputAllowed() {
        return manualInputAllowed;
    }
}
