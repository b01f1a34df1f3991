/*
 * Shows the products scanned at one bin and, on OK or Enter, sends them to the server as an
 * inventory run update. Everything it sends arrives as extras: date, location, scan slot, step,
 * the override flag and the list of runs, which also fills the summary list. A server answer of 1
 * opens a new StockLocationScan for the same date and step; 0, an unsuccessful response or a
 * failure shows an error dialog.
 */
package be.rennetra.combowarehouse.activities.inventory;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.adapters.StockUpdateViewAdapter;
import be.rennetra.combowarehouse.core.activities.ComboActivity;
import be.rennetra.combowarehouse.entities.InventoryRunStructure;
import be.rennetra.combowarehouse.enums.BusinessEntityType;
import be.rennetra.combowarehouse.interfaces.ComboTaskFlow;
import be.rennetra.combowarehouse.utilities.CallbackWithRetry;
import be.rennetra.combowarehouse.utilities.ComboDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class StockUpdateSummary extends ComboActivity implements ComboTaskFlow {

    private static final String TAG = StockUpdateSummary.class.getSimpleName();
    private TextView stockUpdateToLoc;
    private TextView stockUpdateCont;
    private Button stockUpdateCancelBtn;
    private Button stockUpdateOkBtn;
    private ListView stockUpdateSummaryList;
    private StockUpdateViewAdapter stockUpdateViewAdapter;
    private String binLocation;
    /**
     * Runs both shown and sent; replaced by the extra in getExtras and emptied after a successful
     * update.
     */
    private ArrayList<InventoryRunStructure> inventoryUpdateList = new ArrayList<>();
    private String userScanCode;
    private String inventoryDate;
    private boolean override;
    /**
     * Shown as received; it is text from the extra, not a count taken from the list.
     */
    private String numberOfProductsScanned;
    private String inventoryRunStep;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The shared task menu adds its items before the default menu setup.
        ComboTaskFlow.super.onCreateOptionsMenu(menu, this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (ComboTaskFlow.super.onOptionsItemSelected(item, this)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public BusinessEntityType getEntityType() {
        return BusinessEntityType.InventoryRun;
    }

    @Override
    public String getEntityKey() {
        // Returns a single space rather than null when no location came in the extras.
        return binLocation != null ? binLocation : " ";
    }

    @Override
    protected void addListeners() {
        stockUpdateCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes this screen without sending anything.
                finish();

            }
        });
        stockUpdateOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               updateInventory();
            }
        });

    }

    @Override
    protected void mapLayout() {
        stockUpdateToLoc = findViewById(R.id.stockUpdateToLoc);
        stockUpdateCont =findViewById(R.id.stockUpdateCont);
        stockUpdateCancelBtn = findViewById(R.id.stockUpdateCancelBtn);
        stockUpdateOkBtn = findViewById(R.id.stockUpdateOkBtn);
        stockUpdateSummaryList = findViewById(R.id.stockUpdateSummaryList);
    }

    @Override
    protected String getActionBarTitle() {
        return this.getResources().getString(R.string.stockUpdtSummary);
    }

    @Override
    protected void mapContentView() {
        setContentView(R.layout.activity_stock_update_summary);
    }

    @Override
    protected void setValues() {
        stockUpdateToLoc.setText(binLocation);
        stockUpdateCont.setText(numberOfProductsScanned);
        // Each row of the summary list comes from one run in inventoryUpdateList.
        stockUpdateViewAdapter = new StockUpdateViewAdapter(getApplicationContext(),
                R.layout.stock_update_row_layout, R.id.stockUpdateProduct, inventoryUpdateList);
        stockUpdateSummaryList.setAdapter(stockUpdateViewAdapter);
    }

    @Override
    protected void getExtras() {
        super.getExtras();
        binLocation = this.extras.getString("binLocation");
        userScanCode = this.extras.getString("userScanCode");
        inventoryDate = this.extras.getString("inventoryDate");
        numberOfProductsScanned = this.extras.getString("numOfProducts");
        inventoryRunStep = this.extras.getString("inventoryRunStep");
        // getBoolean gives false when the extra is absent, so the update is then sent without
        // override.
        override  = this.extras.getBoolean("override");
        //extract the list
        inventoryUpdateList = (ArrayList<InventoryRunStructure>) extras.getSerializable("inventoryUpdateList");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Method to update the inventoryRun
     */
    private void updateInventory(){
        // Stays null when encoding fails, which skips the request below.
        Call<Integer> integerCall = null;
        try {
            // Only the location is URL-encoded, e.g. "A 01" becomes "A+01" because URLEncoder
            // turns spaces into plus signs.
            integerCall = serviceRequest.updateInventoryRun(inventoryDate,
                    URLEncoder.encode(binLocation, "UTF-8"),
                    userScanCode, override, inventoryUpdateList);
        }catch (UnsupportedEncodingException e){
            ComboDialog.renderAlertDialog(this, R.string.updateInventory,R.string.errorUpdatingInventory);
        }
        if(integerCall != null){
           integerCall.enqueue(new CallbackWithRetry<Integer>() {
                @Override
                public void onResponse(Call call, Response response) {
                    if(response.isSuccessful()){
                        hideProgressDialog();
                        // Unboxes the Integer body: 1 means success, 0 failure, and any other
                        // value only hides the progress dialog.
                        int responseCode = (int) response.body();
                        //If the update is success go back to the StockLocationScan activity
                        if(responseCode ==1) {
                            // Empties the list, then opens the location screen with the user name
                            // key and credentials along with date and step.
                            inventoryUpdateList.clear();
                            Intent intent = new Intent(StockUpdateSummary.this, StockLocationScan.class);
                            intent.putExtra("userNameKey",userNameKey);
                            intent.putExtra("credentials", credentials);
                            intent.putExtra("inventoryDate",inventoryDate);
                            intent.putExtra("inventoryRunStep",inventoryRunStep);
                            startActivity(intent);
                        }
                        if(responseCode ==0) {
                            ComboDialog.renderAlertDialog(StockUpdateSummary.this,R.string.updateInventory, R.string.errorUpdatingInventory );
                        }
                    }else {
                        hideProgressDialog();
                        ComboDialog.renderAlertDialog(StockUpdateSummary.this,R.string.updateInventory, R.string.errorUpdatingInventory );
                    }
                }
                @Override
                public void onFailure(Call<Integer> call, Throwable t) {
                    // The retry base handles the failure first; then progress is hidden and the
                    // throwable's message shown.
                    super.onFailure(call, t);
                    hideProgressDialog();
                    ComboDialog.renderAlertDialog(StockUpdateSummary.this,R.string.updateInventory, t.getMessage());
                    Log.e(TAG, t.getMessage());
                }
            });
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter does the same as OK; every key event still goes on to super.
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                updateInventory();
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void blockItem(String reason) {
        //not applicable
    }
}
