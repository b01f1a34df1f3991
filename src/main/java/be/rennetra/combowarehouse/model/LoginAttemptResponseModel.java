/*
 * Carries the outcome of a login attempt: the bad-login count, whether the account is locked, and
 * until when.
 */
package be.rennetra.combowarehouse.model;

public class LoginAttemptResponseModel {
    private long badLoginCount;
    private boolean locked;
    /**
     * Kept as a raw string; nothing here parses it as a date.
     */
    private String lockedTill;

    public long getBadLoginCount() {
        return badLoginCount;
    }

    public void setBadLoginCount(long badLoginCount) {
        this.badLoginCount = badLoginCount;
    }

    public String getLockedTill() {
        return lockedTill;
    }

    public void setLockedTill(String lockedTill) {
        this.lockedTill = lockedTill;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
