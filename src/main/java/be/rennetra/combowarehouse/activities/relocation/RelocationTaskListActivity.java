/*
 * Shows the relocation tasks assigned to the current user and opens a relocation screen for the
 * row that is tapped. onCreate starts one queued service request. On a successful response, the
 * returned list becomes both the adapter's data and the list the row-click handler reads from. The
 * app-bar menu opens the settings screen.
 */
package be.rennetra.combowarehouse.activities.relocation;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.settings.SettingsActivity;
import be.rennetra.combowarehouse.adapters.TaskListAdapter;
import be.rennetra.combowarehouse.core.activities.ComboActivity;
import be.rennetra.combowarehouse.entities.WarehouseTaskEntity;
import be.rennetra.combowarehouse.utilities.CallbackWithRetry;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class RelocationTaskListActivity extends ComboActivity {

    private static final String TAG = RelocationTaskListActivity.class.getSimpleName();
    private ListView relocationTaskListView;
    /**
     * Starts as an empty list so the field is not null before the response arrives. A successful
     * request replaces it with the response body, and the click listener indexes into that
     * replacement.
     */
    private List<WarehouseTaskEntity> relocationList=new ArrayList<>();

    @Override
    protected void mapLayout() {
        relocationTaskListView=findViewById(R.id.relocationTaskListView);
    }

    @Override
    protected void addListeners() {

    }

    @Override
    protected String getActionBarTitle() {
        // Returns null, so this screen supplies no action-bar title of its own.
        return null;
    }


    @Override
    protected void mapContentView() {
        setContentView(R.layout.activity_relocation_task_list);
    }

    @Override
    protected void setValues() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The request starts only after super.onCreate has returned. The callback uses
        // relocationTaskListView, which only mapLayout assigns.
        findRelocationTasksAssignedToMe();
    }

    private void findRelocationTasksAssignedToMe() {
        // The call is asynchronous, so the list view stays empty until onResponse runs. A
        // non-successful HTTP response shows a generic retry toast. A transport failure goes first
        // to the CallbackWithRetry implementation and is then shown and logged.
        serviceRequest.findRelocationTasksAssignedToMe().enqueue(new CallbackWithRetry<List<WarehouseTaskEntity>>() {
            @Override
            public void onResponse(Call<List<WarehouseTaskEntity>> call, Response<List<WarehouseTaskEntity>> response) {
                if (response.isSuccessful()) {
                    // Keeping the body in the field lets the click listener below resolve
                    // positions against the same list the adapter displays.
                    relocationList=response.body();
                    TaskListAdapter internalTransferTaskListAdapter = new TaskListAdapter(
                            getApplicationContext(), R.layout.tasklist_row_layout, R.id.taskType,relocationList);
                    relocationTaskListView.setAdapter(internalTransferTaskListAdapter);
                    relocationTaskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {

                            // position is the row index in the adapter, and it lines up with
                            // relocationList because the adapter was built from that same list.
                            WarehouseTaskEntity warehouseTaskEntity = relocationList.get(position);
                            String id = warehouseTaskEntity.getId();
                            String myOrderNumber = warehouseTaskEntity.getNumber();
                            Intent intent = new Intent(RelocationTaskListActivity.this, RelocationActivity.class);
                            // The task id is passed under "headerID" and its number under
                            // "orderNumber".
                            intent.putExtra("headerID", id);
                            intent.putExtra("orderNumber",myOrderNumber);
                            startActivity(intent);
                        }
                    });


                } else {
                    Toast.makeText(RelocationTaskListActivity.this,R.string.errorTryAgain,Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<List<WarehouseTaskEntity>> call, Throwable t) {
                super.onFailure(call, t);
                Toast.makeText(RelocationTaskListActivity.this,t.getMessage(),Toast.LENGTH_SHORT).show();
                // String.valueOf turns a null message into the text "null", so the log call always
                // gets a string.
                Log.e(TAG,String.valueOf(t.getMessage()),t);
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.app_bar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here; other items go to the default handling.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            Intent intent = new Intent(RelocationTaskListActivity.this, SettingsActivity.class);
            // Passes the inherited userNameKey value to the settings screen under "userName".
            intent.putExtra("userName", userNameKey);
            this.startActivity(intent);
            return true;
        }

        // Any other item goes to the framework's default handling.
        return super.onOptionsItemSelected(item);
    }


}
