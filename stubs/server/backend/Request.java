// Part of the stand-in for the company's server and its identity server, which can't be had here.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One incoming request as a handler sees it: method, path (without a trailing slash), the
 * groups of the route's regex, query parameters, form fields, raw body, headers and the
 * signed-in user (from the Bearer token, or Basic credentials).
 */
public final class Request {
    private final String method;
    private final String path;
    private final String rawQuery;
    private final Map<String, List<String>> query;
    private final Map<String, List<String>> form;
    private final Map<String, List<String>> headers;
    private final byte[] body;
    private List<String> groups = Collections.emptyList();
    private UserRecord user;

    public Request(String method, String path, String rawQuery, Map<String, List<String>> headers, byte[] body) {
        this.method = method.toUpperCase(Locale.ROOT);
        this.path = path;
        this.rawQuery = rawQuery;
        this.headers = new LinkedHashMap<>();
        headers.forEach((name, values) -> this.headers.put(name.toLowerCase(Locale.ROOT), values));
        this.body = body == null ? new byte[0] : body;
        this.query = parseForm(rawQuery);
        // Form fields come from a form body; a body without any content type that is not JSON
        // is read as a form as well.
        String type = header("Content-Type");
        String text = bodyText().trim();
        boolean isForm = type != null
                ? type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")
                : !text.isEmpty() && !text.startsWith("{") && !text.startsWith("[") && !text.startsWith("\"");
        this.form = isForm ? parseForm(bodyText()) : Collections.emptyMap();
    }

    /** Splits "a=1&b=2" into decoded names and values. */
    public static Map<String, List<String>> parseForm(String text) {
        Map<String, List<String>> result = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return result;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            result.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
        return result;
    }

    static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    /** Decodes one path segment ("+" stays a plus sign). */
    static String decodePath(String text) {
        return URLDecoder.decode(text.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    void setGroups(List<String> groups) {
        this.groups = groups;
    }

    void setUser(UserRecord user) {
        this.user = user;
    }

    public String method() {
        return method;
    }

    public String path() {
        return path;
    }

    public String rawQuery() {
        return rawQuery;
    }

    /** The n-th group of the route's regex (1-based, like Matcher.group), decoded. */
    public String group(int n) {
        return groups.get(n - 1);
    }

    public String query(String name) {
        List<String> values = query.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public List<String> queryAll(String name) {
        return query.getOrDefault(name, Collections.emptyList());
    }

    public Map<String, List<String>> queryMap() {
        return query;
    }

    public String form(String name) {
        List<String> values = form.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public List<String> formAll(String name) {
        return form.getOrDefault(name, Collections.emptyList());
    }

    /** A query parameter, or else a form field of that name. */
    public String param(String name) {
        String value = query(name);
        return value != null ? value : form(name);
    }

    public String header(String name) {
        List<String> values = headers.get(name.toLowerCase(Locale.ROOT));
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public byte[] body() {
        return body;
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body parsed as JSON (JsonNull when empty); Gson 2.8.5 has no JsonParser.parseString. */
    public JsonElement json() {
        String text = bodyText().trim();
        return text.isEmpty() ? com.google.gson.JsonNull.INSTANCE : new JsonParser().parse(text);
    }

    /** The body read with the server's Gson, e.g. body(PickingOrderItem.class). */
    public <T> T body(Class<T> type) {
        return Json.GSON.fromJson(bodyText(), type);
    }

    public <T> T body(Type type) {
        return Json.GSON.fromJson(bodyText(), type);
    }

    /** One part of a multipart/form-data body: its field name, file name (null for a field) and bytes. */
    public static final class Part {
        public final String name;
        public final String fileName;
        public final byte[] data;

        Part(String name, String fileName, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.data = data;
        }

        public String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    /** The parts of a multipart/form-data body (uploads); empty for any other body. */
    public List<Part> parts() {
        String type = header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        List<Part> parts = new ArrayList<>();
        if (at < 0) {
            return parts;
        }
        String boundary = "--" + type.substring(at + 9).replace("\"", "").trim();
        // ISO-8859-1 maps each byte to one char, so offsets in the text are offsets in the body.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf(boundary);
        while (start >= 0) {
            int headerStart = start + boundary.length() + 2;
            int next = text.indexOf("\r\n" + boundary, headerStart);
            int headerEnd = text.indexOf("\r\n\r\n", headerStart);
            if (next < 0 || headerEnd < 0 || headerEnd > next) {
                break;
            }
            String partHeaders = text.substring(headerStart, headerEnd);
            String name = headerParameter(partHeaders, "name");
            String fileName = headerParameter(partHeaders, "filename");
            byte[] data = java.util.Arrays.copyOfRange(body, headerEnd + 4, next);
            parts.add(new Part(name, fileName, data));
            start = next + 2;
        }
        return parts;
    }

    private static String headerParameter(String headers, String parameter) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + parameter + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    /** The signed-in user, or null on an open route without credentials. */
    public UserRecord user() {
        return user;
    }

    public String userId() {
        return user == null ? null : user.userId;
    }

    @Override
    public String toString() {
        return method + " " + path + (rawQuery == null ? "" : "?" + rawQuery);
    }
}
