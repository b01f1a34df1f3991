/*
 * Walks the user, one item at a time, through the items passed from the relocation list,
 * confirming each by its product barcode. currentStep is the one-based position in that list, and
 * itemQuantity counts the scans still needed for the current item. Each matching scan lowers the
 * count until one is left; the next matching scan moves to the next item or, on the last item,
 * opens the completion screen. Every item displayed is added to the id and summary lists, which go
 * to the completion screen with the header id and order number. Scanned and typed barcodes follow
 * the same rules.
 */
package be.rennetra.combowarehouse.activities.relocation;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.settings.SettingsActivity;
import be.rennetra.combowarehouse.core.activities.ComboScannerActivity;
import be.rennetra.combowarehouse.entities.RelocationItemStructure;

import com.honeywell.aidc.BarcodeFailureEvent;
import com.honeywell.aidc.TriggerStateChangeEvent;

import java.util.ArrayList;
import java.util.Objects;

/**
 * The items from Location to be relocated are filtered and a relocation activity starts here
 * Based on the from item location that is scanned, it lists all the item that is to be relocated
 * from said location.
 * All matching scanned product barcode are added to relocation complete
 * For non-matching barcode giving error message.
 */
public class RelocationProductScanActivity extends ComboScannerActivity {

    /**
     * Scans still required for the current item, reloaded from its quantity each time a new item
     * is displayed.
     */
    private Integer itemQuantity;
    private String orderNumber;
    private EditText relocationProdtBcode;
    private TextView relocationProgressBar;
    private TextView relocationProductName;
    private TextView quantityToRelocate;
    private TextView relocationLocationFrom;
    private Button relocationStartBtn;
    private ArrayList<RelocationItemStructure> fromLocationBarcodeMatchItems = new ArrayList<>();
    private final ArrayList<RelocationItemStructure> relocationItemsSummaryList = new ArrayList<>();
    /**
     * One-based index into fromLocationBarcodeMatchItems; the item shown is at currentStep - 1.
     */
    private Integer currentStep = 1;
    /**
     * Set to the size of the received list in getExtras; 0 only if no extras arrived.
     */
    private Integer totalOrders = 0;
    private String stepProgress = " ";
    private String headerID = " ";
    /**
     * Grows when an item is displayed, not when it is finished, so the completion screen gets
     * every item reached so far.
     */
    private final ArrayList<String> relocateItemIDS = new ArrayList<>();

    @Override
    protected void addListeners() {
        relocationStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String productBarcode = relocationProdtBcode.getText().toString();
                manualRelocation(productBarcode);
            }
        });
    }

    @Override
    protected void mapLayout() {
        relocationProdtBcode = findViewById(R.id.relocationProdtBcode);
        relocationProgressBar = findViewById(R.id.relocationProgressBar);
        relocationProductName = findViewById(R.id.relocationProductName);
        quantityToRelocate = findViewById(R.id.quantityToRelocate);
        relocationLocationFrom = findViewById(R.id.relocationLocationFrom);
        relocationStartBtn = findViewById(R.id.relocationStartBtn);
    }

    @Override
    protected void mapContentView() {
        setContentView(R.layout.activity_relocation_product_scan);
    }

    /**
     * Displays the first item and records it in both lists; requires a non-empty list and
     * getExtras to have run first.
     */
    @Override
    protected void setValues() {
        RelocationItemStructure relocationItemStructure = fromLocationBarcodeMatchItems.get(0);
        itemQuantity = relocationItemStructure.getQuantity().intValue();

        // Progress text is built from currentStep and totalOrders, e.g. step 1 with 4 items.
        stepProgress = getString(R.string.progressBarOf, currentStep.toString(), totalOrders.toString());
        relocationProgressBar.setText(stepProgress);
        relocationProductName.setText(relocationItemStructure.getProduct().getDescription());
        quantityToRelocate.setText(relocationItemStructure.getQuantity().toString());
        relocationLocationFrom.setText(relocationItemStructure.getLocationFrom().getBinlocation());
        relocateItemIDS.add(relocationItemStructure.getItemid());
        relocationItemsSummaryList.add(relocationItemStructure);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void getExtras() {
        super.getExtras();

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            fromLocationBarcodeMatchItems = (ArrayList<RelocationItemStructure>) bundle.getSerializable("relocationItems");
            // requireNonNull throws if the bundle lacks "relocationItems", so the screen cannot
            // run without its list.
            totalOrders = Objects.requireNonNull(fromLocationBarcodeMatchItems).size();
            headerID = bundle.getString("headerID");
            orderNumber = bundle.getString("orderNumber");

        }
    }

    @Override
    protected void verifyBarcodeForScannedOrder(String scannedBarcode) {
        automaticRelocation(scannedBarcode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Example: an item with quantity 3 goes 3 to 2 on the first match and 2 to 1 on the second;
     * the third match then advances or completes. A quantity of 1 or 0 needs just one match.
     */
    private void manualRelocation(String productBarcode) {
        // Past the last step there is nothing left to check, so any input opens the completion
        // screen.
        if (currentStep <= totalOrders) {
            // Case-sensitive exact comparison, unlike the case-insensitive location match on the
            // previous screen.
            if (productBarcode.equals(fromLocationBarcodeMatchItems.get(currentStep - 1).getProduct().getBarcode())) {
                if (itemQuantity > 1) {
                    relocationProgressBar.setText(getString(R.string.progress));
                    itemQuantity--;
                    quantityToRelocate.setText(getString(R.string.quantityToRelocateProgress, itemQuantity.toString()));
                    relocationProdtBcode.getText().clear();

                } else if (Objects.equals(currentStep, totalOrders)) {

                    // Last item with its final scan: both lists already hold every item, so the
                    // completion screen is opened.
                    startRelocationCompleteActivity();
                } else {
                    // Final scan of an item that is not the last, so the next item is loaded.
                    triggerFieldsUpdate();
                }
            } else {
                // A wrong barcode leaves the count and the step unchanged.
                Toast.makeText(RelocationProductScanActivity.this, R.string.validBarcode, Toast.LENGTH_LONG).show();
            }
        } else {
            startRelocationCompleteActivity();
        }
    }

    /**
     * The ids and summary go into the bundle under the keys the completion screen reads.
     */
    private void startRelocationCompleteActivity() {
        Intent intent = new Intent(this, RelocationCompleteActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("relocateItemIDS", relocateItemIDS);
        bundle.putSerializable("relocationSummaryList", relocationItemsSummaryList);
        intent.putExtras(bundle);

        intent.putExtra("headerID", headerID);
        intent.putExtra("orderNumber", orderNumber);

        startActivity(intent);
    }

    /**
     * Echoes the barcode on the UI thread, then applies exactly the same step and quantity rules
     * as manualRelocation.
     */
    private void automaticRelocation(final String barcode) {
        if (relocationProdtBcode != null)
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    relocationProdtBcode.setText(barcode);

                }
            });
        if (currentStep <= totalOrders) {
            if (barcode.equals(fromLocationBarcodeMatchItems.get(currentStep - 1).getProduct().getBarcode()))
            {
                if (itemQuantity > 1) {
                    relocationProgressBar.setText(getString(R.string.progress));
                    itemQuantity--;
                    quantityToRelocate.setText(getString(R.string.quantityToRelocateProgress, itemQuantity.toString()));
                    relocationProdtBcode.getText().clear();

                } else if (Objects.equals(currentStep, totalOrders)) {

                    startRelocationCompleteActivity();
                } else {
                    triggerFieldsUpdate();
                }
            } else {
                Toast.makeText(RelocationProductScanActivity.this, R.string.validBarcode, Toast.LENGTH_LONG).show();
            }
        } else {
            startRelocationCompleteActivity();
        }
    }

    /**
     * Called only while currentStep is below totalOrders, so after the increment the index stays
     * inside the list.
     */
    private void triggerFieldsUpdate() {
        currentStep++;
        RelocationItemStructure relocationItemStructure = fromLocationBarcodeMatchItems.get(currentStep - 1);
        itemQuantity = relocationItemStructure.getQuantity().intValue();
        stepProgress = getString(R.string.progressBarOf, currentStep.toString(), totalOrders.toString());
        relocationProgressBar.setText(stepProgress);
        relocationProductName.setText(relocationItemStructure.getProduct().getDescription());
        quantityToRelocate.setText(relocationItemStructure.getQuantity().toString());
        relocationLocationFrom.setText(relocationItemStructure.getLocationFrom().getBinlocation());
        relocateItemIDS.add(relocationItemStructure.getItemid());
        relocationItemsSummaryList.add(relocationItemStructure);
        // Clears the field so the next item starts with an empty input.
        relocationProdtBcode.getText().clear();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected String getActionBarTitle() {
        return null;
    }

    @Override
    public void onFailureEvent(BarcodeFailureEvent arg0) {

    }

    @Override
    public void onTriggerEvent(TriggerStateChangeEvent arg0) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.app_bar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Opens settings with the current user name; every other menu item falls through to the
        // superclass.
        if (id == R.id.action_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            intent.putExtra("userName", userNameKey);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
