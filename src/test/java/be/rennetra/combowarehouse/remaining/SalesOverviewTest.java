/*
 * Scans a sales barcode on the home page, which opens the sales overview listing its linked
 * orders. Clicking order PO-7001 opens the production items screen. The test checks that this
 * screen requested the items of production order SO-PROD-1 and shows its article.
 */
package be.rennetra.combowarehouse.remaining;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import be.rennetra.combowarehouse.AppRun;
import be.rennetra.combowarehouse.activities.login.MainHomePage;
import be.rennetra.combowarehouse.activities.production.ProductionItemsViewActivity;
import be.rennetra.combowarehouse.activities.sales.SalesOverviewActivity;

public class SalesOverviewTest extends AppRun {

    /** A sales barcode scanned on the home page, its linked orders, one opened to its items. */
    @Test
    public void showsTheLinkedOrdersAndOpensOne() {
        MainHomePage home = signIn("jan");
        scan(home, "012345678905");
        SalesOverviewActivity<?, ?> overview = next(SalesOverviewActivity.class);
        idle();
        assertShows(overview, "PO-7001");
        // The 12-digit scan 012345678905 is shown as the 13-digit 0012345678905, padded with one
        // leading zero.
        assertEquals("0012345678905", overview.getSupportActionBar().getSubtitle());
        findText(overview.getWindow().getDecorView(), "PO-7001").performClick();
        ProductionItemsViewActivity items = next(ProductionItemsViewActivity.class);
        idle();
        // The row labelled PO-7001 is fetched under the key SO-PROD-1, so the request path uses
        // the order's key, not its displayed number.
        assertTrue(server.requestLog().stream().anyMatch(line -> line.contains("productionOrder/SO-PROD-1/getItemsforAndroid")));
        assertShows(items, "Bolts M8");
    }
}
