/*
 * Navigation shared by the picking tests, always starting from a fresh signIn("jan") on the home
 * page. openOrder goes from the Picking tile through the orders pager to an order's items view.
 * tapItem opens one item from that view's list, and scanScreenAt chains both with a bin scan to
 * reach the scan screen. Each screen is taken from next(...), so the steps must follow the order
 * in which the app opens them.
 */
package be.rennetra.combowarehouse.picking;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import be.rennetra.combowarehouse.AppRun;
import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.login.MainHomePage;
import be.rennetra.combowarehouse.activities.pallets.ManagePallets;
import be.rennetra.combowarehouse.activities.picking.PickingItemsLocationScanActivity;
import be.rennetra.combowarehouse.activities.picking.PickingItemsScanActivity;
import be.rennetra.combowarehouse.activities.picking.PickingItemsViewActivity;
import be.rennetra.combowarehouse.activities.picking.PickingOrdersViewActivity;
import be.rennetra.combowarehouse.enums.HomeScreenCategory;

/** The picking screens' common moves. */
abstract class PickingRun extends AppRun {

    /** Home, Picking tile, the order's row in the given tab: its items. */
    protected PickingItemsViewActivity openOrder(int tab, String orderNr) {
        MainHomePage home = signIn("jan");
        tapTile(home, HomeScreenCategory.Picking);
        PickingOrdersViewActivity orders = next(PickingOrdersViewActivity.class);
        ViewPager pager = orders.findViewById(R.id.orderViewPager);
        // The tab is switched and idle() runs before the fragment is fetched, so the view searched
        // for the order number is the one shown for that tab.
        pager.setCurrentItem(tab);
        idle();
        Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, tab);
        // findText can return null, so an order number missing from the tab fails the run here.
        findText(fragment.getView(), orderNr).performClick();
        PickingItemsViewActivity items = next(PickingItemsViewActivity.class);
        idle();
        return items;
    }

    protected static void tapItem(PickingItemsViewActivity items, String product) {
        RecyclerView list = items.findViewById(R.id.itemsRecyclerView);
        findText(list, product).performClick();
    }

    /** Home, the Manage pallets tile. */
    protected ManagePallets openManagePallets() {
        tapTile(signIn("jan"), HomeScreenCategory.ManagePallets);
        return next(ManagePallets.class);
    }

    /** An item of the order PO-1002 in the first tab, its pick location scanned: the scan screen. */
    protected PickingItemsScanActivity scanScreenAt(String product, String bin) {
        tapItem(openOrder(0, "PO-1002"), product);
        // The scan screen is expected only after the bin scanned here is accepted for the tapped
        // item.
        scan(next(PickingItemsLocationScanActivity.class), bin);
        return next(PickingItemsScanActivity.class);
    }
}
