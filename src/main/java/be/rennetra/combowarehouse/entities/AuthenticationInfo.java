package be.rennetra.combowarehouse.entities;

/**
 * Where to sign in: the identity server's base uri and the realm (tenant).
 */
public class AuthenticationInfo {
    private String uri;
    private String realm;

    public String getUri() {
        return uri;
    }

    public String getRealm() {
        return realm;
    }
}
