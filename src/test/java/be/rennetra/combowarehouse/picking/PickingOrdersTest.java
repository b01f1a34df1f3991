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

import org.junit.Test;

import java.lang.reflect.Field;

import backend.PickingEndpoints;
import be.rennetra.combowarehouse.AppRun;
import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.login.MainHomePage;
import be.rennetra.combowarehouse.activities.picking.PickingItemsViewActivity;
import be.rennetra.combowarehouse.activities.picking.PickingOrdersViewActivity;
import be.rennetra.combowarehouse.enums.HomeScreenCategory;
import be.rennetra.combowarehouse.model.PickingOrderHeader;

public class PickingOrdersTest extends AppRun {

    private PickingOrdersViewActivity openPicking() {
        MainHomePage home = signIn("jan");
        tapTile(home, HomeScreenCategory.Picking);
        PickingOrdersViewActivity orders = next(PickingOrdersViewActivity.class);
        idle();
        return orders;
    }

    private View tabView(PickingOrdersViewActivity orders, int tab) {
        ViewPager pager = orders.findViewById(R.id.orderViewPager);
        pager.setCurrentItem(tab);
        idle();
        Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, tab);
        return fragment.getView();
    }

    /** B1: the Picking tile lists the orders in their tabs; fetch more asks for the next page, a swipe reloads, refresh reopens. */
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
        idleUntil("the next page", () -> !fetchMore.isEnabled());
        assertTrue(latestToast().startsWith("No more"));
        assertTrue(server.requestLog().stream().anyMatch(l -> l.startsWith("POST /api/warehouse/picking/tasklist")));

        // A swipe on the list reloads and re-sorts the tabs in place.
        SwipeRefreshLayout swipe = tabView(orders, 0).findViewById(R.id.swipeRefreshLayout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        idleUntil("the reload", () -> !swipe.isRefreshing());
        int tasklists = (int) server.requestLog().stream().filter(l -> l.contains("picking/tasklist")).count();
        assertEquals(3, tasklists);
        assertTrue(findText(tabView(orders, 0), "PO-1003") != null);

        shadowOf(orders).clickMenuItem(R.id.refreshOrders);
        PickingOrdersViewActivity refreshed = next(PickingOrdersViewActivity.class);
        assertEquals("Open 0/1", ((TabLayout) refreshed.findViewById(R.id.orderTabLayout)).getTabAt(2).getText().toString());
    }

    /** B2: an open order is assigned to a chosen team and me; its started items open. */
    @Test
    public void assignsAnOpenOrderToMyTeam() {
        PickingOrdersViewActivity orders = openPicking();
        View openTab = tabView(orders, 2);
        idle();
        openTab.findViewById(R.id.assignOrderBtn).performClick();
        idle();
        AlertDialog teams = (AlertDialog) latestDialog();
        assertTrue(dialogText(teams).contains(orders.getString(R.string.select_team)));
        teams.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        PickingItemsViewActivity items = next(PickingItemsViewActivity.class);
        idle();

        PickingOrderHeader header = server.area(PickingEndpoints.class).header("H-1001");
        assertEquals("PICK", header.getTeam());
        assertEquals("jan", header.getPicker());
        assertEquals("PH-STARTED", header.getHeaderStatus().getId());
        assertEquals("PI-STARTED", server.area(PickingEndpoints.class).item("I-1001-1").getItemStatus().getId());
        assertShows(items, "Goods receipt GR-77");
        assertShows(items, "PI-STARTED");
    }
}
