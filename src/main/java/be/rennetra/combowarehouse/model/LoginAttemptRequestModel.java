package be.rennetra.combowarehouse.model;

/**
 * Body of the login-attempts check. timeZone is a zone id such as "Europe/Brussels".
 */
public class LoginAttemptRequestModel {
    private final String userName;
    private final String password;
    private final String timeZone;

    public LoginAttemptRequestModel(String userName, String password, String timeZone) {
        this.userName = userName;
        this.password = password;
        this.timeZone = timeZone;
    }
}
