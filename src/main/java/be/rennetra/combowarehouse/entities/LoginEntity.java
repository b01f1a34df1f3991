package be.rennetra.combowarehouse.entities;

/**
 * Holds the text answer of a login check ("OK" when accepted).
 */
public class LoginEntity {
    private String message;

    public LoginEntity() {
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
