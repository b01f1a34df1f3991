// Part of the stand-in for the company's server, which can't be had here.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Deliveries (goods received): the task list, lookups by barcode, assignment, the lines with their
 * statuses, quantities, damage and lots, the SSCC with its photos and printed labels, and the
 * completion. Seeded from stubs/data/delivery.json; headers and lines are kept in their wire form
 * (the field names of the app's DeliveryHeader and DeliveryItem).
 */
public final class DeliveryEndpoints implements Endpoints {
    public static final String DATA_FILE = "delivery.json";

    private final BackendServer server;
    private final JsonObject statuses;
    private final List<String> printers = new ArrayList<>();
    private final String ssccPrefix;
    private long ssccSerial;
    private final Map<String, JsonObject> deliveries = new LinkedHashMap<>();
    /** Uploaded photos per SSCC: file name to bytes. */
    private final Map<String, Map<String, byte[]>> photos = new LinkedHashMap<>();
    /** Every label printed: "headerId sscc printer". */
    private final List<String> printed = new ArrayList<>();

    public DeliveryEndpoints(BackendServer server) {
        this.server = server;
        JsonObject data = server.state().readDataFile(DATA_FILE, JsonObject.class);
        statuses = data.getAsJsonObject("statuses");
        server.state().section("printers").getAsJsonArray().forEach(p -> printers.add(p.getAsString()));
        ssccPrefix = data.get("ssccPrefix").getAsString();
        for (JsonElement element : data.getAsJsonArray("deliveries")) {
            JsonObject seed = element.getAsJsonObject();
            JsonObject header = new JsonObject();
            for (String field : new String[]{"headerId", "orderNr", "barcode", "team", "assignee", "deliveryDate",
                    "supplier", "priority", "subTitle"}) {
                header.add(field, seed.get(field));
            }
            header.add("headerStatus", status(seed.get("status").getAsString()));
            JsonArray items = new JsonArray();
            for (JsonElement l : seed.getAsJsonArray("lines")) {
                items.add(item(header, l.getAsJsonObject(), seed.get("status").getAsString()));
            }
            header.add("orderItems", items);
            recompute(header);
            deliveries.put(header.get("headerId").getAsString(), header);
        }
    }

    private JsonObject item(JsonObject header, JsonObject line, String statusId) {
        JsonObject product = new JsonObject();
        for (String field : new String[]{"productId", "productNumber", "description", "barcode", "lotIrrelevant",
                "autoSetExpirationDate", "expirationValueAugend"}) {
            product.add(field, line.get(field));
        }
        JsonObject unit = new JsonObject();
        unit.addProperty("id", line.get("packingUnit").getAsString());
        unit.addProperty("description", line.get("packingUnit").getAsString());
        product.add("primaryPackingUnit", unit);
        JsonObject item = new JsonObject();
        item.add("itemId", line.get("itemId"));
        item.add("itemNr", line.get("itemNr"));
        item.add("headerId", header.get("headerId"));
        item.addProperty("itemType", "IT");
        item.add("product", product);
        item.add("orderedQuantity", line.get("orderedQuantity"));
        item.addProperty("deliveredQuantity", 0);
        item.addProperty("damagedQuantity", 0);
        item.add("packingUnit", unit);
        item.add("itemStatus", status(statusId));
        item.add("lots", new JsonArray());
        return item;
    }

    /** The status with that id as the app's StatusEntity: id, description, state, allowedNext (nested). */
    private JsonObject status(String id) {
        JsonObject seed = statuses.getAsJsonObject(id);
        JsonObject status = new JsonObject();
        status.addProperty("id", id);
        status.add("description", seed.get("description"));
        status.add("state", seed.get("state"));
        JsonArray next = new JsonArray();
        seed.getAsJsonArray("next").forEach(n -> next.add(status(n.getAsString())));
        status.add("allowedNext", next);
        return status;
    }

    private static String state(JsonObject withStatus, String field) {
        return withStatus.getAsJsonObject(field).get("state").getAsString();
    }

    /** The list flags from the lines' states. */
    private static void recompute(JsonObject header) {
        boolean started = false, open = false, inProgress = false;
        for (JsonElement item : header.getAsJsonArray("orderItems")) {
            String state = state(item.getAsJsonObject(), "itemStatus");
            started |= state.equals("STARTED");
            inProgress |= state.equals("IN_PROGRESS");
            open |= state.equals("OPEN") || state.equals("INITIAL") || state.equals("GENERATED");
        }
        header.addProperty("isAnyItemStarted", started);
        header.addProperty("isAnyItemOpen", open);
        header.addProperty("isAnyItemInProgress", inProgress);
    }

    @Override
    public void register(Router router) {
        router.route("POST", "/api/warehouse/delivery/tasklist", this::tasklist);
        router.route("GET", "/api/delivery/([^/]+)/getOrderByBarcode", r -> Reply.json(summary(byBarcode(r.group(1)))));
        router.route("GET", "/api/delivery/([^/]+)/getOrdersByBarcode", this::ordersByBarcode);
        router.route("GET", "/api/delivery/([^/]+)/getItemsforAndroid", r -> Reply.json(deliveries.get(r.group(1))));
        router.route("GET", "/api/delivery/([^/]+)/([^/]+)/([^/]+)/assignDeliveryOrder", this::assign);
        router.route("GET", "/api/delivery/([^/]+)/autogenSSCCDelivery", this::autogenSscc);
        router.route("POST", "/api/attachment/uploadSSCCAttachment", this::uploadSsccPhotos);
        router.route("POST", "/api/printerRegistration/printDeliverySSCC", this::print);
        router.route("POST", "/api/delivery/updateDeliveryItems", this::updateItems);
        router.route("GET", "/api/delivery/([^/]+)/completeDelivery", this::complete);
    }

    /** A header without its lines, as the lists carry it. */
    private static JsonObject summary(JsonObject header) {
        if (header == null) {
            return null;
        }
        JsonObject copy = header.deepCopy();
        copy.remove("orderItems");
        return copy;
    }

    private JsonObject byBarcode(String barcode) {
        return deliveries.values().stream().filter(h -> barcode.equalsIgnoreCase(text(h, "barcode"))
                || barcode.equalsIgnoreCase(text(h, "sscc"))).findFirst().orElse(null);
    }

    private static String text(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /**
     * Deliveries of my teams or assigned to me that are not completed, paged by tab as every task
     * list is (Endpoints.taskListPage).
     */
    private Reply tasklist(Request request) {
        UserRecord user = request.user();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject header : deliveries.values()) {
            boolean mine = user.userId.equals(text(header, "assignee")) || user.teams.contains(text(header, "team"));
            if (mine && !state(header, "headerStatus").equals("COMPLETED")) {
                list.add(summary(header));
            }
        }
        return Reply.json(Endpoints.taskListPage(request, list, Endpoints::inTab));
    }

    private Reply ordersByBarcode(Request request) {
        JsonObject header = byBarcode(request.group(1));
        List<JsonObject> list = new ArrayList<>();
        if (header != null) {
            list.add(summary(header));
        }
        return Reply.json(list);
    }

    /** Team and assignee (the caller) set, header and its open lines to the new (started) status. */
    private Reply assign(Request request) {
        JsonObject header = deliveries.get(request.group(1));
        String newStatus = request.group(2);
        if (header == null || !statuses.has(newStatus)) {
            return Reply.text("ERROR");
        }
        header.addProperty("team", request.group(3));
        header.addProperty("assignee", request.userId());
        header.add("headerStatus", status(newStatus));
        for (JsonElement item : header.getAsJsonArray("orderItems")) {
            JsonObject line = item.getAsJsonObject();
            if (state(line, "itemStatus").equals("OPEN")) {
                line.add("itemStatus", status(newStatus));
            }
        }
        recompute(header);
        return Reply.text("OK");
    }

    /** A new GS1 SSCC (prefix, serial, check digit) stored on the header; "ERROR" for an unknown one. */
    private Reply autogenSscc(Request request) {
        JsonObject header = deliveries.get(request.group(1));
        if (header == null) {
            return Reply.text("ERROR");
        }
        String body = ssccPrefix + String.format("%0" + (17 - ssccPrefix.length()) + "d", ++ssccSerial);
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(16 - i) - '0') * (i % 2 == 0 ? 3 : 1);
        }
        String sscc = body + (10 - sum % 10) % 10;
        header.addProperty("sscc", sscc);
        return Reply.text(sscc);
    }

    /** Keeps the "files" parts under the SSCC of a delivery or shipment pallet; "OK", or "ERROR" without files or SSCC. */
    private Reply uploadSsccPhotos(Request request) {
        String sscc = request.query("sscc");
        List<Request.Part> files = new ArrayList<>();
        request.parts().stream().filter(p -> "files".equals(p.name) && p.fileName != null).forEach(files::add);
        if (deliveries.values().stream().noneMatch(h -> sscc != null && sscc.equals(text(h, "sscc")))
                && !server.area(ShippingEndpoints.class).knowsSscc(sscc)) {
            return null;
        }
        if (files.isEmpty()) {
            return Reply.text("ERROR");
        }
        Map<String, byte[]> stored = photos.computeIfAbsent(sscc, k -> new LinkedHashMap<>());
        files.forEach(p -> stored.put(p.fileName, p.data));
        return Reply.text("OK");
    }

    /** 1 when the label of the delivery's SSCC went to a known printer, else 0. */
    private Reply print(Request request) {
        JsonObject header = deliveries.get(request.query("headerId"));
        String printer = request.query("selectedPrinter");
        if (header == null || text(header, "sscc") == null || !printers.contains(printer)) {
            return Reply.json(0);
        }
        printed.add(request.query("headerId") + " " + text(header, "sscc") + " " + printer);
        return Reply.json(1);
    }

    /**
     * Applies each line's status (one the line's current status allows), quantities, reason, lots
     * and location; answers the header id, or "ERROR" and changes nothing.
     */
    private Reply updateItems(Request request) {
        JsonArray sent = request.json().getAsJsonArray();
        String headerId = null;
        for (JsonElement element : sent) {
            JsonObject item = element.getAsJsonObject();
            JsonObject line = line(text(item, "headerId"), text(item, "itemId"));
            String newStatus = item.has("itemStatus") ? text(item.getAsJsonObject("itemStatus"), "id") : null;
            if (line == null || newStatus == null || !allows(line.getAsJsonObject("itemStatus"), newStatus)) {
                return Reply.text("ERROR");
            }
            headerId = text(item, "headerId");
        }
        for (JsonElement element : sent) {
            JsonObject item = element.getAsJsonObject();
            JsonObject line = line(text(item, "headerId"), text(item, "itemId"));
            line.add("itemStatus", status(text(item.getAsJsonObject("itemStatus"), "id")));
            for (String field : new String[]{"deliveredQuantity", "damagedQuantity", "reasonForMismatch", "lots", "location"}) {
                line.add(field, item.has(field) ? item.get(field) : JsonNull.INSTANCE);
            }
        }
        if (headerId == null) {
            return Reply.text("ERROR");
        }
        recompute(deliveries.get(headerId));
        return Reply.text(headerId);
    }

    private static boolean allows(JsonObject current, String newStatus) {
        if (newStatus.equals(text(current, "id"))) {
            return true;
        }
        for (JsonElement next : current.getAsJsonArray("allowedNext")) {
            if (newStatus.equals(text(next.getAsJsonObject(), "id"))) {
                return true;
            }
        }
        return false;
    }

    /** Completed once no line is open or started any more: "OK"; else "ERROR" and nothing changes. */
    private Reply complete(Request request) {
        JsonObject header = deliveries.get(request.group(1));
        if (header == null || header.get("isAnyItemStarted").getAsBoolean() || header.get("isAnyItemOpen").getAsBoolean()
                || header.get("isAnyItemInProgress").getAsBoolean()) {
            return Reply.text("ERROR");
        }
        header.add("headerStatus", status("COMPLETED"));
        return Reply.text("OK");
    }

    private JsonObject line(String headerId, String itemId) {
        JsonObject header = headerId == null ? null : deliveries.get(headerId);
        if (header == null) {
            return null;
        }
        for (JsonElement item : header.getAsJsonArray("orderItems")) {
            if (item.getAsJsonObject().get("itemId").getAsString().equals(itemId)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** A delivery as the server holds it (a copy), for a test to read; null when unknown. */
    public JsonObject delivery(String headerId) {
        synchronized (server.state()) {
            JsonObject header = deliveries.get(headerId);
            return header == null ? null : header.deepCopy();
        }
    }

    /** One line of a delivery (a copy). */
    public JsonObject line(String headerId, int index) {
        return delivery(headerId).getAsJsonArray("orderItems").get(index).getAsJsonObject();
    }

    /** The photos uploaded for an SSCC: file name to bytes (a copy). */
    public Map<String, byte[]> photos(String sscc) {
        synchronized (server.state()) {
            return new LinkedHashMap<>(photos.getOrDefault(sscc, new LinkedHashMap<>()));
        }
    }

    /** The labels printed so far: "headerId sscc printer". */
    public List<String> printedLabels() {
        synchronized (server.state()) {
            return new ArrayList<>(printed);
        }
    }
}
