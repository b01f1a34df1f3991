// Part of the stand-in for the company's server and its identity server, which can't be had here.
package backend;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A tiny router. Paths are matched without a trailing slash and with doubled slashes collapsed,
 * so "api/logintest/ping/" and "/api/logintest/ping" are the same route. When nothing matches, a
 * prefix in front of "/api/" or "/realms/" is dropped and the match is tried again: the app's
 * paths are partly relative to the base URL and partly absolute (they begin with "/"), so a base
 * URL with a path segment would otherwise split them over two places. A handler that answers null
 * passes the request on to the next route that matches (an area that doesn't hold the key asked for).
 */
public final class Router {
    private final BackendServer server;
    private final List<Route> routes = new ArrayList<>();

    Router(BackendServer server) {
        this.server = server;
    }

    /** A route for a signed-in user (Bearer token, or Basic "<tenant>-<user>:<password>"); else 401. */
    public Router route(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, pathRegex, handler, true));
        return this;
    }

    /** A route without sign-in; the handler checks whatever it needs itself. */
    public Router publicRoute(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, pathRegex, handler, false));
        return this;
    }

    static String normalise(String rawPath) {
        String path = rawPath == null || rawPath.isEmpty() ? "/" : rawPath;
        path = path.replaceAll("/{2,}", "/");
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        while (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    Reply dispatch(Request request) throws Exception {
        String path = normalise(request.path());
        Reply reply = tryRoutes(request, path);
        if (reply == null) {
            for (String anchor : new String[] {"/api/", "/realms/"}) {
                int at = path.indexOf(anchor);
                if (at > 0) {
                    reply = tryRoutes(request, path.substring(at));
                    break;
                }
            }
        }
        return reply != null ? reply : Reply.notFound("No endpoint " + request.method() + " " + path);
    }

    private Reply tryRoutes(Request request, String path) throws Exception {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher matcher = route.pattern.matcher(path);
            if (!matcher.matches()) {
                continue;
            }
            pathKnown = true;
            if (!route.method.equals(request.method())) {
                continue;
            }
            List<String> groups = new ArrayList<>();
            for (int i = 1; i <= matcher.groupCount(); i++) {
                String group = matcher.group(i);
                groups.add(group == null ? null : Request.decodePath(group));
            }
            request.setGroups(groups);
            UserRecord user = signedInUser(request);
            request.setUser(user);
            if (route.needsUser && user == null) {
                return Reply.error(401, "invalid_token", "Missing, unknown or expired credentials");
            }
            Reply reply = route.handler.handle(request);
            if (reply != null) {
                return reply;
            }
        }
        return pathKnown ? Reply.error(405, "method_not_allowed", request.method() + " " + path) : null;
    }

    private UserRecord signedInUser(Request request) {
        String authorization = request.header("Authorization");
        if (authorization == null) {
            return null;
        }
        String lower = authorization.toLowerCase(Locale.ROOT);
        if (lower.startsWith("bearer ")) {
            String userId = server.tokens().userIdForAccessToken(authorization.substring(7).trim());
            return userId == null ? null : server.state().user(userId);
        }
        if (lower.startsWith("basic ")) {
            try {
                String pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()),
                        java.nio.charset.StandardCharsets.UTF_8);
                int colon = pair.indexOf(':');
                if (colon < 0) {
                    return null;
                }
                return server.state().checkBasicLogin(pair.substring(0, colon), pair.substring(colon + 1));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;
        final boolean needsUser;

        Route(String method, String pathRegex, Handler handler, boolean needsUser) {
            this.method = method.toUpperCase(Locale.ROOT);
            this.pattern = Pattern.compile(normalise(pathRegex));
            this.handler = handler;
            this.needsUser = needsUser;
        }
    }
}
