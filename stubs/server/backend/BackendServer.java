// Part of the stand-in for the company's server and its identity server, which can't be had here.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The back-end replacement: one HTTP server on 127.0.0.1 serving the warehouse API and the
 * identity server's endpoints, with state in memory seeded from stubs/data.
 *
 * <pre>
 * BackendServer server = BackendServer.start();        // free port, data from stubs/data
 * String url = server.url();                           // http://127.0.0.1:<port>
 * server.state().setQuantityScale(2);                  // change what the next request sees
 * server.tokens().expireAccessTokens("jan");           // next API call of jan gets 401
 * server.stop();
 * </pre>
 *
 * Requests are handled one at a time, each while holding the state's lock.
 */
public final class BackendServer implements AutoCloseable {
    private final HttpServer http;
    private final ExecutorService executor;
    private final WarehouseState state;
    private final TokenStore tokens = new TokenStore();
    private final Router router = new Router(this);
    private final List<Endpoints> areas;
    private final List<String> requestLog = Collections.synchronizedList(new ArrayList<>());
    private final java.util.concurrent.atomic.AtomicInteger inFlight = new java.util.concurrent.atomic.AtomicInteger();
    private volatile long lastActivity;
    private volatile boolean verbose = Boolean.getBoolean("backend.verbose");

    private BackendServer(int port, Path dataDir) throws IOException {
        state = WarehouseState.load(dataDir);
        areas = areas();
        for (Endpoints area : areas) {
            area.register(router);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        executor = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "backend-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.start();
    }

    /** The endpoint areas, all registered here. */
    private List<Endpoints> areas() {
        List<Endpoints> list = new ArrayList<>();
        list.add(new AuthEndpoints(this));
        list.add(new AccountEndpoints(this));
        list.add(new RemainingEndpoints(this));
        list.add(new InventoryEndpoints(this));
        list.add(new DeliveryEndpoints(this));
        list.add(new ShippingEndpoints(this));
        list.add(new ProductionEndpoints(this));
        list.add(new PickingEndpoints(this));
        return list;
    }

    /** Starts on a free port with the data of stubs/data (or the directory in -Dbackend.data). */
    public static BackendServer start() throws IOException {
        return start(0, defaultDataDir());
    }

    public static BackendServer start(int port) throws IOException {
        return start(port, defaultDataDir());
    }

    public static BackendServer start(int port, Path dataDir) throws IOException {
        return new BackendServer(port, dataDir);
    }

    public static Path defaultDataDir() {
        return Paths.get(System.getProperty("backend.data", "stubs/data"));
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    @Override
    public void close() {
        stop();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL the user types: http://127.0.0.1:<port> (also the identity server's root). */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** The id_token issuer; AppAuth wants an https URL without query or fragment. */
    public String issuer() {
        return "https://127.0.0.1/realms/" + state.tenant();
    }

    public WarehouseState state() {
        return state;
    }

    public TokenStore tokens() {
        return tokens;
    }

    public List<Endpoints> areaList() {
        return areas;
    }

    /** The registered area of that class, e.g. area(AccountEndpoints.class), for its state. */
    public <T extends Endpoints> T area(Class<T> type) {
        for (Endpoints area : areas) {
            if (type.isInstance(area)) {
                return type.cast(area);
            }
        }
        throw new IllegalArgumentException("No area " + type.getName());
    }

    /** "METHOD /path -> status" for every request so far, oldest first. */
    public List<String> requestLog() {
        synchronized (requestLog) {
            return new ArrayList<>(requestLog);
        }
    }

    /** Prints every request to stdout (unknown paths and server errors are always printed). */
    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    private void handle(HttpExchange exchange) throws IOException {
        inFlight.incrementAndGet();
        try {
            URI uri = exchange.getRequestURI();
            byte[] body = exchange.getRequestBody().readAllBytes();
            Request request = new Request(exchange.getRequestMethod(), uri.getRawPath(), uri.getRawQuery(),
                    exchange.getRequestHeaders(), body);
            Reply reply;
            try {
                synchronized (state) {
                    reply = router.dispatch(request);
                }
            } catch (Exception e) {
                e.printStackTrace();
                reply = Reply.error(500, "server_error", e.toString());
            }
            String line = request + " -> " + reply.status();
            requestLog.add(line);
            if (verbose) {
                System.out.println("[backend] " + line);
            } else if (reply.status() == 404 || reply.status() == 405 || reply.status() >= 500) {
                System.err.println("[backend] " + line);
            }
            send(exchange, reply);
        } finally {
            exchange.close();
            lastActivity = System.currentTimeMillis();
            inFlight.decrementAndGet();
        }
    }

    /** Milliseconds since the last request was answered; 0 while one is being handled. */
    public long quietMillis() {
        return inFlight.get() > 0 ? 0 : System.currentTimeMillis() - lastActivity;
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        reply.headers().forEach((name, value) -> exchange.getResponseHeaders().set(name, value));
        if (reply.contentType() != null) {
            exchange.getResponseHeaders().set("Content-Type", reply.contentType());
        }
        byte[] body = reply.body();
        boolean noBody = body.length == 0 || reply.status() == 204 || "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(reply.status(), noBody ? -1 : body.length);
        if (!noBody) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
