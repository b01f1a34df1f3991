/*
 * Shows a summary of the items reached on the scan screen and lets the user close or abandon them.
 * The item ids, summary list, header id and order number arrive as extras, and the first summary
 * item's from bin location is shown as the source. Done sends the ids to the service with status
 * CLOSE and goes to the home page only when the reply body is OK. Any other reply, or a failure,
 * hides the progress dialog and shows a toast. Cancel clears the local lists and returns home
 * without calling the service.
 */
package be.rennetra.combowarehouse.activities.relocation;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.login.MainHomePage;
import be.rennetra.combowarehouse.adapters.RelocationSummaryViewAdapter;
import be.rennetra.combowarehouse.core.activities.ComboActivity;
import be.rennetra.combowarehouse.entities.RelocationItemStructure;
import be.rennetra.combowarehouse.utilities.CallbackWithRetry;

import java.util.ArrayList;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Relocation process is completed
 * Once the user presses the "Done" button the status of all the items
 * is changed to "CLOSE"
 */
public class RelocationCompleteActivity extends ComboActivity {
    Button relocateDoneBtn;
    Button relocateCancelBtn;
    TextView relocationSummaryOrderNum;
    TextView relocationFromLocation;
    private String headerID;
    private String orderNumber;
    /**
     * Replaced by the "relocateItemIDS" extra; these ids are the payload of the status change.
     */
    private ArrayList<String> relocateItemIDS = new ArrayList<>();
    ListView relocationItemsSummaryList;
    private ArrayList<RelocationItemStructure> relocationSummaryList = new ArrayList<>();

    @Override
    protected void addListeners() {
        relocateDoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog();

                // The whole id list is sent in one request together with the header id and the
                // target status.
                Call<String> call = serviceRequest.changeStatusOfRelocationItems(headerID, relocateItemIDS, "CLOSE");
                call.enqueue(new CallbackWithRetry<String>() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        if (response.isSuccessful()) {
                            // Only the exact body "OK" counts as success; any other successful
                            // reply is handled like an error response.
                            if (response.body().equals("OK")) {

                                // The ids are cleared only after the server accepted them, so a
                                // failed attempt keeps them for another press of Done.
                                relocateItemIDS.clear();

                                startActivity(new Intent(RelocationCompleteActivity.this, MainHomePage.class));
                            } else {
                                hideProgressDialog();
                                Toast.makeText(RelocationCompleteActivity.this, R.string.errorTryAgain, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            hideProgressDialog();
                            Toast.makeText(RelocationCompleteActivity.this, R.string.errorTryAgain, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        super.onFailure(call, t);
                        hideProgressDialog();
                        Toast.makeText(RelocationCompleteActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        relocateCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel discards the local state only; no status is sent to the service.
                relocateItemIDS.clear();
                relocationSummaryList.clear();
                startActivity(new Intent(RelocationCompleteActivity.this, MainHomePage.class));
            }
        });
    }

    @Override
    protected void mapLayout() {
        relocateDoneBtn = findViewById(R.id.relocateDoneBtn);
        relocateCancelBtn = findViewById(R.id.relocateCancelBtn);
        relocationSummaryOrderNum = findViewById(R.id.relocationSummaryOrderNum);
        relocationFromLocation = findViewById(R.id.relocationFromLocation);
        relocationItemsSummaryList = findViewById(R.id.relocationItemsSummaryList);

    }

    @Override
    protected void mapContentView() {
        setContentView(R.layout.activity_relocation_complete);
    }

    @Override
    protected void setValues() {
        // Needs at least one summary item; the source location shown is taken from the first item
        // alone.
        String definedBinLocation = Objects.requireNonNull(relocationSummaryList).get(0).getLocationFrom().getBinlocation();
        relocationSummaryOrderNum.setText(orderNumber);
        relocationFromLocation.setText(definedBinLocation);
        RelocationSummaryViewAdapter relocationSummaryViewAdapter = new RelocationSummaryViewAdapter(getApplicationContext(), R.layout.picking_summary_row_layout,
                R.id.productColumn, relocationSummaryList);
        relocationItemsSummaryList.setAdapter(relocationSummaryViewAdapter);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void getExtras() {
        super.getExtras();

        // When the intent has no extras, every field keeps its initial value.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            relocateItemIDS = bundle.getStringArrayList("relocateItemIDS");
            credentials = bundle.getString("credentials");
            headerID = bundle.getString("headerID");
            orderNumber = bundle.getString("orderNumber");
            // Unchecked cast of the serialized list, which the scan screen stores under
            // "relocationSummaryList".
            relocationSummaryList = (ArrayList<RelocationItemStructure>) Objects.requireNonNull(bundle).getSerializable("relocationSummaryList");

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected String getActionBarTitle() {
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.app_bar_menu, menu);
        return true;
    }

}
