// Part of the stand-in for the company's server, which can't be had here: production orders and batches.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import be.rennetra.combowarehouse.entities.StatusEntity;
import be.rennetra.combowarehouse.entities.StatusLifeCycle;
import be.rennetra.combowarehouse.entities.StatusUtil;
import be.rennetra.combowarehouse.model.ProductionOrderHeader;
import be.rennetra.combowarehouse.model.ProductionOrderStep;

/**
 * Production orders with their steps, production batches and the picking orders a batch holds,
 * seeded from stubs/data/production.json. Statuses are the app's StatusEntity objects built from
 * the seed's status table, so every status carries its allowedNext; an update applies the sent
 * statuses and quantities and the header flags are computed from the steps on every answer.
 */
public final class ProductionEndpoints implements Endpoints {
    public static final String DATA_FILE = "production.json";

    private final BackendServer server;
    private final JsonObject statusTable;
    private final String finalStatusId;
    private final Map<String, ProductionOrderHeader> orders = new LinkedHashMap<>();
    private final Map<String, JsonObject> pickingOrders = new LinkedHashMap<>();
    private final Map<String, JsonObject> batches = new LinkedHashMap<>();

    public ProductionEndpoints(BackendServer server) {
        this.server = server;
        JsonObject seed = server.state().readDataFile(DATA_FILE, JsonObject.class);
        statusTable = seed.getAsJsonObject("statuses");
        finalStatusId = seed.get("finalStatus").getAsString();
        for (JsonElement item : seed.getAsJsonArray("productionOrders")) {
            JsonObject order = item.getAsJsonObject();
            withStatus(order, "headerStatus");
            for (JsonElement step : order.getAsJsonArray("productionOrderSteps")) {
                withStatus(step.getAsJsonObject(), "itemStatus");
                step.getAsJsonObject().addProperty("headerId", order.get("headerId").getAsString());
            }
            ProductionOrderHeader header = Json.GSON.fromJson(order, ProductionOrderHeader.class);
            orders.put(header.getHeaderId(), header);
        }
        for (JsonElement item : seed.getAsJsonArray("pickingOrders")) {
            JsonObject order = item.getAsJsonObject();
            order.add("headerStatus", Json.GSON.toJsonTree(status(order.get("headerStatus").getAsString(), 1)));
            order.addProperty("isAnyItemStarted", false);
            order.addProperty("isAnyItemInProgress", false);
            order.addProperty("isAnyItemOpen", true);
            pickingOrders.put(order.get("barcode").getAsString(), order);
        }
        for (JsonElement item : seed.getAsJsonArray("batches")) {
            JsonObject batch = item.getAsJsonObject();
            batches.put(batch.get("barcode").getAsString(), batch);
        }
    }

    @Override
    public void register(Router router) {
        router.route("POST", "/api/warehouse/production/tasklist", this::tasklist);
        router.route("GET", "/api/productionOrder/([^/]+)/getOrderByBarcode", this::orderByBarcode);
        router.route("GET", "/api/productionOrder/([^/]+)/getItemsforAndroid", this::items);
        router.route("POST", "/api/productionOrder/updateProductionSteps", this::updateSteps);
        router.route("POST", "/api/productionOrder/updateProductionStep", this::updateStep);
        router.route("POST", "/api/productionOrder/updateProductionOrder", this::updateOrder);
        router.route("POST", "/api/productionOrder/updateHeaderStatusFromAndroid", this::updateHeaderStatus);
        router.route("POST", "/api/productionOrder/updateOrderFromAndroid", this::updateOrderFromStep);
        router.route("GET", "/api/productionorderstatus/([^/]+)/getAllowedStatusFor", this::allowedStatuses);
        router.route("POST", "/api/warehouse/productionBatch/tasklist", this::batchTasklist);
        router.route("GET", "/api/productionBatch/([^/]+)/getBatchByBarcode", this::batchByBarcode);
        // Only the picking orders a batch holds (and a production order's material picking order).
        router.route("GET", "/api/pickingOrder/((?:MP|SP)-[0-9]+)/getOrderByBarcode",
                request -> Reply.json(pickingOrders.get(request.group(1))));
    }

    /** The stored order (with its steps), for tests. */
    public synchronized ProductionOrderHeader order(String headerId) {
        return orders.get(headerId);
    }

    /** A stored step by its item id, for tests. */
    public synchronized ProductionOrderStep step(String itemId) {
        for (ProductionOrderHeader header : orders.values()) {
            for (ProductionOrderStep step : header.getProductionOrderSteps()) {
                if (step.getItemId().equals(itemId)) {
                    return step;
                }
            }
        }
        return null;
    }

    /** The status of that id with its allowedNext (and theirs, depth levels deep). */
    private StatusEntity status(String id, int depth) {
        JsonObject definition = statusTable.getAsJsonObject(id);
        if (definition == null) {
            return null;
        }
        StatusEntity status = new StatusEntity();
        status.setId(id);
        status.setDescription(definition.get("description").getAsString());
        status.setState(StatusLifeCycle.valueOf(definition.get("state").getAsString()));
        List<StatusEntity> next = new ArrayList<>();
        if (depth > 0) {
            for (JsonElement nextId : definition.getAsJsonArray("allowedNext")) {
                next.add(status(nextId.getAsString(), depth - 1));
            }
        }
        status.setAllowedNext(next);
        return status;
    }

    private StatusUtil statusUtil() {
        StatusUtil util = new StatusUtil();
        util.setFinalStatus(status(finalStatusId, 2));
        return util;
    }

    /** Replaces the status id in the seed object by the full status, and adds the statusUtil. */
    private void withStatus(JsonObject object, String field) {
        object.add(field, Json.GSON.toJsonTree(status(object.get(field).getAsString(), 2)));
        object.add("statusUtil", Json.GSON.toJsonTree(statusUtil()));
    }

    /** The header as the app reads it: flags from the steps, steps only when asked for. */
    private JsonObject headerJson(ProductionOrderHeader header, boolean withSteps) {
        JsonObject json = Json.GSON.toJsonTree(header).getAsJsonObject();
        boolean started = false;
        boolean inProgress = false;
        boolean open = false;
        for (ProductionOrderStep step : header.getProductionOrderSteps()) {
            StatusLifeCycle state = step.getItemStatus().getState();
            started |= state.isStarted() || state.isInProgress();
            inProgress |= state.isInProgress();
            open |= state.isOpen();
        }
        json.addProperty("isAnyItemStarted", started);
        json.addProperty("isAnyItemInProgress", inProgress);
        json.addProperty("isAnyItemOpen", open);
        if (!withSteps) {
            json.remove("productionOrderSteps");
        }
        return json;
    }

    private boolean isMine(Request request, String picker, String team) {
        return request.userId().equalsIgnoreCase(String.valueOf(picker)) || request.user().teams.contains(team);
    }

    /** The user's orders, paged by tab as every task list is (Endpoints.taskListPage). */
    private Reply tasklist(Request request) {
        List<JsonObject> list = new ArrayList<>();
        for (ProductionOrderHeader header : orders.values()) {
            if (isMine(request, header.getPicker(), header.getTeam())) {
                list.add(headerJson(header, false));
            }
        }
        return Reply.json(Endpoints.taskListPage(request, list, Endpoints::inTab));
    }

    private ProductionOrderHeader byBarcode(String barcode) {
        for (ProductionOrderHeader header : orders.values()) {
            if (header.getBarcode().equalsIgnoreCase(barcode)) {
                return header;
            }
        }
        return null;
    }

    private Reply orderByBarcode(Request request) {
        ProductionOrderHeader header = byBarcode(request.group(1));
        return Reply.json(header == null ? null : headerJson(header, false));
    }

    private Reply items(Request request) {
        ProductionOrderHeader header = orders.get(request.group(1));
        return Reply.json(header == null ? null : headerJson(header, true));
    }

    /** Applies one sent step to the stored one; returns the header id (null when unknown). */
    private String apply(ProductionOrderStep sent) {
        ProductionOrderStep stored = step(sent.getItemId());
        if (stored == null) {
            return null;
        }
        if (sent.getItemStatus() != null && status(sent.getItemStatus().getId(), 2) != null) {
            stored.setItemStatus(status(sent.getItemStatus().getId(), 2));
        }
        stored.setConsumedQuantity(sent.getConsumedQuantity());
        stored.setReason(sent.getReason());
        stored.setProductTaken(sent.isProductTaken());
        stored.setProcessedViaSales(sent.isProcessedViaSales());
        if (sent.getStepLocation() != null) {
            stored.setStepLocation(sent.getStepLocation());
        }
        return stored.getHeaderId();
    }

    private Reply updateSteps(Request request) {
        List<ProductionOrderStep> steps = request.body(new TypeToken<List<ProductionOrderStep>>() { }.getType());
        String headerId = null;
        for (ProductionOrderStep step : steps) {
            headerId = apply(step);
            if (headerId == null) {
                return Reply.text("Unknown step " + step.getItemId());
            }
        }
        return Reply.text(headerId);
    }

    private Reply updateStep(Request request) {
        ProductionOrderStep step = request.body(ProductionOrderStep.class);
        String headerId = apply(step);
        return Reply.text(headerId != null ? headerId : "Unknown step " + step.getItemId());
    }

    /** The header of the produced-quantity report: status, quantity, note, workplace, container. */
    private Reply updateOrder(Request request) {
        ProductionOrderHeader sent = request.body(ProductionOrderHeader.class);
        ProductionOrderHeader stored = orders.get(sent.getHeaderId());
        if (stored == null) {
            return Reply.text("Unknown order " + sent.getHeaderId());
        }
        if (sent.getHeaderStatus() == null || status(sent.getHeaderStatus().getId(), 2) == null) {
            return Reply.text("No valid status for order " + sent.getHeaderId());
        }
        stored.setHeaderStatus(status(sent.getHeaderStatus().getId(), 2));
        stored.setProducedQuantity(sent.getProducedQuantity());
        stored.setNote(sent.getNote());
        stored.setWorkplaceLocation(sent.getWorkplaceLocation());
        stored.setContainer(sent.getContainer());
        stored.setProcessedViaSales(sent.isProcessedViaSales());
        return Reply.text(stored.getHeaderId());
    }

    /** The status change of ConfigurableProductOrderProcess: "OK", or the reason it is refused. */
    private Reply updateHeaderStatus(Request request) {
        ProductionOrderHeader stored = orders.get(request.param("headerId"));
        String statusId = request.param("status");
        if (stored == null) {
            return Reply.text("Unknown order " + request.param("headerId"));
        }
        boolean allowed = statusId.equals(stored.getHeaderStatus().getId())
                || stored.getHeaderStatus().getAllowedNext().stream().anyMatch(next -> next.getId().equals(statusId));
        if (!allowed) {
            return Reply.text("Status " + statusId + " is not allowed after " + stored.getHeaderStatus().getId());
        }
        stored.setHeaderStatus(status(statusId, 2));
        String produced = request.param("producedQuantity");
        stored.setProducedQuantity(produced == null || produced.isEmpty() ? BigDecimal.ZERO : new BigDecimal(produced));
        stored.setNote(request.param("note"));
        return Reply.text("OK");
    }

    /** The status change of ProductionOrderProcess: the header as above, and the step's consumption. */
    private Reply updateOrderFromStep(Request request) {
        ProductionOrderStep step = step(request.param("itemId"));
        if (step == null) {
            return Reply.text("Unknown step " + request.param("itemId"));
        }
        Reply reply = updateHeaderStatus(request);
        if (reply.bodyText().equals(Reply.text("OK").bodyText())) {
            step.setConsumedQuantity(new BigDecimal(request.param("consumedQuantity")));
            step.setReason(request.param("reason"));
        }
        return reply;
    }

    private Reply allowedStatuses(Request request) {
        StatusEntity status = status(request.group(1), 2);
        return Reply.json(status == null ? null : status.getAllowedNext());
    }

    /** The batch as the app reads it: its status, picking orders and linked production orders. */
    private JsonObject batchJson(JsonObject seed) {
        JsonObject batch = seed.deepCopy();
        batch.add("productionBatchStatus", Json.GSON.toJsonTree(status(seed.get("productionBatchStatus").getAsString(), 1)));
        batch.add("stepsPickingOrder", pickingOrders.get(seed.get("stepsPickingOrder").getAsString()));
        JsonArray sales = new JsonArray();
        for (JsonElement barcode : seed.getAsJsonArray("salesPickingOrders")) {
            sales.add(pickingOrders.get(barcode.getAsString()));
        }
        batch.add("salesPickingOrders", sales);
        JsonArray linked = new JsonArray();
        for (JsonElement headerId : seed.getAsJsonArray("linkedProductionOrders")) {
            linked.add(headerJson(orders.get(headerId.getAsString()), false));
        }
        batch.add("linkedProductionOrders", linked);
        return batch;
    }

    /** The batches of my teams or holding an order of mine, paged by tab (Endpoints.taskListPage). */
    private Reply batchTasklist(Request request) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject seed : batches.values()) {
            boolean mine = isMine(request, null, seed.get("team").getAsString());
            for (JsonElement headerId : seed.getAsJsonArray("linkedProductionOrders")) {
                ProductionOrderHeader header = orders.get(headerId.getAsString());
                mine |= isMine(request, header.getPicker(), header.getTeam());
            }
            if (mine) {
                list.add(batchJson(seed));
            }
        }
        // A batch's tab goes by its own status, as ProductionBatchTasksView splits them.
        return Reply.json(Endpoints.taskListPage(request, list, (batch, tab) -> {
            StatusLifeCycle state = StatusLifeCycle.valueOf(batch.getAsJsonObject("productionBatchStatus").get("state").getAsString());
            return tab.equals("started") ? state.isStarted() : tab.equals("open") ? state.isOpen() : state.isInProgress() || state.isFinalState();
        }));
    }

    private Reply batchByBarcode(Request request) {
        for (JsonObject seed : batches.values()) {
            if (seed.get("barcode").getAsString().equalsIgnoreCase(request.group(1))) {
                return Reply.json(batchJson(seed));
            }
        }
        return Reply.json(null);
    }
}
