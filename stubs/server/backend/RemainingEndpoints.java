// Part of the stand-in for the company's server and its app-update host, which can't be had here.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import be.rennetra.combowarehouse.entities.AppUpdateJson;
import be.rennetra.combowarehouse.entities.RelocationItemStructure;
import be.rennetra.combowarehouse.entities.StatusEntity;
import be.rennetra.combowarehouse.entities.WarehouseTaskEntity;

/**
 * Relocation tasks, the orders linked to a sales order, tasks created from the handheld, photos
 * uploaded from the home menu, and the app-update host. Seeded from
 * stubs/data/remaining.json.
 *
 * The update host (https://apps.vendor.example) is served over https on 127.0.0.1:443: the run's
 * JVM resolves that name to 127.0.0.1 (-Djdk.net.hosts.file=stubs/hosts, surefire argLine) and
 * trusts the self-signed certificate made at the first start (target/update-host.p12). One https
 * server serves the JVM; it answers from the area of the newest BackendServer.
 */
public final class RemainingEndpoints implements Endpoints {
    public static final String DATA_FILE = "remaining.json";
    public static final String UPDATE_HOST = "apps.vendor.example";
    private static final String STORE_PASSWORD = "update-host";
    private static volatile RemainingEndpoints current;
    private static HttpsServer updateHost;

    private final BackendServer server;
    /** Relocation tasks by id, each with its assignee and items. */
    public final Map<String, RelocationTask> relocationTasks = new LinkedHashMap<>();
    /** Orders linked to each sales order barcode, as the app reads them (className per header). */
    public final Map<String, JsonArray> salesOrders = new LinkedHashMap<>();
    /** Headers with their items, by header id (orders opened from the sales overview). */
    public final Map<String, JsonObject> orderHeaders = new LinkedHashMap<>();
    /** Tasks created from the handheld, oldest first. */
    public final List<JsonObject> tasks = new ArrayList<>();
    /** Uploaded attachments: headerID (or "" when none) to the files' names. */
    public final Map<String, List<String>> attachments = new LinkedHashMap<>();
    /** What the update host's combowarehouse.json says, the next release, and the APK it serves. */
    public AppUpdateJson update;
    public AppUpdateJson release;
    public byte[] apk;

    /** One relocation task of the seed file: the task row, its assignee and its items. */
    public static final class RelocationTask {
        public String assignee;
        public WarehouseTaskEntity task;
        public List<RelocationItemStructure> items;
    }

    private static final class Seed {
        List<RelocationTask> relocationTasks;
        JsonObject salesOrders;
        AppUpdateJson update;
        AppUpdateJson release;
        String apk;
    }

    public RemainingEndpoints(BackendServer server) {
        this.server = server;
        Seed seed = server.state().readDataFile(DATA_FILE, Seed.class);
        for (RelocationTask task : seed.relocationTasks) {
            relocationTasks.put(task.task.getId(), task);
        }
        for (Map.Entry<String, JsonElement> entry : seed.salesOrders.entrySet()) {
            JsonArray orders = entry.getValue().getAsJsonArray();
            JsonArray list = new JsonArray();
            for (JsonElement order : orders) {
                JsonObject header = order.getAsJsonObject();
                orderHeaders.put(header.get("headerId").getAsString(), header);
                // The lists show the headers without their items.
                JsonObject row = header.deepCopy();
                row.remove("orderItems");
                row.remove("productionOrderSteps");
                list.add(row);
            }
            salesOrders.put(entry.getKey(), list);
        }
        update = seed.update;
        release = seed.release;
        apk = seed.apk.getBytes(StandardCharsets.UTF_8);
        current = this;
    }

    @Override
    public void register(Router router) {
        router.route("GET", "/api/warehouse/relocation/tasklist", this::relocationTaskList);
        router.route("GET", "/api/relocation/([^/]+)/getItemsforAndroid", this::relocationItems);
        router.route("POST", "/api/relocation/changeStatusOfItems", this::changeStatusOfRelocationItems);
        router.route("GET", "/api/warehouse/sales/([^/]+)/getLinkedOrders", this::linkedOrders);
        // Only the production orders linked to a sales order of this area (ids "SO-..."), so the
        // production area's own orders still reach its route.
        router.route("GET", "/api/productionOrder/(SO-[^/]+)/getItemsforAndroid", this::orderItems);
        router.route("POST", "/api/taskService/createTaskFromAndroid", this::createTask);
        router.route("POST", "/api/attachment/uploadAttachmentList", this::uploadAttachments);
        startUpdateHost();
    }

    /** The open relocation tasks assigned to the caller; a task without OPEN items leaves the list. */
    private Reply relocationTaskList(Request request) {
        List<WarehouseTaskEntity> list = new ArrayList<>();
        for (RelocationTask task : relocationTasks.values()) {
            if (request.userId().equalsIgnoreCase(task.assignee) && isOpen(task)) {
                list.add(task.task);
            }
        }
        return Reply.json(list);
    }

    public boolean isOpen(RelocationTask task) {
        return task.items.stream().anyMatch(item -> "OPEN".equalsIgnoreCase(item.getRelocationStatus().getId()));
    }

    private Reply relocationItems(Request request) {
        RelocationTask task = relocationTasks.get(request.group(1));
        return task == null ? Reply.notFound("No relocation task " + request.group(1)) : Reply.json(task.items);
    }

    /** Sets the given items of the task to the new status: "OK". */
    private Reply changeStatusOfRelocationItems(Request request) {
        RelocationTask task = relocationTasks.get(request.param("headerId"));
        List<String> itemIds = request.queryAll("itemId");
        String newStatus = request.param("newStatus");
        if (task == null || itemIds.isEmpty() || newStatus == null) {
            return Reply.badRequest("headerId, itemId and newStatus are needed");
        }
        List<RelocationItemStructure> changed = new ArrayList<>();
        for (RelocationItemStructure item : task.items) {
            if (itemIds.contains(item.getItemid())) {
                StatusEntity status = new StatusEntity();
                status.setId(newStatus);
                item = new RelocationItemStructure(item.getItemid(), item.getItemNr(), item.getProduct(),
                        item.getQuantity(), item.getLocationFrom(), item.getLocationTo(), status);
            }
            changed.add(item);
        }
        task.items = changed;
        return Reply.text("OK");
    }

    /** {"<barcode>": [headers]}; {} when the sales order has no linked orders. */
    private Reply linkedOrders(Request request) {
        JsonObject answer = new JsonObject();
        JsonArray orders = salesOrders.get(request.group(1));
        if (orders != null && orders.size() > 0) {
            answer.add(request.group(1), orders);
        }
        return Reply.json(answer);
    }

    private Reply orderItems(Request request) {
        JsonObject header = orderHeaders.get(request.group(1));
        return header == null ? Reply.nothing() : Reply.json(header);
    }

    private Reply createTask(Request request) {
        // Kept as sent (AndroidTaskEntity's fields: assigneeType, assignee, entityType, entityKey, message).
        JsonObject task = request.json().getAsJsonObject();
        if (!task.has("message") || task.get("message").getAsString().isEmpty() || !task.has("entityKey")) {
            return Reply.badRequest("A task needs a message and an entity key");
        }
        tasks.add(task);
        return Reply.text("OK");
    }

    /** Keeps each uploaded file's name under the header id; "OK". */
    private Reply uploadAttachments(Request request) {
        List<String> files = new ArrayList<>();
        for (Request.Part part : request.parts()) {
            if (part.fileName != null && part.data.length > 0) {
                files.add(part.fileName);
            }
        }
        if (files.isEmpty()) {
            return Reply.badRequest("No files");
        }
        String headerId = request.param("headerID");
        attachments.computeIfAbsent(headerId == null ? "" : headerId, k -> new ArrayList<>()).addAll(files);
        return Reply.text("OK");
    }

    /** The vendor publishes the next release: combowarehouse.json names it from now on. */
    public void publishRelease() {
        synchronized (server.state()) {
            update = release;
        }
    }

    /** The update host's answer for a path: the JSON file, the APK of its url, or 404. */
    private Reply updateHostAnswer(String path) {
        if ("/combowarehouse.json".equals(path)) {
            return Reply.json(update);
        }
        if (update.getUrl() != null && java.net.URI.create(update.getUrl()).getPath().equals(path)) {
            return Reply.bytes("application/vnd.android.package-archive", apk);
        }
        return Reply.notFound("No file " + path);
    }

    /** Starts the JVM's https server for the update host once; it answers from the newest area. */
    private static synchronized void startUpdateHost() {
        if (updateHost != null) {
            return;
        }
        try {
            KeyStore keyStore = updateHostKeyStore();
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, STORE_PASSWORD.toCharArray());
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(keyStore);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
            // The run's JVM trusts the update host, as a device trusts the real one.
            SSLContext.setDefault(context);
            System.setProperty("javax.net.ssl.trustStore", keyStoreFile().getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(context));
            https.createContext("/", RemainingEndpoints::handleUpdateHost);
            https.setExecutor(java.util.concurrent.Executors.newSingleThreadExecutor(runnable -> {
                Thread thread = new Thread(runnable, "update-host");
                thread.setDaemon(true);
                return thread;
            }));
            https.start();
            updateHost = https;
        } catch (Exception e) {
            System.err.println("[backend] the update host https://" + UPDATE_HOST + " is not served: " + e);
        }
    }

    private static void handleUpdateHost(HttpExchange exchange) throws IOException {
        try {
            RemainingEndpoints area = current;
            Reply reply;
            synchronized (area.server.state()) {
                reply = area.updateHostAnswer(Router.normalise(exchange.getRequestURI().getRawPath()));
            }
            if (reply.contentType() != null) {
                exchange.getResponseHeaders().set("Content-Type", reply.contentType());
            }
            byte[] body = reply.body();
            exchange.sendResponseHeaders(reply.status(), body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        } finally {
            exchange.close();
        }
    }

    private static File keyStoreFile() {
        return new File("target", "update-host.p12");
    }

    /** A self-signed key pair for the update host, made with the JDK's keytool on first use. */
    private static KeyStore updateHostKeyStore() throws Exception {
        File file = keyStoreFile();
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", UPDATE_HOST, "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=" + UPDATE_HOST,
                    "-ext", "SAN=dns:" + UPDATE_HOST, "-storetype", "PKCS12", "-keystore", file.getPath(),
                    "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD).inheritIO().start();
            if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keyStore.load(in, STORE_PASSWORD.toCharArray());
        }
        return keyStore;
    }
}
