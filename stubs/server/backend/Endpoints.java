// Part of the stand-in for the company's server and its identity server, which can't be had here.
package backend;

/**
 * The endpoints of one area (sign-in, account, picking, ...). BackendServer.areas() lists them.
 */
public interface Endpoints {
    void register(Router router);

    /** The bin locations this area holds; AccountEndpoints serves the locations of every area. */
    default java.util.Collection<be.rennetra.combowarehouse.entities.LocationEntity> binLocations() {
        return java.util.Collections.emptyList();
    }
}
