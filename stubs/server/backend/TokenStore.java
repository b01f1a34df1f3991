// Part of the stand-in for the company's server and its identity server, which can't be had here.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The identity server's sessions: authorization codes (with PKCE challenge and nonce), sign-in
 * sessions and the access and refresh tokens issued for them. Lifetimes can be changed and tokens
 * expired from a test, so a 401 followed by a refresh can be played.
 */
public final class TokenStore {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Base64.Encoder B64URL = Base64.getUrlEncoder().withoutPadding();

    private Clock clock = Clock.systemUTC();
    private Duration accessTokenLifetime = Duration.ofMinutes(5);
    private Duration refreshTokenLifetime = Duration.ofMinutes(30);
    private Duration codeLifetime = Duration.ofMinutes(1);

    private final Map<String, PendingCode> codes = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Issued> accessTokens = new HashMap<>();
    private final Map<String, Issued> refreshTokens = new HashMap<>();
    private final Map<String, String> idTokenSessions = new HashMap<>();

    /** What the authorization endpoint remembers for a code until the token call. */
    public static final class PendingCode {
        public final String userId;
        public final String clientId;
        public final String redirectUri;
        public final String scope;
        public final String nonce;
        public final String codeChallenge;
        public final String codeChallengeMethod;
        final Instant expiresAt;

        PendingCode(String userId, String clientId, String redirectUri, String scope, String nonce,
                    String codeChallenge, String codeChallengeMethod, Instant expiresAt) {
            this.userId = userId;
            this.clientId = clientId;
            this.redirectUri = redirectUri;
            this.scope = scope;
            this.nonce = nonce;
            this.codeChallenge = codeChallenge;
            this.codeChallengeMethod = codeChallengeMethod;
            this.expiresAt = expiresAt;
        }
    }

    /** One sign-in (one browser login or one scanned-code login). */
    public static final class Session {
        public final String id;
        public final String userId;
        public final String clientId;
        public final String scope;
        public final String nonce;

        Session(String id, String userId, String clientId, String scope, String nonce) {
            this.id = id;
            this.userId = userId;
            this.clientId = clientId;
            this.scope = scope;
            this.nonce = nonce;
        }
    }

    private static final class Issued {
        final String sessionId;
        final String userId;
        Instant expiresAt;

        Issued(String sessionId, String userId, Instant expiresAt) {
            this.sessionId = sessionId;
            this.userId = userId;
            this.expiresAt = expiresAt;
        }
    }

    static String randomToken(int bytes) {
        byte[] buffer = new byte[bytes];
        RANDOM.nextBytes(buffer);
        return B64URL.encodeToString(buffer);
    }

    /** base64url(SHA-256(verifier)), the S256 code challenge of a verifier. */
    public static String s256(String verifier) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return B64URL.encodeToString(hash);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized String newCode(String userId, String clientId, String redirectUri, String scope,
                                       String nonce, String codeChallenge, String codeChallengeMethod) {
        String code = randomToken(24);
        codes.put(code, new PendingCode(userId, clientId, redirectUri, scope, nonce, codeChallenge,
                codeChallengeMethod, clock.instant().plus(codeLifetime)));
        return code;
    }

    /** Removes and returns a code that is still valid; null when unknown, used or expired. */
    public synchronized PendingCode takeCode(String code) {
        PendingCode pending = code == null ? null : codes.remove(code);
        return pending == null || !clock.instant().isBefore(pending.expiresAt) ? null : pending;
    }

    public synchronized Session newSession(String userId, String clientId, String scope, String nonce) {
        Session session = new Session(randomToken(12), userId, clientId, scope, nonce);
        sessions.put(session.id, session);
        return session;
    }

    /** The session of a refresh token that is valid; null otherwise. */
    public synchronized Session sessionForRefreshToken(String refreshToken) {
        Issued issued = refreshToken == null ? null : refreshTokens.get(refreshToken);
        if (issued == null || !clock.instant().isBefore(issued.expiresAt)) {
            return null;
        }
        return sessions.get(issued.sessionId);
    }

    /** The session named by an id_token (logout's id_token_hint); null when unknown. */
    public synchronized Session sessionForIdToken(String idToken) {
        String sessionId = idToken == null ? null : idTokenSessions.get(idToken);
        return sessionId == null ? null : sessions.get(sessionId);
    }

    /** The user id of a valid access token; null when unknown, expired or its session ended. */
    public synchronized String userIdForAccessToken(String accessToken) {
        Issued issued = accessToken == null ? null : accessTokens.get(accessToken);
        if (issued == null || !clock.instant().isBefore(issued.expiresAt) || !sessions.containsKey(issued.sessionId)) {
            return null;
        }
        return issued.userId;
    }

    /**
     * Issues access, refresh and id tokens for a session and returns the token endpoint's answer:
     * access_token, token_type, expires_in, refresh_token, refresh_expires_in, id_token, scope.
     */
    public synchronized JsonObject issue(Session session, String issuer) {
        Instant now = clock.instant();
        String accessToken = randomToken(32);
        String refreshToken = randomToken(32);
        accessTokens.put(accessToken, new Issued(session.id, session.userId, now.plus(accessTokenLifetime)));
        refreshTokens.put(refreshToken, new Issued(session.id, session.userId, now.plus(refreshTokenLifetime)));
        String idToken = idToken(session, issuer, now);
        idTokenSessions.put(idToken, session.id);

        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", accessToken);
        answer.addProperty("token_type", "Bearer");
        answer.addProperty("expires_in", Math.max(0, accessTokenLifetime.getSeconds()));
        answer.addProperty("refresh_token", refreshToken);
        answer.addProperty("refresh_expires_in", refreshTokenLifetime.getSeconds());
        answer.addProperty("id_token", idToken);
        answer.addProperty("scope", session.scope);
        answer.addProperty("session_state", session.id);
        return answer;
    }

    /**
     * An unsigned JWT (alg "none") with the claims AppAuth checks: https iss, sub, aud and azp =
     * client id, exp in the future, iat now, and the nonce of the authorization request.
     */
    private String idToken(Session session, String issuer, Instant now) {
        JsonObject header = new JsonObject();
        header.addProperty("alg", "none");
        header.addProperty("typ", "JWT");
        JsonObject claims = new JsonObject();
        claims.addProperty("iss", issuer);
        claims.addProperty("sub", session.userId);
        JsonArray audience = new JsonArray();
        audience.add(session.clientId);
        claims.add("aud", audience);
        claims.addProperty("azp", session.clientId);
        long lifetime = Math.max(accessTokenLifetime.getSeconds(), 300);
        claims.addProperty("exp", now.getEpochSecond() + lifetime);
        claims.addProperty("iat", now.getEpochSecond());
        claims.addProperty("auth_time", now.getEpochSecond());
        claims.addProperty("jti", randomToken(9));
        if (session.nonce != null) {
            claims.addProperty("nonce", session.nonce);
        }
        claims.addProperty("sid", session.id);
        claims.addProperty("preferred_username", session.userId);
        return B64URL.encodeToString(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                + B64URL.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + "."
                + randomToken(16);
    }

    /** Ends a session: its access and refresh tokens stop working. */
    public synchronized void endSession(String sessionId) {
        sessions.remove(sessionId);
        accessTokens.values().removeIf(issued -> issued.sessionId.equals(sessionId));
        refreshTokens.values().removeIf(issued -> issued.sessionId.equals(sessionId));
        idTokenSessions.values().removeIf(id -> id.equals(sessionId));
    }

    /** The ids of the user's open sessions. */
    public synchronized List<String> sessionsOf(String userId) {
        List<String> ids = new ArrayList<>();
        for (Session session : sessions.values()) {
            if (session.userId.equalsIgnoreCase(userId)) {
                ids.add(session.id);
            }
        }
        return ids;
    }

    /** Makes every access token of the user expired now (the next API call gets 401). */
    public synchronized void expireAccessTokens(String userId) {
        expire(accessTokens, userId);
    }

    /** Makes every refresh token of the user expired now (a refresh is then refused). */
    public synchronized void expireRefreshTokens(String userId) {
        expire(refreshTokens, userId);
    }

    private void expire(Map<String, Issued> tokens, String userId) {
        Instant past = clock.instant().minusSeconds(1);
        for (Issued issued : tokens.values()) {
            if (issued.userId.equalsIgnoreCase(userId)) {
                issued.expiresAt = past;
            }
        }
    }

    /** Lifetime of access tokens issued from now on (default 5 minutes). */
    public synchronized void setAccessTokenLifetime(Duration lifetime) {
        accessTokenLifetime = lifetime;
    }

    public synchronized Duration accessTokenLifetime() {
        return accessTokenLifetime;
    }

    /** Lifetime of refresh tokens issued from now on (default 30 minutes). */
    public synchronized void setRefreshTokenLifetime(Duration lifetime) {
        refreshTokenLifetime = lifetime;
    }

    /**
     * The clock for expiry and the id_token's iat/exp (default: the system clock). A run whose
     * device clock is not the real time can hand in a clock matching it, since AppAuth checks iat
     * within 10 minutes of its own clock.
     */
    public synchronized void setClock(Clock clock) {
        this.clock = clock;
    }

    /** Lifetime of authorization codes (default 1 minute). */
    public synchronized void setCodeLifetime(Duration lifetime) {
        codeLifetime = lifetime;
    }
}
