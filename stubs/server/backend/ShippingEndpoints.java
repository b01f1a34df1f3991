// Part of the stand-in for the company's server (shipping and its print server), which can't be had here.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import be.rennetra.combowarehouse.entities.StatusEntity;
import be.rennetra.combowarehouse.model.ShippingHeader;
import be.rennetra.combowarehouse.model.ShippingItem;

/**
 * Shipments (tasklist, lookup, items, assignment, transport routes and plannings, loading, block)
 * and the print server's printer list and SSCC print, seeded from stubs/data/shipping.json.
 * Shipments and their items are kept as JSON with the app's field names; request bodies are read
 * with the app's ShippingHeader and ShippingItem. A print request prints nothing: it is recorded.
 */
public final class ShippingEndpoints implements Endpoints {
    public static final String DATA_FILE = "shipping.json";

    /** One print request as the print server received it. */
    public static final class PrintJob {
        public final String printer;
        public final List<String> headerIds;

        PrintJob(String printer, List<String> headerIds) {
            this.printer = printer;
            this.headerIds = headerIds;
        }
    }

    private final BackendServer server;
    private final Map<String, JsonObject> statuses = new LinkedHashMap<>();
    private final JsonArray routes;
    private final JsonObject plannings;
    private final List<String> printers = new ArrayList<>();
    private final JsonObject lots;
    private final Map<String, JsonObject> containers = new LinkedHashMap<>();
    private final Map<String, JsonObject> products = new LinkedHashMap<>();
    private final Map<String, JsonObject> locations = new LinkedHashMap<>();
    private final Map<String, JsonObject> shipments = new LinkedHashMap<>();
    private final List<PrintJob> printJobs = new ArrayList<>();

    public ShippingEndpoints(BackendServer server) {
        this.server = server;
        JsonObject data = server.state().readDataFile(DATA_FILE, JsonObject.class);
        for (JsonElement status : data.getAsJsonArray("statuses")) {
            statuses.put(status.getAsJsonObject().get("id").getAsString(), status.getAsJsonObject());
        }
        routes = data.getAsJsonArray("routes");
        plannings = data.getAsJsonObject("plannings");
        for (JsonElement printer : server.state().section("printers").getAsJsonArray()) {
            printers.add(printer.getAsString());
        }
        lots = data.getAsJsonObject("lots");
        index(data.getAsJsonArray("containers"), "containerBarCode", containers);
        index(data.getAsJsonArray("products"), "productId", products);
        index(data.getAsJsonArray("locations"), "binlocation", locations);
        for (JsonElement element : data.getAsJsonArray("shipments")) {
            JsonObject header = element.getAsJsonObject();
            header.add("headerStatus", status(header.get("headerStatus").getAsString()));
            for (JsonElement itemElement : header.getAsJsonArray("orderItems")) {
                resolveItem(header, itemElement.getAsJsonObject());
            }
            recomputeFlags(header);
            shipments.put(header.get("headerId").getAsString(), header);
        }
    }

    private static void index(JsonArray list, String key, Map<String, JsonObject> into) {
        for (JsonElement element : list) {
            into.put(element.getAsJsonObject().get(key).getAsString(), element.getAsJsonObject());
        }
    }

    /** Seed items name their status, product, location and container; the app reads them whole. */
    private void resolveItem(JsonObject header, JsonObject item) {
        item.addProperty("headerId", header.get("headerId").getAsString());
        item.add("itemStatus", status(item.get("itemStatus").getAsString()));
        if (item.has("product")) {
            JsonObject product = products.get(item.get("product").getAsString()).deepCopy();
            item.add("product", product);
            item.add("packingUnit", product.getAsJsonArray("packingUnitBarcodes").get(0).getAsJsonObject()
                    .get("packingUnit").deepCopy());
        }
        if (item.has("location")) {
            item.add("location", locations.get(item.get("location").getAsString()).deepCopy());
        }
        if (item.has("container")) {
            item.add("container", containers.get(item.get("container").getAsString()).deepCopy());
        }
    }

    @Override
    public void register(Router router) {
        router.route("POST", "/api/warehouse/shipment/tasklist", this::tasklist);
        router.route("GET", "/api/shipment/getAllTransportRoutes", request -> Reply.json(routes));
        router.route("GET", "/api/shipment/fetchShipmentCompletedStatus", request -> Reply.json(status("SHP-COMPLETED")));
        router.route("GET", "/api/shipment/([^/]+)/getOrderByBarcode", this::byBarcode);
        router.route("GET", "/api/shipment/([^/]+)/getItemsforAndroid", this::items);
        router.route("GET", "/api/shipment/([^/]+)/([^/]+)/([^/]+)/assignShippingOrder", this::assign);
        router.route("GET", "/api/shipment/([^/]+)/([^/]+)/assignShippingTransport", this::assignTransport);
        router.route("GET", "/api/shipment/([^/]+)/blockShipmentAsNotAllSalesItemsAvailable", this::block);
        router.route("GET", "/api/transportRouteSchedule/([^/]+)/getAllTransportPlanningsForTransportRoute",
                request -> Reply.json(plannings.has(request.group(1)) ? plannings.get(request.group(1)) : new JsonArray()));
        router.route("POST", "/api/shipment/updateShippingHeadersAndPrintSSCC", this::updateHeaders);
        router.route("POST", "/api/shipment/updateShippingItem", this::updateItem);
        router.route("GET", "/api/container/([^/]+)/getContainerWithBarcodeOnShipping",
                request -> Reply.json(containers.get(request.group(1))));
        router.route("GET", "/api/lot/([^/]+)/([^/]+)/list", this::lots);
        router.route("POST", "/api/printerRegistration/printShipmentSSCC", this::print);
    }

    /** A status with its allowed next statuses (one level deep, as the app reads them). */
    private JsonObject status(String id) {
        JsonObject seed = statuses.get(id);
        JsonObject status = shallowStatus(seed);
        JsonArray next = new JsonArray();
        for (JsonElement nextId : seed.getAsJsonArray("next")) {
            next.add(shallowStatus(statuses.get(nextId.getAsString())));
        }
        status.add("allowedNext", next);
        return status;
    }

    private static JsonObject shallowStatus(JsonObject seed) {
        JsonObject status = new JsonObject();
        status.addProperty("id", seed.get("id").getAsString());
        status.addProperty("description", seed.get("description").getAsString());
        status.addProperty("state", seed.get("state").getAsString());
        status.add("allowedNext", new JsonArray());
        return status;
    }

    private static String state(JsonObject withStatus, String field) {
        return withStatus.getAsJsonObject(field).get("state").getAsString();
    }

    private static boolean isOpen(String state) {
        return state.equals("OPEN") || state.equals("INITIAL") || state.equals("GENERATED") || state.equals("EXPECTED");
    }

    /** The flags the tabs go by; a shipment with nothing left to load is completed. */
    private void recomputeFlags(JsonObject header) {
        boolean open = false;
        boolean started = false;
        boolean inProgress = false;
        for (JsonElement element : header.getAsJsonArray("orderItems")) {
            String state = state(element.getAsJsonObject(), "itemStatus");
            open |= isOpen(state);
            started |= state.equals("STARTED");
            inProgress |= state.equals("IN_PROGRESS");
        }
        header.addProperty("isAnyItemOpen", open);
        header.addProperty("isAnyItemStarted", started);
        header.addProperty("isAnyItemInProgress", inProgress);
        if (!open && !started && !inProgress && !state(header, "headerStatus").equals("BLOCKED")) {
            header.add("headerStatus", status("SHP-COMPLETED"));
        }
    }

    private static boolean isListed(JsonObject header) {
        String state = state(header, "headerStatus");
        return !state.equals("COMPLETED") && !state.equals("BLOCKED") && !state.equals("INCOMPLETE");
    }

    /** The header as the lists read it: everything but the items. */
    private static JsonObject headerOnly(JsonObject header) {
        JsonObject copy = header.deepCopy();
        copy.remove("orderItems");
        return copy;
    }

    private JsonObject shipment(String headerId) {
        JsonObject header = shipments.get(headerId);
        if (header == null) {
            throw new IllegalArgumentException("No shipment " + headerId);
        }
        return header;
    }

    /** The listed shipments, paged by tab as every task list is (Endpoints.taskListPage). */
    private Reply tasklist(Request request) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject header : shipments.values()) {
            if (isListed(header)) {
                list.add(headerOnly(header));
            }
        }
        return Reply.json(Endpoints.taskListPage(request, list, Endpoints::inTab));
    }

    private Reply byBarcode(Request request) {
        for (JsonObject header : shipments.values()) {
            if (request.group(1).equals(header.get("barcode").getAsString()) && isListed(header)) {
                return Reply.json(headerOnly(header));
            }
        }
        return Reply.json(JsonNull.INSTANCE);
    }

    private Reply items(Request request) {
        return Reply.json(shipment(request.group(1)));
    }

    /** Header to the status the app chose, team and picker set, open items started. */
    private Reply assign(Request request) {
        JsonObject header = shipment(request.group(1));
        header.add("headerStatus", status(request.group(2)));
        header.addProperty("team", request.group(3));
        header.addProperty("picker", request.userId());
        for (JsonElement element : header.getAsJsonArray("orderItems")) {
            if (isOpen(state(element.getAsJsonObject(), "itemStatus"))) {
                element.getAsJsonObject().add("itemStatus", status("SHP-STARTED"));
            }
        }
        recomputeFlags(header);
        return Reply.text("OK");
    }

    private Reply assignTransport(Request request) {
        JsonObject header = shipment(request.group(1));
        header.add("transportAssigned", planning(request.group(2)));
        return Reply.text("OK");
    }

    private JsonElement planning(String planningId) {
        for (Map.Entry<String, JsonElement> route : plannings.entrySet()) {
            for (JsonElement planning : route.getValue().getAsJsonArray()) {
                if (planningId.equals(planning.getAsJsonObject().get("planningid").getAsString())) {
                    return planning.deepCopy();
                }
            }
        }
        throw new IllegalArgumentException("No transport planning " + planningId);
    }

    /** The shipment and its unfinished items are blocked. */
    private Reply block(Request request) {
        JsonObject header = shipment(request.group(1));
        header.add("headerStatus", status("SHP-BLOCKED"));
        for (JsonElement element : header.getAsJsonArray("orderItems")) {
            String state = state(element.getAsJsonObject(), "itemStatus");
            if (!state.equals("COMPLETED") && !state.equals("INCOMPLETE")) {
                element.getAsJsonObject().add("itemStatus", status("SHP-BLOCKED"));
            }
        }
        recomputeFlags(header);
        return Reply.text("OK");
    }

    /**
     * Each header gets the transport planning and the status the app put in; its started items go
     * in progress (ready to load). The SSCC labels go to the print server's default printer.
     */
    private Reply updateHeaders(Request request) {
        Type listType = new TypeToken<List<ShippingHeader>>() { }.getType();
        List<ShippingHeader> sent = request.body(listType);
        List<String> ids = new ArrayList<>();
        for (ShippingHeader update : sent) {
            JsonObject header = shipment(update.getHeaderId());
            if (update.getTransportPlanning() == null) {
                return Reply.text("No transport planning for " + header.get("orderNr").getAsString());
            }
            header.add("transportPlanning", planning(update.getTransportPlanning().getPlanningid()));
            header.add("headerStatus", status(update.getHeaderStatus().getId()));
            for (JsonElement element : header.getAsJsonArray("orderItems")) {
                if (state(element.getAsJsonObject(), "itemStatus").equals("STARTED")) {
                    element.getAsJsonObject().add("itemStatus", status("SHP-IN-PROGRESS"));
                }
            }
            recomputeFlags(header);
            ids.add(update.getHeaderId());
        }
        printJobs.add(new PrintJob(printers.get(0), ids));
        return Reply.text("OK");
    }

    /** One loaded item (or pallet, with its children): status, loaded quantity, lots, reason. */
    private Reply updateItem(Request request) {
        ShippingItem sent = request.body(ShippingItem.class);
        JsonObject header = shipment(sent.getHeaderId());
        JsonObject item = null;
        for (JsonElement element : header.getAsJsonArray("orderItems")) {
            if (sent.getItemId().equals(element.getAsJsonObject().get("itemId").getAsString())) {
                item = element.getAsJsonObject();
            }
        }
        if (item == null) {
            return Reply.badRequest("No item " + sent.getItemId());
        }
        StatusEntity status = sent.getItemStatus();
        item.add("itemStatus", status(status.getId()));
        item.add("quantityLoaded", Json.GSON.toJsonTree(sent.getQuantityLoaded()));
        item.add("lots", Json.GSON.toJsonTree(sent.getLots()));
        item.add("shippingDate", Json.GSON.toJsonTree(sent.getShippingDate()));
        if (sent.getReasonForMismatch() != null) {
            item.addProperty("reasonForMismatch", sent.getReasonForMismatch());
        }
        for (JsonElement element : header.getAsJsonArray("orderItems")) {
            JsonObject child = element.getAsJsonObject();
            if (child.has("parentItem") && sent.getItemId().equals(child.get("parentItem").getAsString())) {
                child.add("itemStatus", status(status.getId()));
                child.add("quantityLoaded", child.get("quantity"));
            }
        }
        recomputeFlags(header);
        return Reply.text(sent.getHeaderId());
    }

    private Reply lots(Request request) {
        String key = request.group(1) + "|" + request.group(2);
        return lots.has(key) ? Reply.json(lots.get(key)) : null;
    }

    /** Records the request; 1 = printed, 0 = no such printer. */
    private Reply print(Request request) {
        String printer = request.query("selectedPrinter");
        if (!printers.contains(printer)) {
            return Reply.json(0);
        }
        List<String> ids = request.body(new TypeToken<List<String>>() { }.getType());
        printJobs.add(new PrintJob(printer, ids));
        return Reply.json(1);
    }

    /** Whether a shipment or one of its items (a pallet) carries this SSCC; photos are kept per SSCC. */
    boolean knowsSscc(String sscc) {
        for (JsonObject header : shipments.values()) {
            if (header.has("sscc") && header.get("sscc").getAsString().equals(sscc)) {
                return true;
            }
            for (JsonElement element : header.getAsJsonArray("orderItems")) {
                JsonObject item = element.getAsJsonObject();
                if (item.has("sscc") && item.get("sscc").getAsString().equals(sscc)) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- state, for tests -------------------------------------------------------------------

    /** The shipment as the app would read it, items included. */
    public ShippingHeader shipmentState(String headerId) {
        synchronized (server.state()) {
            return Json.GSON.fromJson(shipment(headerId), ShippingHeader.class);
        }
    }

    public ShippingItem itemState(String headerId, String itemId) {
        for (ShippingItem item : shipmentState(headerId).getOrderItems()) {
            if (item.getItemId().equals(itemId)) {
                return item;
            }
        }
        throw new IllegalArgumentException("No item " + itemId);
    }

    public List<PrintJob> printJobs() {
        synchronized (server.state()) {
            return Collections.unmodifiableList(new ArrayList<>(printJobs));
        }
    }
}
