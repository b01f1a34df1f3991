// Part of the stand-in for the company's server, which can't be had here.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import be.rennetra.combowarehouse.entities.LocationEntity;
import be.rennetra.combowarehouse.entities.LocationWithProductStock;
import be.rennetra.combowarehouse.entities.StatusEntity;
import be.rennetra.combowarehouse.entities.StatusLifeCycle;
import be.rennetra.combowarehouse.model.Lot;
import be.rennetra.combowarehouse.model.PickingOrderHeader;
import be.rennetra.combowarehouse.model.PickingOrderItem;

/**
 * Picking orders and their items, bin locations with stock and lots, containers (pallets) and
 * pallet photos. Seeded from stubs/data/picking.json, where statuses, products, locations and
 * containers are given once and referred to by id from the orders.
 */
public final class PickingEndpoints implements Endpoints {
    private final BackendServer server;
    /** Status id to the status as the app gets it: id, description, state, allowedNext (one level). */
    private final Map<String, StatusEntity> statuses = new LinkedHashMap<>();
    private final Map<String, LocationEntity> locations = new LinkedHashMap<>();
    /** "productId|binlocation" to the stock row {productId, binlocation, stock, lots}. */
    private final Map<String, JsonObject> stock = new LinkedHashMap<>();
    /** Container barcode to the container {id, containerBarCode, containerType, lastUsedAt}. */
    private final Map<String, JsonObject> containers = new LinkedHashMap<>();
    private final Map<String, PickingOrderHeader> headers = new LinkedHashMap<>();
    private final Map<String, List<PickingOrderItem>> items = new LinkedHashMap<>();
    /** SSCC to the names of the photos uploaded for it. */
    private final Map<String, List<String>> ssccPhotos = new LinkedHashMap<>();
    private int containerCounter;

    public PickingEndpoints(BackendServer server) {
        this.server = server;
        JsonObject seed = server.state().readDataFile("picking.json", JsonObject.class);
        Map<String, JsonObject> statusSeed = new LinkedHashMap<>();
        for (JsonElement element : seed.getAsJsonArray("statuses")) {
            statusSeed.put(element.getAsJsonObject().get("id").getAsString(), element.getAsJsonObject());
        }
        for (JsonObject status : statusSeed.values()) {
            StatusEntity entity = shallowStatus(status);
            List<StatusEntity> next = new ArrayList<>();
            for (JsonElement id : status.getAsJsonArray("next")) {
                next.add(shallowStatus(statusSeed.get(id.getAsString())));
            }
            entity.setAllowedNext(next);
            statuses.put(entity.getId(), entity);
        }
        for (JsonElement element : seed.getAsJsonArray("locations")) {
            LocationEntity location = Json.GSON.fromJson(element, LocationEntity.class);
            locations.put(location.getBinlocation(), location);
        }
        for (JsonElement element : seed.getAsJsonArray("stock")) {
            JsonObject row = element.getAsJsonObject();
            stock.put(row.get("productId").getAsString() + "|" + row.get("binlocation").getAsString(), row);
        }
        for (JsonElement element : seed.getAsJsonArray("containers")) {
            JsonObject container = element.getAsJsonObject();
            containers.put(container.get("containerBarCode").getAsString(), container);
        }
        Map<String, JsonObject> products = new LinkedHashMap<>();
        for (JsonElement element : seed.getAsJsonArray("products")) {
            products.put(element.getAsJsonObject().get("productId").getAsString(), element.getAsJsonObject());
        }
        JsonObject statusUtil = seed.getAsJsonObject("statusUtil");
        for (JsonElement element : seed.getAsJsonArray("orders")) {
            JsonObject order = element.getAsJsonObject().deepCopy();
            JsonArray orderItems = order.has("orderItems") ? order.remove("orderItems").getAsJsonArray() : new JsonArray();
            order.add("headerStatus", Json.GSON.toJsonTree(statuses.get(order.get("headerStatus").getAsString())));
            PickingOrderHeader header = Json.GSON.fromJson(order, PickingOrderHeader.class);
            List<PickingOrderItem> list = new ArrayList<>();
            for (JsonElement itemElement : orderItems) {
                JsonObject item = itemElement.getAsJsonObject();
                item.addProperty("headerId", header.getHeaderId());
                if (!item.has("pickingType")) {
                    item.addProperty("pickingType", order.get("pickingType").getAsString());
                }
                item.add("itemStatus", Json.GSON.toJsonTree(statuses.get(item.get("itemStatus").getAsString())));
                JsonObject util = new JsonObject();
                statusUtil.entrySet().forEach(e -> util.add(e.getKey(), Json.GSON.toJsonTree(statuses.get(e.getValue().getAsString()))));
                item.add("statusUtil", util);
                if (item.has("product")) {
                    item.add("product", products.get(item.get("product").getAsString()));
                }
                for (String field : new String[]{"locationFrom", "locationTo"}) {
                    if (item.has(field)) {
                        item.add(field, Json.GSON.toJsonTree(locations.get(item.get(field).getAsString())));
                    }
                }
                if (item.has("container")) {
                    JsonObject container = containers.get(item.get("container").getAsString());
                    item.add("container", container);
                    item.add("containerType", container.get("containerType"));
                }
                list.add(Json.GSON.fromJson(item, PickingOrderItem.class));
            }
            headers.put(header.getHeaderId(), header);
            items.put(header.getHeaderId(), list);
            recompute(header);
        }
    }

    private static StatusEntity shallowStatus(JsonObject seed) {
        StatusEntity status = new StatusEntity();
        status.setId(seed.get("id").getAsString());
        status.setDescription(seed.get("description").getAsString());
        status.setState(StatusLifeCycle.valueOf(seed.get("state").getAsString()));
        return status;
    }

    @Override
    public void register(Router router) {
        router.route("POST", "/api/warehouse/picking/tasklist", this::tasklist);
        router.route("GET", "/api/pickingOrder/([^/]+)/getOrderByBarcode", this::orderByBarcode);
        router.route("GET", "/api/pickingOrder/([^/]+)/getItemsforAndroid", this::itemsForAndroid);
        router.route("GET", "/api/pickingOrder/([^/]+)/([^/]+)/([^/]+)/assignPickingOrder", this::assign);
        router.route("GET", "/api/pickingOrder/([^/]+)/isBlockPickingOrderAsStockUnavailable", this::blockIfStockUnavailable);
        router.route("GET", "/api/pickingOrder/([^/]+)/([^/]+)/getProductStockAtLocation", this::stockAtLocation);
        router.route("POST", "/api/pickingOrder/updatePickingItem", request -> update(List.of(request.body(PickingOrderItem.class))));
        router.route("POST", "/api/pickingOrder/updatePickingItems",
                request -> update(request.body(new TypeToken<List<PickingOrderItem>>() { }.getType())));
        router.route("GET", "/api/location/([^/]+)/get", request -> Reply.json(locations.get(request.group(1))));
        router.route("GET", "/api/lot/([^/]+)/([^/]+)/list", this::lots);
        router.route("GET", "/api/container/([^/]+)/getContainerWithBarcodeOnPicking", request -> Reply.json(container(request.group(1))));
        router.route("GET", "/api/container/([^/]+)/getContainerWithBarcode", request -> Reply.json(container(request.group(1))));
        router.route("GET", "/api/container/([^/]+)/getContainerWithSSCC", this::containerWithSscc);
        router.route("GET", "/api/container/([^/]+)/createNewContainer", request -> createContainer(null, request.group(1)));
        router.route("GET", "/api/container/([^/]+)/([^/]+)/createNewContainer", request -> createContainer(request.group(1), request.group(2)));
        router.route("GET", "/api/container/([^/]+)/checkIfExist", request -> Reply.json(containers.containsKey(request.group(1))));
        router.route("POST", "/api/attachment/uploadSSCCAttachment", this::uploadSsccPhotos);
    }

    // ---- state, for the tests -------------------------------------------------------------

    public PickingOrderHeader header(String headerId) {
        synchronized (server.state()) {
            return headers.get(headerId);
        }
    }

    public List<PickingOrderItem> items(String headerId) {
        synchronized (server.state()) {
            return new ArrayList<>(items.get(headerId));
        }
    }

    public PickingOrderItem item(String itemId) {
        synchronized (server.state()) {
            return items.values().stream().flatMap(List::stream).filter(i -> i.getItemId().equals(itemId)).findFirst().orElse(null);
        }
    }

    /** The container with that barcode as stored, or null. */
    public JsonObject containerJson(String barcode) {
        synchronized (server.state()) {
            return containers.get(barcode);
        }
    }

    /** Sets the stock of a product at a bin (a stock count elsewhere changed it). */
    public void setStock(String productId, String binlocation, BigDecimal quantity) {
        synchronized (server.state()) {
            stock.get(productId + "|" + binlocation).addProperty("stock", quantity);
        }
    }

    public List<String> photos(String sscc) {
        synchronized (server.state()) {
            return new ArrayList<>(ssccPhotos.getOrDefault(sscc, new ArrayList<>()));
        }
    }

    // ---- orders ---------------------------------------------------------------------------

    /** Orders with work left, paged by tab as every task list is (Endpoints.taskListPage). */
    private Reply tasklist(Request request) {
        return Reply.json(Endpoints.taskListPage(request, new ArrayList<>(headers.values()), PickingEndpoints::inTab));
    }

    private static boolean hasWork(PickingOrderHeader header) {
        return header.isAnyItemStarted() || header.isAnyItemInProgress() || header.isAnyItemOpen();
    }

    private static boolean inTab(PickingOrderHeader header, String tab) {
        switch (tab) {
            case "started":
                return header.isAnyItemStarted();
            case "inProgress":
            case "postProcess":
                return header.isAnyItemInProgress();
            case "open":
                return header.isAnyItemOpen();
            default:
                return hasWork(header);
        }
    }

    private Reply orderByBarcode(Request request) {
        return Reply.json(headers.values().stream()
                .filter(h -> request.group(1).equals(h.getBarcode()) && hasWork(h)).findFirst().orElse(null));
    }

    private Reply itemsForAndroid(Request request) {
        PickingOrderHeader header = headers.get(request.group(1));
        if (header == null) {
            return Reply.json(null);
        }
        JsonObject answer = Json.GSON.toJsonTree(header).getAsJsonObject();
        answer.add("orderItems", Json.GSON.toJsonTree(items.get(header.getHeaderId())));
        return Reply.json(answer);
    }

    /** Team and picker set; header to the sent status; open items to their started status. */
    private Reply assign(Request request) {
        PickingOrderHeader header = headers.get(request.group(1));
        StatusEntity status = statuses.get(request.group(2));
        if (header == null || status == null) {
            return Reply.notFound("No order " + request.group(1) + " or status " + request.group(2));
        }
        header.setHeaderStatus(status);
        header.setTeam(request.group(3));
        header.setPicker(request.userId());
        for (PickingOrderItem item : items.get(header.getHeaderId())) {
            if (item.isOpen()) {
                item.setItemStatus(statuses.get(item.getStatusUtil().getStartedStatus().getId()));
            }
        }
        recompute(header);
        return Reply.text("OK");
    }

    /** True, and the short items blocked, when a started article has less stock in all bins than its quantity. */
    private Reply blockIfStockUnavailable(Request request) {
        boolean blocked = false;
        for (PickingOrderItem item : items.getOrDefault(request.group(1), new ArrayList<>())) {
            if (item.getProduct() != null && !item.getProduct().isNoStockMovement() && item.isStarted()
                    && totalStock(item.getProduct().getProductId()).compareTo(item.getQuantity()) < 0) {
                item.setItemStatus(statuses.get(item.getStatusUtil().getBlockedStatus().getId()));
                blocked = true;
            }
        }
        if (blocked) {
            recompute(headers.get(request.group(1)));
        }
        return Reply.json(blocked);
    }

    private BigDecimal totalStock(String productId) {
        return stock.values().stream().filter(r -> r.get("productId").getAsString().equals(productId))
                .map(r -> r.get("stock").getAsBigDecimal()).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    private Reply stockAtLocation(Request request) {
        LocationEntity location = locations.get(request.group(2));
        if (location == null) {
            return Reply.json(null);
        }
        JsonObject row = stock.get(request.group(1) + "|" + request.group(2));
        BigDecimal quantity = row == null ? BigDecimal.ZERO : row.get("stock").getAsBigDecimal();
        return Reply.json(new LocationWithProductStock(location, request.group(1), quantity));
    }

    /**
     * Each sent item and the split items chained to it (additionalItem) replace the stored item of
     * that id, or join the order as new items; the status is the catalogue's status of the sent id.
     * A pallet passes its status and locations to its children. Answers the header id.
     */
    private Reply update(List<PickingOrderItem> sent) {
        String headerId = null;
        for (PickingOrderItem first : sent) {
            if (first.getHeaderId() != null) {
                headerId = first.getHeaderId();
            }
        }
        List<PickingOrderItem> list = items.get(headerId);
        if (list == null) {
            return Reply.notFound("No order " + headerId);
        }
        for (PickingOrderItem first : sent) {
            for (PickingOrderItem next = first; next != null; next = next.getAdditionalItem()) {
                PickingOrderItem in = next;
                PickingOrderItem stored = list.stream().filter(i -> i.getItemId().equals(in.getItemId())).findFirst().orElse(null);
                PickingOrderItem copy = Json.GSON.fromJson(Json.GSON.toJson(in), PickingOrderItem.class);
                copy.setAdditionalItem(null);
                copy.setHeaderId(headerId);
                copy.setItemStatus(statuses.get(in.getItemStatus().getId()));
                if (stored == null) {
                    copy.setItemNr(String.valueOf(list.size() + 1));
                    copy.setStatusUtil(list.get(0).getStatusUtil());
                    list.add(copy);
                } else {
                    copy.setItemNr(stored.getItemNr());
                    copy.setStatusUtil(stored.getStatusUtil());
                    list.set(list.indexOf(stored), copy);
                    if ("CN".equals(copy.getItemType())) {
                        for (PickingOrderItem child : list) {
                            if (copy.getItemId().equals(child.getParentItem())) {
                                child.setItemStatus(copy.getItemStatus());
                                child.setLocationFrom(copy.getLocationFrom());
                                child.setLocationTo(copy.getLocationTo());
                            }
                        }
                    }
                }
                if (copy.getContainer() != null) {
                    JsonObject container = containers.get(copy.getContainer().getContainerBarCode());
                    if (container != null) {
                        container.addProperty("lastUsedAt", LocalDateTime.now().withNano(0).format(Json.DATE_TIME));
                    }
                }
            }
        }
        recompute(headers.get(headerId));
        return Reply.text(headerId);
    }

    /**
     * The tab flags from the items' states; the header goes in progress once an item is, and is
     * completed (and leaves the task lists) once no item is open, started or in progress.
     */
    private void recompute(PickingOrderHeader header) {
        List<PickingOrderItem> list = items.get(header.getHeaderId());
        JsonObject flags = Json.GSON.toJsonTree(header).getAsJsonObject();
        flags.addProperty("isAnyItemStarted", list.stream().anyMatch(PickingOrderItem::isStarted));
        flags.addProperty("isAnyItemInProgress", list.stream().anyMatch(PickingOrderItem::isInProgress));
        flags.addProperty("isAnyItemOpen", list.stream().anyMatch(PickingOrderItem::isOpen));
        PickingOrderHeader updated = Json.GSON.fromJson(flags, PickingOrderHeader.class);
        StatusEntity status = updated.getHeaderStatus();
        if (!hasWork(updated)) {
            status = next(status, StatusLifeCycle.COMPLETED, status);
        } else if (updated.isAnyItemInProgress()) {
            status = next(status, StatusLifeCycle.IN_PROGRESS, status);
        }
        updated.setHeaderStatus(status);
        headers.put(header.getHeaderId(), updated);
    }

    /** The catalogue status of the first allowed next status in that state, else the fallback. */
    private StatusEntity next(StatusEntity status, StatusLifeCycle state, StatusEntity fallback) {
        return status.getAllowedNext().stream().filter(s -> s.getState() == state)
                .map(s -> statuses.get(s.getId())).findFirst().orElse(fallback);
    }

    // ---- locations and lots -----------------------------------------------------------------

    @Override
    public java.util.Collection<LocationEntity> binLocations() {
        return locations.values();
    }

    private Reply lots(Request request) {
        JsonObject row = stock.get(request.group(1) + "|" + request.group(2));
        Type listOfLots = new TypeToken<List<Lot>>() { }.getType();
        return Reply.json(row == null || !row.has("lots") ? new ArrayList<Lot>() : Json.GSON.fromJson(row.get("lots"), listOfLots));
    }

    // ---- containers ---------------------------------------------------------------------------

    /** The container with the orders whose items use it (linkedOrders "id1,id2"), or null. */
    private JsonObject container(String barcode) {
        JsonObject container = containers.get(barcode);
        if (container == null) {
            return null;
        }
        JsonObject answer = container.deepCopy();
        List<String> linked = items.entrySet().stream()
                .filter(e -> e.getValue().stream().anyMatch(i -> i.getContainer() != null && barcode.equals(i.getContainer().getContainerBarCode())))
                .map(Map.Entry::getKey).collect(Collectors.toList());
        if (!linked.isEmpty()) {
            answer.addProperty("linkedOrders", String.join(",", linked));
            answer.addProperty("linkedToPicking", true);
        }
        return answer;
    }

    /** The container of the pallet item that carries this SSCC, or null. */
    private Reply containerWithSscc(Request request) {
        return Reply.json(items.values().stream().flatMap(List::stream)
                .filter(i -> request.group(1).equals(i.getSscc()) && i.getContainer() != null)
                .map(i -> container(i.getContainer().getContainerBarCode())).findFirst().orElse(null));
    }

    /** A new container of that type, with the given barcode or a generated one. */
    private Reply createContainer(String barcode, String typeId) {
        JsonElement type = null;
        for (JsonElement element : server.state().section("containerTypes").getAsJsonArray()) {
            if (element.getAsJsonObject().get("id").getAsString().equals(typeId)) {
                type = element;
            }
        }
        if (type == null) {
            return Reply.notFound("No container type " + typeId);
        }
        if (barcode == null) {
            do {
                barcode = String.format("CN%06d", ++containerCounter);
            } while (containers.containsKey(barcode));
        } else if (containers.containsKey(barcode)) {
            return Reply.badRequest("Container " + barcode + " exists");
        }
        JsonObject container = new JsonObject();
        container.addProperty("id", "C-" + barcode);
        container.addProperty("containerBarCode", barcode);
        container.add("containerType", type.deepCopy());
        container.addProperty("lastUsedAt", LocalDateTime.now().withNano(0).format(Json.DATE_TIME));
        containers.put(barcode, container);
        return Reply.json(container);
    }

    /** Stores the uploaded photos' names under the SSCC. */
    private Reply uploadSsccPhotos(Request request) {
        String sscc = request.query("sscc");
        List<String> names = ssccPhotos.computeIfAbsent(sscc, k -> new ArrayList<>());
        for (Request.Part part : request.parts()) {
            if (part.fileName != null && part.data.length > 0) {
                names.add(part.fileName);
            }
        }
        return Reply.text("OK");
    }
}
