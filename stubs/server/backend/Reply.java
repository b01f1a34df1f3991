// Part of the stand-in for the company's server and its identity server, which can't be had here.
package backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An answer: status, content type, body bytes and extra headers.
 */
public final class Reply {
    public static final String JSON = "application/json; charset=utf-8";

    private final int status;
    private final String contentType;
    private final byte[] body;
    private final Map<String, String> headers = new LinkedHashMap<>();

    public Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body == null ? new byte[0] : body;
    }

    /** 200 with the value as JSON; a null value is "nothing" (204). */
    public static Reply json(Object value) {
        return value == null ? nothing() : status(200, value);
    }

    /** The value as JSON with the given status. */
    public static Reply status(int status, Object value) {
        return new Reply(status, JSON, Json.GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    /** A plain-text answer, sent as a JSON string ("OK"). */
    public static Reply text(String value) {
        return json(value);
    }

    /** "Nothing": HTTP 204 without a body. */
    public static Reply nothing() {
        return new Reply(204, null, null);
    }

    public static Reply bytes(String contentType, byte[] body) {
        return new Reply(200, contentType, body);
    }

    public static Reply html(int status, String html) {
        return new Reply(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply redirect(String location) {
        return new Reply(302, null, null).header("Location", location);
    }

    /** An OAuth-style error body: {"error": ..., "error_description": ...}. */
    public static Reply error(int status, String error, String description) {
        JsonObject body = new JsonObject();
        body.addProperty("error", error);
        if (description != null) {
            body.addProperty("error_description", description);
        }
        return status(status, body);
    }

    public static Reply notFound(String what) {
        return error(404, "not_found", what);
    }

    public static Reply badRequest(String what) {
        return error(400, "bad_request", what);
    }

    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public int status() {
        return status;
    }

    public String contentType() {
        return contentType;
    }

    public byte[] body() {
        return body;
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    public Map<String, String> headers() {
        return headers;
    }
}
