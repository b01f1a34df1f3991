// Part of the stand-in for the company's server and its identity server, which can't be had here.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;
import java.util.stream.Collectors;

import be.rennetra.combowarehouse.model.AndroidOrderParamter;

/**
 * The endpoints of one area (sign-in, account, picking, ...). BackendServer.areas() lists them.
 */
public interface Endpoints {
    void register(Router router);

    /** The bin locations this area holds; AccountEndpoints serves the locations of every area. */
    default java.util.Collection<be.rennetra.combowarehouse.entities.LocationEntity> binLocations() {
        return java.util.Collections.emptyList();
    }

    /**
     * The paging rule of every task list, as the app asks: the first request (no page; also a
     * refresh) answers the first 10 orders (the app's page size) of each tab, which the app splits
     * into its tabs; page 1, 2, ... of a tab (criteria.statusReference) answers, pageSize at a time,
     * the orders of that tab the first answer left out. So a tab gets each of its orders once, then
     * an empty page. inTab(order, statusReference) tells whether an order is in that tab.
     */
    static <T> List<T> taskListPage(Request request, List<T> orders, BiPredicate<T, String> inTab) {
        List<T> first = new ArrayList<>();
        for (String tab : List.of("started", "inProgress", "open")) {
            orders.stream().filter(order -> inTab.test(order, tab)).limit(10).forEach(first::add);
        }
        AndroidOrderParamter parameter = request.body(AndroidOrderParamter.class);
        if (parameter == null || parameter.getPage() == null) {
            return orders.stream().filter(first::contains).collect(Collectors.toList());
        }
        String tab = parameter.getCriteria().get("statusReference");
        int size = parameter.getPageSize() == null ? 10 : parameter.getPageSize();
        return orders.stream().filter(order -> inTab.test(order, tab) && !first.contains(order))
                .skip((parameter.getPage() - 1L) * size).limit(size).collect(Collectors.toList());
    }

    /** Whether a header (JSON with the app's flags) is in the tab of that statusReference. */
    static boolean inTab(JsonObject header, String tab) {
        return header.get(tab.equals("started") ? "isAnyItemStarted"
                : tab.equals("open") ? "isAnyItemOpen" : "isAnyItemInProgress").getAsBoolean();
    }
}
