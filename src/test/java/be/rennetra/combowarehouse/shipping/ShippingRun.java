package be.rennetra.combowarehouse.shipping;


import android.app.Dialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;

import be.rennetra.combowarehouse.AppRun;
import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.login.MainHomePage;
import be.rennetra.combowarehouse.activities.shipping.ShippingItemsViewActivity;
import be.rennetra.combowarehouse.activities.shipping.ShippingOrdersViewActivity;
import be.rennetra.combowarehouse.enums.HomeScreenCategory;
import be.rennetra.combowarehouse.fragments.ShippingRfstOrdersFragment;
import be.rennetra.combowarehouse.utilities.Utils;

/** Shipping runs: the shipments screen from the home tile, its tabs, drop-downs, rows and dialogs. */
public abstract class ShippingRun extends AppRun {

    /** Each run is a fresh app process: no route or planning kept in memory from an earlier run. */
    @Before
    public void freshProcess() {
        Utils.initializeSavedData(app);
    }

    /** Home tile Shipping, the shipments screen with the fragment of that tab. */
    protected ShippingOrdersViewActivity openShipments() {
        MainHomePage home = signIn("jan");
        tapTile(home, HomeScreenCategory.Shipping);
        return next(ShippingOrdersViewActivity.class);
    }

    /** The ready-for-shipment tab, route and planning of S-1003 chosen, the shipment opened. */
    protected ShippingItemsViewActivity openShipment() {
        ShippingOrdersViewActivity screen = openShipments();
        View ready = tab(screen, ShippingRfstOrdersFragment.class);
        choose(ready, R.id.transportRouteSpinner, "North route");
        choose(ready, R.id.transportPlanningSpinner, "North Monday truck");
        row(ready, "S-1003").performClick();
        return next(ShippingItemsViewActivity.class);
    }

    /** Taps the row of an item list showing this text (a product barcode, a pallet barcode). */
    protected void tapItem(ShippingItemsViewActivity items, String text) {
        idle();
        RecyclerView list = items.findViewById(R.id.itemsRecyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        findText(list, text).performClick();
        idle();
    }

    protected static View tab(ShippingOrdersViewActivity screen, Class<? extends Fragment> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Picks an entry of an exposed drop-down (route or planning) as the user does. */
    protected void choose(View tab, int spinnerId, String text) {
        AutoCompleteTextView spinner = tab.findViewById(spinnerId);
        idleUntil("the choices of " + spinner.getResources().getResourceEntryName(spinnerId),
                () -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0);
        // The drop-down's list, as the popup shows it, and a tap on the entry.
        ListView list = new ListView(tab.getContext());
        list.setAdapter(spinner.getAdapter());
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(spinner.getAdapter().getItem(i)))) {
                spinner.setText(text, false);
                spinner.getOnItemClickListener().onItemClick(list, null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no choice " + text);
    }

    /** The row of a shipment in a tab's list, or null when the tab does not show it. */
    protected static View row(View tab, String orderNr) {
        RecyclerView list = tab.findViewById(R.id.itemsRecyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return findText(list, orderNr);
    }

    protected static void press(Dialog dialog, int which) {
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
    }
}
