// Part of the stand-in for the company's server and its identity server, which can't be had here.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The server's shared state: tenant, settings, languages, teams and users, read from
 * stubs/data/warehouse.json. Later areas read their own section (section("picking")) or their
 * own file (readDataFile("picking.json", type)) and keep their state in their Endpoints class.
 * The server handles one request at a time while holding this object's lock; a test that changes
 * state while the app runs should do it through the synchronized methods or inside
 * synchronized (state) { ... }.
 */
public final class WarehouseState {
    public static final String DATA_FILE = "warehouse.json";

    private final Path dataDir;
    private final JsonObject data;
    private String tenant;
    private String serverVersion;
    private int quantityScale;
    private final List<String> clientIds = new ArrayList<>();
    private final Map<String, String> languages = new LinkedHashMap<>();
    private final Map<String, String> teams = new LinkedHashMap<>();
    private final Map<String, UserRecord> users = new LinkedHashMap<>();

    private WarehouseState(Path dataDir, JsonObject data) {
        this.dataDir = dataDir;
        this.data = data;
        tenant = data.get("tenant").getAsString();
        serverVersion = data.get("serverVersion").getAsString();
        quantityScale = data.get("quantityScale").getAsInt();
        for (JsonElement id : data.getAsJsonArray("clientIds")) {
            clientIds.add(id.getAsString());
        }
        for (JsonElement item : data.getAsJsonArray("languages")) {
            JsonObject language = item.getAsJsonObject();
            languages.put(language.get("language").getAsString(), language.get("description").getAsString());
        }
        for (JsonElement item : data.getAsJsonArray("teams")) {
            JsonObject team = item.getAsJsonObject();
            teams.put(team.get("teamId").getAsString(), team.get("description").getAsString());
        }
        Type listOfUsers = new TypeToken<List<UserRecord>>() { }.getType();
        List<UserRecord> seeded = Json.GSON.fromJson(data.get("users"), listOfUsers);
        for (UserRecord user : seeded) {
            users.put(key(user.userId), user);
        }
    }

    /** Reads dataDir/warehouse.json. */
    public static WarehouseState load(Path dataDir) {
        try {
            String text = Files.readString(dataDir.resolve(DATA_FILE), StandardCharsets.UTF_8);
            return new WarehouseState(dataDir, new JsonParser().parse(text).getAsJsonObject());
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + dataDir.resolve(DATA_FILE), e);
        }
    }

    private static String key(String userId) {
        return userId == null ? "" : userId.trim().toLowerCase(Locale.ROOT);
    }

    public Path dataDir() {
        return dataDir;
    }

    /** A top-level section of warehouse.json as JSON (null if absent). */
    public synchronized JsonElement section(String name) {
        return data.get(name);
    }

    /** Reads another seed file of stubs/data with the server's Gson. */
    public <T> T readDataFile(String fileName, Type type) {
        try {
            String text = Files.readString(dataDir.resolve(fileName), StandardCharsets.UTF_8);
            return Json.GSON.fromJson(text, type);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + dataDir.resolve(fileName), e);
        }
    }

    public synchronized String tenant() {
        return tenant;
    }

    public synchronized String serverVersion() {
        return serverVersion;
    }

    public synchronized void setServerVersion(String serverVersion) {
        this.serverVersion = serverVersion;
    }

    public synchronized int quantityScale() {
        return quantityScale;
    }

    public synchronized void setQuantityScale(int quantityScale) {
        this.quantityScale = quantityScale;
    }

    public synchronized boolean isKnownClient(String clientId) {
        return clientId != null && clientIds.contains(clientId);
    }

    /** Description of a language code ("en" gives "English"); the code itself when unknown. */
    public synchronized String languageDescription(String code) {
        return languages.getOrDefault(code, code);
    }

    public synchronized Map<String, String> teams() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(teams));
    }

    public synchronized String teamDescription(String teamId) {
        return teams.get(teamId);
    }

    /** The ids of the users in a team, in seed order. */
    public synchronized List<String> teamMembers(String teamId) {
        List<String> members = new ArrayList<>();
        for (UserRecord user : users.values()) {
            if (user.teams.contains(teamId)) {
                members.add(user.userId);
            }
        }
        return members;
    }

    /** A user by id, ignoring case; null when unknown. */
    public synchronized UserRecord user(String userId) {
        return users.get(key(userId));
    }

    public synchronized Collection<UserRecord> users() {
        return Collections.unmodifiableCollection(new ArrayList<>(users.values()));
    }

    public synchronized UserRecord userByLoginCode(String code) {
        if (code == null || code.isEmpty()) {
            return null;
        }
        for (UserRecord user : users.values()) {
            if (code.equals(user.loginCode)) {
                return user;
            }
        }
        return null;
    }

    /** The user when id and password match, else null. */
    public synchronized UserRecord checkPassword(String userId, String password) {
        UserRecord user = user(userId);
        return user != null && user.password != null && user.password.equals(password) ? user : null;
    }

    /** Basic credentials as the app sends them: "<tenant>-<userId>" and the password. */
    public synchronized UserRecord checkBasicLogin(String name, String password) {
        String prefix = tenant.toLowerCase(Locale.ROOT) + "-";
        if (name == null || !name.toLowerCase(Locale.ROOT).startsWith(prefix)) {
            return null;
        }
        return checkPassword(name.substring(prefix.length()), password);
    }

    public synchronized void setPassword(String userId, String password) {
        requireUser(userId).password = password;
    }

    public synchronized void setManualInputAllowed(String userId, boolean allowed) {
        requireUser(userId).manualInputAllowed = allowed;
    }

    public synchronized void setLocationWorkflow(String userId, java.time.LocalDateTime instance) {
        requireUser(userId).locationWorkflow = instance;
    }

    public synchronized void setLanguage(String userId, String language) {
        requireUser(userId).language = language;
    }

    private UserRecord requireUser(String userId) {
        UserRecord user = user(userId);
        if (user == null) {
            throw new IllegalArgumentException("Unknown user " + userId);
        }
        return user;
    }
}
