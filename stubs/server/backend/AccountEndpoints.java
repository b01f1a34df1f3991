// Part of the stand-in for the company's server and its identity server, which can't be had here.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import be.rennetra.combowarehouse.entities.LocationEntity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

/**
 * The account endpoints: who am I, server version, connection test, user details, profile
 * photo, manual-input flag, quantity scale and the user's location workflow.
 */
public final class AccountEndpoints implements Endpoints {
    private final BackendServer server;

    public AccountEndpoints(BackendServer server) {
        this.server = server;
    }

    @Override
    public void register(Router router) {
        router.route("GET", "/api/whoami", this::whoami);
        router.route("GET", "/api/systeminfo/version", this::version);
        router.publicRoute("GET", "/api/logintest/ping", this::ping);
        router.route("GET", "/api/user/([^/]+)/getUserDetails", this::userDetails);
        router.route("GET", "/api/user/([^/]+)/getUserProfileImage", this::profileImage);
        router.route("GET", "/api/user/([^/]+)/manualInputAllowed", this::manualInputAllowed);
        router.route("GET", "/api/warehouse/getQuantityScale", request -> Reply.json(server.state().quantityScale()));
        router.route("GET", "/api/location/getLocationWorkflowForUser", this::locationWorkflow);
        router.route("GET", "/api/containerType/getAllContainerTypes", request -> Reply.json(server.state().section("containerTypes")));
        router.route("GET", "/api/printerRegistration/printerList", request -> Reply.json(server.state().section("printers")));
        router.route("GET", "/api/location/getAllBinLocations", request -> Reply.json(server.areaList().stream()
                .flatMap(area -> area.binLocations().stream()).map(LocationEntity::getBinlocation).distinct()
                .collect(Collectors.toList())));
        router.route("GET", "/api/location/getLocationFromBarcodeForAndroid", request -> Reply.json(server.areaList()
                .stream().flatMap(area -> area.binLocations().stream())
                .filter(location -> location.getBarcode().equals(Request.decode(request.query("locationbarcode"))))
                .findFirst().orElse(null)));
    }

    /** {"User": userId, "LanguageCode": language} of the token's user. */
    private Reply whoami(Request request) {
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("User", request.user().userId);
        answer.put("LanguageCode", request.user().language);
        return Reply.json(answer);
    }

    /** BuildDetails: {"version": "..."}. */
    private Reply version(Request request) {
        JsonObject answer = new JsonObject();
        answer.addProperty("version", server.state().serverVersion());
        return Reply.json(answer);
    }

    /** "OK" for Basic "<tenant>-<userId>:<password>" that matches; 401 for anything else. */
    private Reply ping(Request request) {
        String authorization = request.header("Authorization");
        boolean basic = authorization != null && authorization.regionMatches(true, 0, "Basic ", 0, 6);
        if (!basic || request.user() == null) {
            return Reply.error(401, "unauthorized", "Basic credentials required");
        }
        return Reply.text("OK");
    }

    /** The app's UserEntity; 204 when the user is unknown. */
    private Reply userDetails(Request request) {
        UserRecord user = server.state().user(request.group(1));
        return Reply.json(user == null ? null : userEntity(user));
    }

    /**
     * UserEntity's fields: userId, language {language, description}, firstName, lastName,
     * active, userLocation {binlocation, barcode, description}, roles [{role}],
     * teamMemberships [{team {teamId, description, userIds}}], manualInputAllowed.
     */
    JsonObject userEntity(UserRecord user) {
        WarehouseState state = server.state();
        JsonObject entity = new JsonObject();
        entity.addProperty("userId", user.userId);
        JsonObject language = new JsonObject();
        language.addProperty("language", user.language);
        language.addProperty("description", state.languageDescription(user.language));
        entity.add("language", language);
        entity.addProperty("firstName", user.firstName);
        entity.addProperty("lastName", user.lastName);
        entity.addProperty("active", user.active);
        if (user.location != null) {
            entity.add("userLocation", Json.GSON.toJsonTree(user.location));
        }
        JsonArray roles = new JsonArray();
        for (String role : user.roles) {
            JsonObject item = new JsonObject();
            item.addProperty("role", role);
            roles.add(item);
        }
        entity.add("roles", roles);
        JsonArray memberships = new JsonArray();
        for (String teamId : user.teams) {
            JsonObject team = new JsonObject();
            team.addProperty("teamId", teamId);
            team.addProperty("description", state.teamDescription(teamId));
            team.add("userIds", Json.GSON.toJsonTree(state.teamMembers(teamId)));
            JsonObject membership = new JsonObject();
            membership.add("team", team);
            memberships.add(membership);
        }
        entity.add("teamMemberships", memberships);
        entity.addProperty("manualInputAllowed", user.manualInputAllowed);
        return entity;
    }

    /** Raw PNG bytes: a 96x96 square in the user's colour with a lighter disc, made on the fly. */
    private Reply profileImage(Request request) throws IOException {
        UserRecord user = server.state().user(request.group(1));
        if (user == null) {
            return Reply.notFound("Unknown user " + request.group(1));
        }
        return Reply.bytes("image/png", profilePng(user.photoColor));
    }

    static byte[] profilePng(String colour) throws IOException {
        int rgb = colour == null ? 0x607D8B : Integer.parseInt(colour.replace("#", ""), 16);
        int light = lighter(rgb);
        int size = 96;
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int dx = x - size / 2;
                int dy = y - size / 2 + 6;
                boolean head = dx * dx + (dy + 20) * (dy + 20) < 15 * 15;
                boolean body = dy > 8 && dx * dx + (dy - 30) * (dy - 30) < 30 * 30;
                image.setRGB(x, y, head || body ? light : rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static int lighter(int rgb) {
        int r = (rgb >> 16) & 0xff;
        int g = (rgb >> 8) & 0xff;
        int b = rgb & 0xff;
        return ((r + (255 - r) * 2 / 3) << 16) | ((g + (255 - g) * 2 / 3) << 8) | (b + (255 - b) * 2 / 3);
    }

    private Reply manualInputAllowed(Request request) {
        UserRecord user = server.state().user(request.group(1));
        if (user == null) {
            return Reply.notFound("Unknown user " + request.group(1));
        }
        return Reply.json(user.manualInputAllowed);
    }

    /** The signed-in user's location-workflow time stamp, or nothing (204). */
    private Reply locationWorkflow(Request request) {
        return Reply.json(request.user().locationWorkflow);
    }
}
