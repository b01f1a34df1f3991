// Part of the stand-in for the company's server and its identity server, which can't be had here.
package backend;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;

/**
 * Starts the back-end replacement until the process is stopped.
 * Arguments: [port (0 or none = a free port)] [data directory (default stubs/data)].
 */
public final class BackendMain {
    private BackendMain() {
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path dataDir = args.length > 1 ? Paths.get(args[1]) : BackendServer.defaultDataDir();
        BackendServer server = BackendServer.start(port, dataDir);
        server.setVerbose(true);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Server URL: " + server.url());
        System.out.println("Tenant: " + server.state().tenant());
        for (UserRecord user : server.state().users()) {
            System.out.println("User " + user.userId + " (password " + user.password
                    + ", login code " + user.loginCode + ")");
        }
        System.out.flush();
        new CountDownLatch(1).await();
    }
}
