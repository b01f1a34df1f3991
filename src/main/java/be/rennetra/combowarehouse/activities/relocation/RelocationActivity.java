/*
 * Loads the relocation items for one header from the service, then lists them with their count. It
 * waits for a from-location barcode, either scanned or typed and confirmed with the button. Both
 * inputs run the same filter: items whose from-location barcode matches, ignoring case, and whose
 * status id is OPEN are collected into a shared list. That list is passed with the header id and
 * order number to the product scan screen. The filter reads the list filled by the network
 * callback, so a barcode entered before the response arrives matches nothing and only shows the
 * empty-result toast.
 */
package be.rennetra.combowarehouse.activities.relocation;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.settings.SettingsActivity;
import be.rennetra.combowarehouse.adapters.RelocationViewAdapter;
import be.rennetra.combowarehouse.core.activities.ComboScannerActivity;
import be.rennetra.combowarehouse.entities.RelocationItemStructure;
import be.rennetra.combowarehouse.utilities.CallbackWithRetry;

import com.honeywell.aidc.BarcodeFailureEvent;
import com.honeywell.aidc.TriggerStateChangeEvent;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * All Relocation Items are listed in this activity
 * Once Corresponding from Item Location is scanned, the items
 * are filtered based on the location and a relocation process starts,
 */
public class RelocationActivity extends ComboScannerActivity {
    private static final String TAG = RelocationActivity.class.getSimpleName();

    /**
     * Replaced in getExtras by the "headerID" extra; it keys the service request and is forwarded
     * to the next screen.
     */
    private String headerID = " ";
    private ListView listView;
    private TextView numItemsToRelocate;
    /**
     * Starts empty and is replaced as a whole by the response body, so both filters see an empty
     * list until the load succeeds.
     */
    private ArrayList<RelocationItemStructure> relocationItemStructures = new ArrayList<>();
    /**
     * Filled by whichever filter ran last and handed to the product scan screen; being final,
     * every filter clears and refills the same instance.
     */
    private final ArrayList<RelocationItemStructure> fromLocationBarcodeMatchItems = new ArrayList<>();
    private String orderNumber;
    TextView relocationOrderNum;
    private Button relocationStartBtn;
    private EditText relocateToLocationBarcode;

    @Override
    protected void addListeners() {
        // Reads the field at click time, so it also picks up a barcode that a scan echoed into it.
        relocationStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String fLocation = relocateToLocationBarcode.getText().toString();
                manualRelocation(fLocation);
            }
        });
    }

    @Override
    protected void mapLayout() {
        listView = findViewById(R.id.relocationListView);
        relocationOrderNum = findViewById(R.id.relocationOrderNum);
        relocationStartBtn = findViewById(R.id.proceedToRelocateBtn);
        relocateToLocationBarcode = findViewById(R.id.relocateToLocationBarcode);
    }

    @Override
    protected void mapContentView() {
        setContentView(R.layout.activity_relocation);
    }

    @Override
    protected void setValues() {
        relocationOrderNum.setText(orderNumber);
    }

    @Override
    protected void getExtras() {
        super.getExtras();

        // Both values come from the base class's extras; a missing key leaves the field null.
        headerID = extras.getString("headerID");
        orderNumber = extras.getString("orderNumber");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The item request is only issued after the base setup has run, and its result arrives
        // asynchronously through the callback.
        super.onCreate(savedInstanceState);

        //Get all Items
        getRelocationItems();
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

    /**
     * Scanner input goes through the same location filter as the button, via automaticRelocation.
     */
    @Override
    protected void verifyBarcodeForScannedOrder(String scannedBarcode) {
        automaticRelocation(scannedBarcode);
    }

    private void getRelocationItems() {
        showProgressDialog();

        // Requests all relocation items of the current header; the progress dialog shown above is
        // hidden on success, on an error response and on failure.
        Call<List<RelocationItemStructure>> call = serviceRequest.getRelocationItemsforAndroid(headerID);
        call.enqueue(new CallbackWithRetry<List<RelocationItemStructure>>() {
            @Override
            public void onResponse(Call<List<RelocationItemStructure>> call, Response<List<RelocationItemStructure>> response) {
                if (response.isSuccessful()) {
                    hideProgressDialog();

                    // The cast requires the converter to return an ArrayList, since the field and
                    // the adapter are typed that way.
                    relocationItemStructures = (ArrayList<RelocationItemStructure>) response.body();
                    RelocationViewAdapter relocationViewAdapter = new RelocationViewAdapter(getApplicationContext(), R.layout.relocation_row_layout,
                            R.id.relocationProduct, relocationItemStructures);
                    listView.setAdapter(relocationViewAdapter);
                    // The count view is looked up here, not in mapLayout, so the field stays null
                    // until the first successful response.
                    numItemsToRelocate = findViewById(R.id.numItemsToRelocate);
                    numItemsToRelocate.setText(String.valueOf(relocationItemStructures.size()));
                } else {
                    hideProgressDialog();
                    Toast.makeText(RelocationActivity.this, R.string.errorTryAgain, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<List<RelocationItemStructure>> call, Throwable t) {
                super.onFailure(call, t);
                hideProgressDialog();
                // String.valueOf turns a null failure message into the text "null" before it is
                // logged.
                Toast.makeText(RelocationActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
                Log.e(TAG, String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * The barcode is echoed into the field through runOnUiThread, so the view is touched on the UI
     * thread whichever thread delivered the scan. Example: with items A (from LOC1, OPEN), B (from
     * LOC1, CLOSED) and C (from LOC2, OPEN), scanning "loc1" keeps only A.
     */
    private void automaticRelocation(final String scannedBarcode) {
        if (relocateToLocationBarcode != null)
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    relocateToLocationBarcode.setText(scannedBarcode);

                }
            });
        // Clearing first stops matches from an earlier barcode leaking into this result.
        fromLocationBarcodeMatchItems.clear();
        for (RelocationItemStructure relocationItemStructure : relocationItemStructures) {
            String from_Location_Barcode = relocationItemStructure.getLocationFrom().getBarcode();
            String relocationStatusId = relocationItemStructure.getRelocationStatus().getId();
            if (scannedBarcode.equalsIgnoreCase(from_Location_Barcode) && relocationStatusId.equalsIgnoreCase("OPEN")) {
                fromLocationBarcodeMatchItems.add(relocationItemStructure);
            }
        }
        // No OPEN item at this location: only a toast is shown and the screen stays put.
        if (fromLocationBarcodeMatchItems.isEmpty()) {
            Toast.makeText(RelocationActivity.this, R.string.noOrderstoPick, Toast.LENGTH_LONG).show();
        } else {
            startRelocationProductScanActivity();
        }
    }

    /**
     * Same filter as automaticRelocation, applied to the typed text without echoing it back into
     * the field.
     */
    private void manualRelocation(final String fromLocationBarcode) {
        fromLocationBarcodeMatchItems.clear();
        for (RelocationItemStructure relocationItemStructure : relocationItemStructures) {
            String from_Location_Barcode = relocationItemStructure.getLocationFrom().getBarcode();
            String relocationStatusId = relocationItemStructure.getRelocationStatus().getId();

            if (fromLocationBarcode.equalsIgnoreCase(from_Location_Barcode) && relocationStatusId.equalsIgnoreCase("OPEN")) {
                fromLocationBarcodeMatchItems.add(relocationItemStructure);
            }
        }
        if (fromLocationBarcodeMatchItems.isEmpty()) {
            Toast.makeText(RelocationActivity.this, R.string.noOrderstoPick, Toast.LENGTH_LONG).show();

        } else {
            startRelocationProductScanActivity();
        }
    }

    private void startRelocationProductScanActivity() {
        Intent intent = new Intent(this, RelocationProductScanActivity.class);
        Bundle bundle = new Bundle();
        // The matched items travel under "relocationItems", the key the product scan screen reads
        // them from.
        bundle.putSerializable("relocationItems", fromLocationBarcodeMatchItems);
        intent.putExtras(bundle);

        intent.putExtra("headerID", headerID);
        intent.putExtra("orderNumber", orderNumber);

        startActivity(intent);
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
