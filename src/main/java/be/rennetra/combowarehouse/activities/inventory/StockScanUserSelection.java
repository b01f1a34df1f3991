/*
 * Lets the user choose which of two scan slots to take over at a bin, reached when the location
 * screen got the "replace" answer. The slot-to-name map from the extras labels two checkboxes,
 * onCheckboxClicked keeps at most one of them checked, and OK opens StockProductScan with the
 * lower-case slot code of the checked box.
 */
package be.rennetra.combowarehouse.activities.inventory;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.activities.ComboActivity;

import java.util.HashMap;

public class StockScanUserSelection extends ComboActivity{

    private static final String TAG  =StockScanUserSelection.class.getSimpleName();
    private CheckBox scanUser1;
    private CheckBox scanUser2;
    private Button stockUserOKButton;
    private Button stockUserCancelButton;
    private String inventoryDate;
    private String inventoryRunStep;
    private String binLocation;
    /**
     * Slot code to user name, read by the "SCAN1" and "SCAN2" keys; replaced by the extra in
     * getExtras.
     */
    private HashMap<String,String> userCodeAndNameMap = new HashMap<>();

    @Override
    protected void addListeners() {
        // Back does nothing here, so Cancel is the way out; it starts a new StockLocationScan for
        // the same date and step.
        stockUserCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    Intent intent = new Intent(StockScanUserSelection.this, StockLocationScan.class);
                    intent.putExtra("inventoryDate", inventoryDate);
                    intent.putExtra("inventoryRunStep", inventoryRunStep);
                    startActivity(intent);
            }
        });
        stockUserOKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the first checked box counts, and its label must still be a value in the
                // map, otherwise OK does nothing. The code sent on is lower case, "scan1" or
                // "scan2", while the map keys are upper case.
                if(scanUser1.isChecked()){
                    String scanUser1Name = (String) scanUser1.getText();
                    Log.d(TAG, "onClick:User1 is checked " + scanUser1Name);
                    if(userCodeAndNameMap.containsValue(scanUser1Name)){
                        startStockProductScanActivity("scan1");
                    }
                }else if(scanUser2.isChecked()){
                    String scanUser2Name = (String) scanUser2.getText();
                    Log.d(TAG, "onClick:User2 is checked " + scanUser2Name);
                    if(userCodeAndNameMap.containsValue(scanUser2Name)){
                        startStockProductScanActivity("scan2");
                    }
                }else {
                    Toast.makeText(StockScanUserSelection.this, R.string.stockUserHeader, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void mapLayout() {
        scanUser1 = findViewById(R.id.scanUser1);
        scanUser2 = findViewById(R.id.scanUser2);
        stockUserOKButton = findViewById(R.id.stockUserOKButton);
        stockUserCancelButton = findViewById(R.id.stockUserCancelButton);
    }

    @Override
    protected String getActionBarTitle() {
        return this.getResources().getString(R.string.usrReplace);
    }

    @Override
    protected void mapContentView() {
        setContentView(R.layout.activity_stock_scan_user_selection);
    }

    @Override
    protected void setValues() {
        // Reads the map that getExtras fills; a key missing from it leaves that box with an empty
        // label.
        scanUser1.setText(userCodeAndNameMap.get("SCAN1"));
        scanUser2.setText(userCodeAndNameMap.get("SCAN2"));
    }

    @Override
    protected void getExtras() {
        super.getExtras();
        inventoryDate = extras.getString("inventoryDate");
        inventoryRunStep = extras.getString("inventoryRunStep");
        binLocation = extras.getString("binLocation");
        userCodeAndNameMap = (HashMap<String, String>) extras.getSerializable("userCodeAndName");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Checking one box unchecks the other, and unchecking a box leaves both unchecked, so at most
     * one is checked at any time.
     */
    public void onCheckboxClicked(View view) {
        // Is the view now checked?
        boolean checked = ((CheckBox) view).isChecked();

        // Check which checkbox was clicked
        switch(view.getId()) {
            case R.id.scanUser1:
                if (checked) {
                    scanUser2.setChecked(false);
                }
                break;
            case R.id.scanUser2:
                if (checked) {
                    scanUser1.setChecked(false);
                }
                break;
            default:
                break;
        }
    }

    private void startStockProductScanActivity(String userScanCode) {
        // Unlike the intent built in StockLocationScan, this one carries no override extra.
        Intent intent = new Intent(this,StockProductScan.class);
        intent.putExtra("binLocation",binLocation);
        intent.putExtra("inventoryDate", inventoryDate);
        intent.putExtra("userScanCode",userScanCode);
        intent.putExtra("inventoryRunStep",inventoryRunStep);
        startActivity(intent);
    }

    /**
     * Ignores the Back key; the screen is left through OK or Cancel, which both start another
     * activity.
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }
}
