/*
 * Checks order and sign-in rules without the UI flows: picking and shipping lists sort by the
 * comparators, status lifecycle groups, identity server endpoints built from the stored server,
 * the summary status of a short pick, and list rows that are rebound for another item. Items are
 * built from short JSON strings with the back end's Gson, so each test sets only the fields its
 * rule reads. The row test binds one view holder twice, which shows whether a bind clears what the
 * previous item set.
 */
package be.rennetra.combowarehouse.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.adapters.ProductionOrderItemsViewAdapter;
import be.rennetra.combowarehouse.core.adapters.OrderItemsViewAdapter;
import be.rennetra.combowarehouse.core.configuration.Configuration;
import be.rennetra.combowarehouse.core.cross.structure.OrderItem;
import be.rennetra.combowarehouse.entities.AuthenticationInfo;
import be.rennetra.combowarehouse.entities.StatusLifeCycle;
import be.rennetra.combowarehouse.model.PickingOrderItem;
import be.rennetra.combowarehouse.model.ProductionOrderStep;
import be.rennetra.combowarehouse.model.ShippingItem;
import be.rennetra.combowarehouse.utilities.UserFactory;
import be.rennetra.combowarehouse.utilities.helper.OrderItemComparator;
import be.rennetra.combowarehouse.utilities.helper.PickingOrderLocationComparator;

/** The rules the order flows and the sign-in rest on. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
    /**
     * The back end's Gson is reused, so items parse the same way the server's JSON does.
     */
    private static final Gson GSON = backend.Json.GSON;

    /**
     * Builds a started picking item from a lenient JSON string with single quotes and unquoted
     * names. A null picking order is concatenated as the literal null, so product.pickingOrder
     * stays unset; pick("1", "20", "B") gives picking order '20' and bin 'B'.
     */
    private static PickingOrderItem pick(String nr, String pickingOrder, String bin) {
        return GSON.fromJson("{itemNr:'" + nr + "',product:{pickingOrder:" + (pickingOrder == null ? null : "'" + pickingOrder + "'")
                + "},itemStatus:{state:'STARTED'},locationFrom:{binlocation:'" + bin + "'}}", PickingOrderItem.class);
    }

    /**
     * Reduces a list to its item numbers in order, so a sort result compares as one list.
     */
    private static List<String> numbers(List<? extends OrderItem> items) {
        return items.stream().map(OrderItem::getItemNr).collect(Collectors.toList());
    }

    /** Picking lists go by picking order, ties by pick location; without a picking order by item number. */
    @Test
    public void pickingItemsSortByPickingOrderThenLocation() {
        List<OrderItem> items = new ArrayList<>(Arrays.asList(pick("1", "20", "B"), pick("2", "10", "C"),
                pick("3", "20", "A")));
        // Picking order decides first, and the location comparator breaks ties. So 2 (order 10)
        // comes first, then 3 and 1 (both 20) by bin A before B.
        items.sort(new OrderItemComparator().thenComparing(new PickingOrderLocationComparator()));
        assertEquals(Arrays.asList("2", "3", "1"), numbers(items));

        List<OrderItem> unordered = new ArrayList<>(Arrays.asList(pick("10", null, "A"), pick("9", null, "B")));
        // With no picking order, 9 is expected before 10, which is numeric order; plain string
        // order would put 10 first.
        unordered.sort(new OrderItemComparator());
        assertEquals(Arrays.asList("9", "10"), numbers(unordered));
    }

    /** Shipping lists go by bin location. */
    @Test
    public void shippingItemsSortByBinLocation() {
        List<OrderItem> items = new ArrayList<>(Arrays.asList(
                GSON.fromJson("{itemNr:'1',location:{binlocation:'B-02'}}", ShippingItem.class),
                GSON.fromJson("{itemNr:'2',location:{binlocation:'A-01'}}", ShippingItem.class)));
        // The same comparator sorts shipping items by bin location, so A-01 (item 2) comes before
        // B-02 (item 1).
        items.sort(new OrderItemComparator());
        assertEquals(Arrays.asList("2", "1"), numbers(items));
    }

    /** Open covers the states an order can still be assigned in; final covers both end states. */
    @Test
    public void lifecycleGroups() {
        assertTrue(StatusLifeCycle.GENERATED.isOpen());
        assertFalse(StatusLifeCycle.EXPECTED.isOpen());
        assertTrue(StatusLifeCycle.COMPLETED.isFinalState());
        assertFalse(StatusLifeCycle.POST_PROCESS.isFinalState());
    }

    /** The identity server's endpoints follow the stored server root and realm; none while unknown. */
    @Test
    public void configurationBuildsEndpointsFromStoredServer() {
        Context context = RuntimeEnvironment.getApplication();
        // With no identity server stored yet, the token endpoint is null.
        assertNull(Configuration.getInstance(context).getTokenEndpointUri());
        UserFactory.saveKeyCloakUrl(context, GSON.fromJson("{uri:'http://127.0.0.1:9/',realm:'demo'}", AuthenticationInfo.class));
        // The instance is fetched again after saving, and the test expects it to reflect the newly
        // stored server.
        Configuration configuration = Configuration.getInstance(context);
        // The stored uri ends in a slash and the endpoint has no doubled slash, so the joining
        // handles a trailing slash.
        assertEquals("http://127.0.0.1:9/realms/demo/protocol/openid-connect/auth", configuration.getAuthEndpointUri().toString());
        assertEquals("http://127.0.0.1:9/realms/demo/protocol/openid-connect/logout", configuration.getEndSessionEndpoint().toString());
    }

    /** A single pick left short without a split (nothing of 10 confirmed) ends incomplete on the summary; a full one completed. */
    @Test
    public void shortSinglePickEndsIncomplete() {
        // Only confirmedFrom changes, through %d. With no allowed next states, the summary status
        // comes from the completed and incomplete ids in statusUtil.
        String item = "{pickingType:'MaterialToMachine',quantity:10,confirmedFrom:%d,itemStatus:{state:'STARTED',allowedNext:[]},"
                + "statusUtil:{completedStatus:{id:'DONE'},incompleteStatus:{id:'INCOMPLETE'}}}";
        // 0 of 10 confirmed yields INCOMPLETE, and 10 of 10 yields DONE.
        assertEquals("INCOMPLETE", GSON.fromJson(String.format(item, 0), PickingOrderItem.class).getStatusOnSummaryPage().getId());
        assertEquals("DONE", GSON.fromJson(String.format(item, 10), PickingOrderItem.class).getStatusOnSummaryPage().getId());
    }

    /** A list row reused for another item shows nothing of the item before: no pick label, no reason. */
    @Test
    public void reusedRowsShowNothingOfTheItemBefore() {
        // The row is built with the app theme applied to the context.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        String item = "{itemNr:'%s',pickingType:'SalesOrderPicking',product:{description:'Chair'},quantity:2,itemStatus:{id:'%s',state:'%s'},locationFrom:{binlocation:'A-01'}}";
        HashMap<String, List<PickingOrderItem>> items = new HashMap<>();
        // Both items sit under the root group key, which the adapter is expected to show as a flat
        // list.
        items.put(context.getString(R.string.root), new ArrayList<>(Arrays.asList(
                GSON.fromJson(String.format(item, "1", "PI-STARTED", "STARTED"), PickingOrderItem.class),
                GSON.fromJson(String.format(item, "2", "PI-DONE", "COMPLETED"), PickingOrderItem.class))));
        OrderItemsViewAdapter<PickingOrderItem> adapter = new OrderItemsViewAdapter<>(context, null, items, false, null);
        // One holder is created and bound twice, the way a recycled row is reused for another
        // item.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(context), adapter.getItemViewType(0));
        TextView label = row.itemView.findViewById(R.id.locationText);
        adapter.onBindViewHolder(row, 0);
        // The started item shows the pick-location label; after rebinding the completed item, the
        // label must fall back to location.
        assertEquals(context.getString(R.string.itemPickLocation), label.getText().toString());
        adapter.onBindViewHolder(row, 1);
        assertEquals(context.getString(R.string.location), label.getText().toString());

        // The last %s adds an optional reason field, so step 1 has a reason and step 2 has none.
        String step = "{itemNr:'%s',productionStep:%s,bomMaterial:{description:'Plank'},quantity:8,consumedQuantity:0,itemStatus:{id:'STARTED',state:'STARTED'}%s}";
        HashMap<String, List<ProductionOrderStep>> steps = new HashMap<>();
        steps.put(context.getString(R.string.root), new ArrayList<>(Arrays.asList(
                GSON.fromJson(String.format(step, "1", 1, ",reason:'split plank'"), ProductionOrderStep.class),
                GSON.fromJson(String.format(step, "2", 2, ""), ProductionOrderStep.class))));
        ProductionOrderItemsViewAdapter stepAdapter = new ProductionOrderItemsViewAdapter(context, null, steps, null, false, null);
        RecyclerView.ViewHolder stepRow = stepAdapter.onCreateViewHolder(new FrameLayout(context), 0);
        View reason = stepRow.itemView.findViewById(R.id.exceptionLayout);
        // The reason block is visible for step 1 and must be GONE after the same row is rebound to
        // step 2.
        stepAdapter.onBindViewHolder(stepRow, 0);
        assertEquals(View.VISIBLE, reason.getVisibility());
        stepAdapter.onBindViewHolder(stepRow, 1);
        assertEquals(View.GONE, reason.getVisibility());
    }
}
