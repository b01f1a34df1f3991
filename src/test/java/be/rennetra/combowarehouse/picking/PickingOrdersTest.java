/*
 * Checks the picking orders screen: the tab titles with their counts, paging of the open tab
 * through a fetch more button, a swipe reload, the refresh menu, and assigning an open order to a
 * team. One helper signs in and opens the screen. Another selects a tab and returns the view of
 * that tab's fragment. One test reseeds the backend with extra open orders and restarts it before
 * signing in, so the app's first load already sees them.
 */
package be.rennetra.combowarehouse.picking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import backend.BackendServer;
import backend.PickingEndpoints;
import be.rennetra.combowarehouse.AppRun;
import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.login.MainHomePage;
import be.rennetra.combowarehouse.activities.picking.PickingItemsViewActivity;
import be.rennetra.combowarehouse.activities.picking.PickingOrdersViewActivity;
import be.rennetra.combowarehouse.enums.HomeScreenCategory;
import be.rennetra.combowarehouse.fragments.PickingOrdersFragment;
import be.rennetra.combowarehouse.model.PickingOrderHeader;

public class PickingOrdersTest extends AppRun {

    /**
     * Signs in, taps the Picking tile and idles so the orders have loaded before the screen is
     * returned.
     */
    private PickingOrdersViewActivity openPicking() {
        MainHomePage home = signIn("jan");
        tapTile(home, HomeScreenCategory.Picking);
        PickingOrdersViewActivity orders = next(PickingOrdersViewActivity.class);
        idle();
        return orders;
    }

    /**
     * Selecting the page and idling lets the pager build that tab, so instantiateItem can hand
     * back its fragment with a view to search.
     */
    private View tabView(PickingOrdersViewActivity orders, int tab) {
        ViewPager pager = orders.findViewById(R.id.orderViewPager);
        pager.setCurrentItem(tab);
        idle();
        Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, tab);
        return fragment.getView();
    }

    /** The Picking tile lists the orders in their tabs; fetch more asks for the next page, a swipe reloads, refresh reopens. */
    @Test
    public void listsPickingOrdersInTabs() throws Exception {
        PickingOrdersViewActivity orders = openPicking();
        TabLayout tabs = orders.findViewById(R.id.orderTabLayout);
        assertEquals("Assigned 3/3", tabs.getTabAt(0).getText().toString());
        assertEquals("In progress 2/2", tabs.getTabAt(1).getText().toString());
        assertEquals("Open 0/1", tabs.getTabAt(2).getText().toString());
        assertTrue(findText(tabView(orders, 0), "PO-1003") != null);
        assertTrue(findText(tabView(orders, 2), "PO-1001") != null);

        View fetchMore = tabView(orders, 2).findViewById(R.id.fetchOrdersBtn);
        fetchMore.performClick();
        // The button turns disabled once a page comes back empty, so waiting on that shows the
        // request has finished.
        idleUntil("the next page", () -> !fetchMore.isEnabled());
        assertTrue(latestToast().startsWith("No more"));
        assertTrue(server.requestLog().stream().anyMatch(l -> l.startsWith("POST /api/warehouse/picking/tasklist")));

        // A swipe on the list reloads and re-sorts the tabs in place.
        SwipeRefreshLayout swipe = tabView(orders, 0).findViewById(R.id.swipeRefreshLayout);
        // SwipeRefreshLayout offers no public way to fire its listener, so the private mListener
        // field is read by reflection and called as a swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        idleUntil("the reload", () -> !swipe.isRefreshing());
        int tasklists = (int) server.requestLog().stream().filter(l -> l.contains("picking/tasklist")).count();
        assertEquals(3, tasklists);
        assertTrue(findText(tabView(orders, 0), "PO-1003") != null);

        shadowOf(orders).clickMenuItem(R.id.refreshOrders);
        // The refresh menu item starts a new orders screen instead of reloading in place.
        PickingOrdersViewActivity refreshed = next(PickingOrdersViewActivity.class);
        assertEquals("Open 0/1", ((TabLayout) refreshed.findViewById(R.id.orderTabLayout)).getTabAt(2).getText().toString());
    }

    /** 13 open orders; the Open tab shows 10, fetch more adds the other 3 once each, then no more. */
    @Test
    public void fetchesEveryOpenOrderOnce() throws Exception {
        // Copies the default data into a temp directory, so the extra orders leave the shared seed
        // files unchanged.
        Path data = Files.createTempDirectory("data");
        for (Path file : Files.newDirectoryStream(BackendServer.defaultDataDir())) {
            Files.copy(file, data.resolve(file.getFileName()));
        }
        JsonObject picking = new JsonParser().parse(Files.readString(data.resolve("picking.json"))).getAsJsonObject();
        JsonArray seeded = picking.getAsJsonArray("orders");
        // Twelve copies of the first seeded order, numbered 2001 to 2012, each with its own header
        // id, order number, barcode and first item id, so the backend keeps them apart; with
        // PO-1001 there are 13 open orders.
        for (int n = 2001; n <= 2012; n++) {
            JsonObject order = seeded.get(0).getAsJsonObject().deepCopy();
            order.addProperty("headerId", "H-" + n);
            order.addProperty("orderNr", "PO-" + n);
            order.addProperty("barcode", "100000000" + n);
            order.getAsJsonArray("orderItems").get(0).getAsJsonObject().addProperty("itemId", "I-" + n + "-1");
            seeded.add(order);
        }
        Files.writeString(data.resolve("picking.json"), picking.toString());
        // The server is replaced before the app signs in, so the first load reads the new data.
        server.stop();
        server = BackendServer.start(0, data);

        PickingOrdersViewActivity orders = openPicking();
        TabLayout tabs = orders.findViewById(R.id.orderTabLayout);
        // A page holds 10 orders: the first fetch more adds the other 3, and the next one returns
        // none.
        assertEquals("Open 0/10", tabs.getTabAt(2).getText().toString());
        View fetchMore = tabView(orders, 2).findViewById(R.id.fetchOrdersBtn);
        fetchMore.performClick();
        idle();
        assertEquals("Open 0/13", tabs.getTabAt(2).getText().toString());
        fetchMore.performClick();
        idleUntil("the empty page", () -> !fetchMore.isEnabled());
        assertEquals("No more open orders.", latestToast());

        ViewPager pager = orders.findViewById(R.id.orderViewPager);
        PickingOrdersFragment open = (PickingOrdersFragment) pager.getAdapter().instantiateItem(pager, 2);
        // Sorting the shown numbers and comparing them with the full list catches both missing and
        // repeated orders.
        List<String> shown = open.getOrdersViewList().stream().map(PickingOrderHeader::getOrderNr).sorted().collect(Collectors.toList());
        List<String> all = IntStream.rangeClosed(2001, 2012).mapToObj(n -> "PO-" + n).collect(Collectors.toList());
        // PO-1001 sorts before PO-2001, so putting it first keeps the expected list sorted.
        all.add(0, "PO-1001");
        assertEquals(all, shown);
    }

    /** An open order is assigned to a chosen team and me; its started items open. */
    @Test
    public void assignsAnOpenOrderToMyTeam() {
        PickingOrdersViewActivity orders = openPicking();
        View openTab = tabView(orders, 2);
        idle();
        // The assign button on the open tab opens a team choice dialog.
        openTab.findViewById(R.id.assignOrderBtn).performClick();
        idle();
        AlertDialog teams = (AlertDialog) latestDialog();
        assertTrue(dialogText(teams).contains(orders.getString(R.string.select_team)));
        // Accepted with no team tapped, so the dialog's preselected team is used; the app then
        // opens the order's items.
        teams.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        PickingItemsViewActivity items = next(PickingItemsViewActivity.class);
        idle();

        PickingOrderHeader header = server.area(PickingEndpoints.class).header("H-1001");
        assertEquals("PICK", header.getTeam());
        assertEquals("jan", header.getPicker());
        // Assignment sets the header to started and, below, its item as well.
        assertEquals("PH-STARTED", header.getHeaderStatus().getId());
        assertEquals("PI-STARTED", server.area(PickingEndpoints.class).item("I-1001-1").getItemStatus().getId());
        assertShows(items, "Goods receipt GR-77");
        assertShows(items, "PI-STARTED");
    }
}
