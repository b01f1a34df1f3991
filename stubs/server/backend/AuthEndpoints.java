// Part of the stand-in for the company's server and its identity server, which can't be had here.
package backend;

import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The sign-in stand-in: where the identity server is (authenticationInfo) and its
 * authorization, token and end-session endpoints under /realms/{realm}/protocol/openid-connect/.
 */
public final class AuthEndpoints implements Endpoints {
    private static final String OIDC = "/realms/([^/]+)/protocol/openid-connect";

    private final BackendServer server;

    public AuthEndpoints(BackendServer server) {
        this.server = server;
    }

    @Override
    public void register(Router router) {
        router.publicRoute("GET", "/api/systeminfo/authenticationInfo", this::authenticationInfo);
        router.publicRoute("GET", OIDC + "/auth", this::loginPage);
        router.publicRoute("POST", OIDC + "/auth", this::login);
        router.publicRoute("POST", OIDC + "/token", this::token);
        router.publicRoute("GET", OIDC + "/logout", this::logout);
    }

    private WarehouseState state() {
        return server.state();
    }

    /** {"uri": root of the identity server, "realm": tenant}; the token path is absolute, so uri is the host root. */
    private Reply authenticationInfo(Request request) {
        JsonObject info = new JsonObject();
        info.addProperty("uri", server.url());
        info.addProperty("realm", state().tenant());
        return Reply.json(info);
    }

    private boolean knownRealm(Request request) {
        return state().tenant().equals(request.group(1));
    }

    /** Checks the authorization request's parameters; null when they are fine, else the error text. */
    private String checkAuthorizationRequest(Request request) {
        if (!"code".equals(request.param("response_type"))) {
            return "Unsupported response_type " + request.param("response_type");
        }
        if (!state().isKnownClient(request.param("client_id"))) {
            return "Unknown client " + request.param("client_id");
        }
        // This stub only checks that a redirect_uri is present. An OpenID Connect server, unlike
        // it, refuses a redirect_uri that does not exactly match one registered for the client.
        if (request.param("redirect_uri") == null || request.param("redirect_uri").isEmpty()) {
            return "Missing redirect_uri";
        }
        String method = request.param("code_challenge_method");
        if (method != null && !method.equals("S256") && !method.equals("plain")) {
            return "Unsupported code_challenge_method " + method;
        }
        return null;
    }

    private Reply loginPage(Request request) {
        if (!knownRealm(request)) {
            return Reply.html(404, page("Sign in", "<p>Realm does not exist.</p>"));
        }
        String problem = checkAuthorizationRequest(request);
        if (problem != null) {
            return Reply.html(400, page("Sign in", "<p class=\"error\">" + escape(problem) + "</p>"));
        }
        return Reply.html(200, loginForm(request, null));
    }

    /** The form posts username and password to the same path with the original query parameters. */
    private Reply login(Request request) {
        if (!knownRealm(request)) {
            return Reply.html(404, page("Sign in", "<p>Realm does not exist.</p>"));
        }
        String problem = checkAuthorizationRequest(request);
        if (problem != null) {
            return Reply.html(400, page("Sign in", "<p class=\"error\">" + escape(problem) + "</p>"));
        }
        UserRecord user = state().checkPassword(request.form("username"), request.form("password"));
        if (user == null) {
            return Reply.html(200, loginForm(request, "Invalid username or password."));
        }
        String redirectUri = request.param("redirect_uri");
        String code = server.tokens().newCode(user.userId, request.param("client_id"), redirectUri,
                scopeOf(request.param("scope")), request.param("nonce"),
                request.param("code_challenge"), request.param("code_challenge_method"));
        StringBuilder location = new StringBuilder(redirectUri);
        location.append(redirectUri.contains("?") ? '&' : '?').append("code=").append(encode(code));
        String stateParam = request.param("state");
        if (stateParam != null) {
            location.append("&state=").append(encode(stateParam));
        }
        return Reply.redirect(location.toString());
    }

    private Reply token(Request request) {
        if (!knownRealm(request)) {
            return Reply.error(404, "not_found", "Realm does not exist");
        }
        String grantType = request.form("grant_type");
        if (grantType == null) {
            return Reply.error(400, "invalid_request", "Missing grant_type");
        }
        switch (grantType) {
            case "authorization_code":
                return codeGrant(request);
            case "password":
                return passwordGrant(request);
            case "refresh_token":
                return refreshGrant(request);
            default:
                return Reply.error(400, "unsupported_grant_type", grantType);
        }
    }

    private Reply codeGrant(Request request) {
        TokenStore.PendingCode pending = server.tokens().takeCode(request.form("code"));
        if (pending == null) {
            return Reply.error(400, "invalid_grant", "Code not valid");
        }
        if (!pending.clientId.equals(request.form("client_id"))) {
            return Reply.error(400, "invalid_grant", "Code was issued to another client");
        }
        if (!pending.redirectUri.equals(request.form("redirect_uri"))) {
            return Reply.error(400, "invalid_grant", "Incorrect redirect_uri");
        }
        if (pending.codeChallenge != null) {
            String verifier = request.form("code_verifier");
            if (verifier == null) {
                return Reply.error(400, "invalid_grant", "PKCE code verifier not specified");
            }
            String expected = "plain".equals(pending.codeChallengeMethod) ? verifier : TokenStore.s256(verifier);
            if (!expected.equals(pending.codeChallenge)) {
                return Reply.error(400, "invalid_grant", "PKCE verification failed");
            }
        }
        TokenStore.Session session = server.tokens().newSession(pending.userId, pending.clientId, pending.scope,
                pending.nonce);
        return Reply.json(server.tokens().issue(session, server.issuer()));
    }

    /**
     * The scanned login code travels as the form field "username" or as a header "user"; a user id
     * with its password ("username" + "password") is accepted as well.
     */
    private Reply passwordGrant(Request request) {
        String clientId = request.form("client_id");
        if (!state().isKnownClient(clientId)) {
            return Reply.error(401, "unauthorized_client", "Unknown client " + clientId);
        }
        UserRecord user = state().userByLoginCode(request.form("username"));
        if (user == null) {
            user = state().userByLoginCode(request.header("user"));
        }
        if (user == null && request.form("password") != null) {
            user = state().checkPassword(request.form("username"), request.form("password"));
        }
        if (user == null) {
            return Reply.error(401, "invalid_grant", "Invalid user credentials");
        }
        TokenStore.Session session = server.tokens().newSession(user.userId, clientId,
                scopeOf(request.form("scope")), null);
        return Reply.json(server.tokens().issue(session, server.issuer()));
    }

    /** The refresh token names its session, for a known client. */
    private Reply refreshGrant(Request request) {
        TokenStore.Session session = server.tokens().sessionForRefreshToken(request.form("refresh_token"));
        if (session == null || !state().isKnownClient(request.form("client_id"))) {
            return Reply.error(400, "invalid_grant", "Invalid refresh token");
        }
        return Reply.json(server.tokens().issue(session, server.issuer()));
    }

    /** Ends the session named by id_token_hint; redirects to post_logout_redirect_uri when given. */
    private Reply logout(Request request) {
        if (!knownRealm(request)) {
            return Reply.html(404, page("Sign out", "<p>Realm does not exist.</p>"));
        }
        TokenStore.Session session = server.tokens().sessionForIdToken(request.param("id_token_hint"));
        if (session != null) {
            server.tokens().endSession(session.id);
        }
        String redirect = request.param("post_logout_redirect_uri");
        // This stub follows any post_logout_redirect_uri. Under OpenID Connect RP-Initiated
        // Logout, the server redirects only to a URI registered beforehand for the client.
        if (redirect != null && !redirect.isEmpty()) {
            String stateParam = request.param("state");
            if (stateParam != null) {
                redirect += (redirect.contains("?") ? "&" : "?") + "state=" + encode(stateParam);
            }
            return Reply.redirect(redirect);
        }
        String text = session != null ? "You are signed out." : "You are not signed in.";
        return Reply.html(200, page("Sign out", "<p id=\"message\">" + text + "</p>"));
    }

    private static String scopeOf(String requested) {
        return requested == null || requested.isEmpty() ? "openid" : requested;
    }

    private String loginForm(Request request, String error) {
        String action = request.path() + (request.rawQuery() == null ? "" : "?" + request.rawQuery());
        StringBuilder body = new StringBuilder();
        if (error != null) {
            body.append("<p class=\"error\" id=\"error\">").append(escape(error)).append("</p>\n");
        }
        body.append("<form method=\"post\" action=\"").append(escape(action)).append("\">\n")
                .append("<label>User <input name=\"username\" autofocus></label><br>\n")
                .append("<label>Password <input name=\"password\" type=\"password\"></label><br>\n")
                .append("<button type=\"submit\">Sign in</button>\n</form>");
        return page("Sign in to " + state().tenant(), body.toString());
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + escape(title)
                + "</title></head>\n<body><h1>" + escape(title) + "</h1>\n" + body + "\n</body></html>\n";
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }
}
