/*
 * Shows the expiration-check records passed in for one bin location, lets the user correct each
 * record's expiration date and time or mark it expired, and sends the changed records to the
 * server. onCreate wraps the list from the extras in a DailyExpirationCheckEntity and then builds
 * one row per record. Each row keeps its own state in its views: recordId, the date and time
 * fields, and the dataChanged and expired flags. updateMarker sets the dataChanged flag after
 * every edit. The done button collects the flagged rows into a new list, replaces the entity's
 * list with it and posts it. When exactly one row is reported updated, the app moves on to
 * DailyExpirationLocationScan.
 */
package be.rennetra.combowarehouse.activities.inventory;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.activities.ComboActivity;
import be.rennetra.combowarehouse.entities.DailyExpirationCheckStructure;
import be.rennetra.combowarehouse.enums.BusinessEntityType;
import be.rennetra.combowarehouse.interfaces.ComboTaskFlow;
import be.rennetra.combowarehouse.utilities.CallbackWithRetry;
import be.rennetra.combowarehouse.utilities.ComboDialog;
import be.rennetra.combowarehouse.utilities.ServerRequestUtil;

import com.google.android.material.textfield.TextInputEditText;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Of the interface methods, blockItem and onItemClick have empty bodies here, so item clicks and
 * block requests do nothing on this screen.
 */
public class ProductExpirationUpdate extends ComboActivity implements ComboTaskFlow, AdapterView.OnItemClickListener {

    /**
     * Log tag for failures reported by the update callback.
     */
    private static final String TAG = ProductExpirationUpdate.class.getSimpleName();

    /**
     * Read from the extras. It is URL-encoded for the update call and returned as the entity key.
     */
    private String binLocation;
    /**
     * Sent with the update call and stamped as the inspection user on every changed record.
     */
    private String userScanCode;
    /**
     * At first holds the records used to build the rows. updateDailyExpirationCheckList replaces
     * this with only the changed records just before sending.
     */
    private DailyExpirationCheckEntity dailyExpirationCheckEntity;
    private Button expirationUpdateDone;
    private LinearLayout productExpirationSummaryList;
    private boolean override;

    /**
     * The list from the extras. It stays null when the extra is absent, and the entity then keeps
     * whatever list it starts with.
     */
    private List<DailyExpirationCheckStructure> dailyExpirationCheckUpdateList;

    /**
     * Passed to the server with the update and forwarded unchanged to the next screen, together
     * with dailyExpirationStep.
     */
    private String dailyExpirationCheckDate;
    private String dailyExpirationStep;



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.app_bar_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public BusinessEntityType getEntityType() {
        return BusinessEntityType.DailyExpirationCheck;
    }

    /**
     * Falls back to a single space, so the key is never null even before the extras are read.
     */
    @Override
    public String getEntityKey() {
        return binLocation != null ? binLocation : " ";
    }

    @Override
    protected void addListeners() {
        // Collects the edited rows first and then sends them, in that order.
        expirationUpdateDone.setOnClickListener(view -> updateDailyExpirationChecksForLocation());
    }

    @Override
    protected void mapLayout() {
        expirationUpdateDone = findViewById(R.id.expirationUpdateDone);
        productExpirationSummaryList = findViewById(R.id.productExpirationSummaryList);
    }

    @Override
    protected String getActionBarTitle() {
        return this.getResources().getString(R.string.locationExpirationCheck);
    }

    @Override
    protected void mapContentView() {
        setContentView(R.layout.activity_product_expiraton_update);
    }

    /**
     * Adds one row per record, in list order. That order is later the order in which
     * updateDailyExpirationCheckList walks the rows. A null or empty list adds no rows, because
     * isNotEmpty is false for both.
     */
    private void initializeSummary() {
        if (CollectionUtils.isNotEmpty(dailyExpirationCheckEntity.getDailyExpirationCheckUpdateList())) {
            for (DailyExpirationCheckStructure dailyExpirationCheckStructure : dailyExpirationCheckEntity.getDailyExpirationCheckUpdateList()) {
                View updateRow = buildProductExpirationRow(dailyExpirationCheckStructure);
                productExpirationSummaryList.addView(updateRow);
            }
        }
    }

    /**
     * Every listener set here captures this row's own views and record, so edits in one row never
     * touch another row's state.
     */
    private View buildProductExpirationRow(DailyExpirationCheckStructure dailyExpirationCheckStructure) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View row = layoutInflater.inflate(R.layout.product_expiration_update_row, null);
        TextView recordId = row.findViewById(R.id.recordId);
        TextView productDescrTv = row.findViewById(R.id.productDescrTv);
        TextView lotNrTv = row.findViewById(R.id.lotNrTv);
        TextInputEditText expirationDateEt = row.findViewById(R.id.expirationDateEt);
        TextInputEditText expirationTimeEt = row.findViewById(R.id.expirationTimeEt);
        Button addDayBtn = row.findViewById(R.id.addDayBtn);
        Button expiredBtn = row.findViewById(R.id.expiredBtn);
        View marker = row.findViewById(R.id.marker);
        TextView dataChangedTv = row.findViewById(R.id.dataChanged);
        TextView expiredTv = row.findViewById(R.id.expired);

        // The record id is kept in the row so it can be read back when the update is built.
        recordId.setText(dailyExpirationCheckStructure.getRecordId());

        // Without a product, the row shows the noItemsAvailable text instead of number and
        // description.
        if (dailyExpirationCheckStructure.getProduct() != null) {
            productDescrTv.setText(dailyExpirationCheckStructure.getProduct().getProductNumber() + " - " +
                    dailyExpirationCheckStructure.getProduct().getDescription());
        } else
            productDescrTv.setText(R.string.noItemsAvailable);

        lotNrTv.setText(dailyExpirationCheckStructure.getLotNr());

        // The stored time is shown zero-padded and split at the space into date and time parts.
        // For example, a time of 9:05 shows as "09:05". With no stored time, both fields stay
        // empty.
        if (dailyExpirationCheckStructure.getExpirationTime() != null) {
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
            String formattedExpiredTime = formatter.format(dailyExpirationCheckStructure.getExpirationTime());
            String[] dateTime = formattedExpiredTime.split(" ");
            expirationDateEt.setText(dateTime[0]);
            expirationTimeEt.setText(dateTime[1]);
        }

        expirationDateEt.setOnClickListener(v -> datePicker(marker, dailyExpirationCheckStructure, expirationDateEt, expirationTimeEt,
                dataChangedTv, expiredTv));
        expirationTimeEt.setOnClickListener(v -> timePicker(marker, dailyExpirationCheckStructure, expirationDateEt, expirationTimeEt,
                dataChangedTv, expiredTv));

        // Does nothing until both fields hold text. Parsing uses the variable-width pattern, so
        // both padded text and the unpadded picker output are accepted. One day is added, so 23:30
        // stays 23:30 and the date rolls over to the next month or year when needed. The result is
        // written back zero-padded.
        addDayBtn.setOnClickListener(v -> {
            if (expirationDateEt.getText().toString().isEmpty() || expirationTimeEt.getText().toString().isEmpty())
                return;
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("d/M/yyyy H:m");
            LocalDateTime expirationDateTime = LocalDateTime.parse(expirationDateEt.getText().toString() + ' ' + expirationTimeEt.getText().toString(),
                    formatter);
            expirationDateTime = expirationDateTime.plusDays(1l);
            DateTimeFormatter refreshFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
            String formattedExpiredTime = refreshFormatter.format(expirationDateTime);
            String[] dateTime = formattedExpiredTime.split(" ");
            expirationDateEt.setText(dateTime[0]);
            expirationTimeEt.setText(dateTime[1]);
            updateMarker(marker, dailyExpirationCheckStructure, expirationDateEt, expirationTimeEt, dataChangedTv, expiredTv);
        });

        // Sets the expired flag and today's date and time. It then hides both buttons and disables
        // both fields; nothing in this class enables them again. updateMarker then colours the row
        // FireBrick.
        expiredBtn.setOnClickListener(v -> {
            expiredTv.setText("1");
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
            String formattedExpiredTime = formatter.format(LocalDateTime.now());
            String[] dateTime = formattedExpiredTime.split(" ");
            expirationDateEt.setText(dateTime[0]);
            expirationTimeEt.setText(dateTime[1]);
            addDayBtn.setVisibility(View.GONE);
            expiredBtn.setVisibility(View.GONE);
            expirationDateEt.setEnabled(false);
            expirationTimeEt.setEnabled(false);
            updateMarker(marker, dailyExpirationCheckStructure, expirationDateEt, expirationTimeEt, dataChangedTv, expiredTv);
        });

        return row;
    }

    /**
     * The button colours are set in the show listener because the dialog's buttons are only
     * available once the dialog is shown.
     */
    private void datePicker(View marker, DailyExpirationCheckStructure structure, TextInputEditText expirationDateEt, TextInputEditText expirationTimeEt,
                            TextView dataChangedTv, TextView expiredTv) {
        DatePickerDialog dateDialog = getDatePickerDialog(marker, structure, expirationDateEt, expirationTimeEt, dataChangedTv, expiredTv);

        dateDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                dateDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                        ProductExpirationUpdate.this.getColor(R.color.colorPrimary));
                dateDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                        ProductExpirationUpdate.this.getColor(R.color.DimGray));
            }
        });
        dateDialog.show();
    }

    /**
     * Same as datePicker, but for the time field.
     */
    private void timePicker(View marker, DailyExpirationCheckStructure structure, TextInputEditText expirationDateEt, TextInputEditText expirationTimeEt,
                            TextView dataChangedTv, TextView expiredTv) {
        TimePickerDialog timeDialog = getTimePickerDialog(marker, structure, expirationDateEt, expirationTimeEt, dataChangedTv, expiredTv);

        timeDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                timeDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                        ProductExpirationUpdate.this.getColor(R.color.colorPrimary));
                timeDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                        ProductExpirationUpdate.this.getColor(R.color.DimGray));
            }
        });
        timeDialog.show();
    }


    /**
     * Opens the picker on the date in the field, or on today when the field is empty. Every choice
     * rewrites the date field and re-runs updateMarker.
     */
    private DatePickerDialog getDatePickerDialog(View marker, DailyExpirationCheckStructure structure, TextInputEditText expirationDateEt,
                                                 TextInputEditText expirationTimeEt, TextView dataChangedTv, TextView expiredTv) {
        String currentDate = expirationDateEt.getText().toString();
        if (currentDate.isEmpty())
            currentDate = DateTimeFormatter.ofPattern("d/M/yyyy").format(LocalDateTime.now());
        String[] currentDateSplit = currentDate.split("/");
        // The date field must hold day/month/year separated by slashes. An empty field opens the
        // picker on today's date.
        int day = Integer.parseInt(currentDateSplit[0]);
        int month = Integer.parseInt(currentDateSplit[1]);
        int year = Integer.parseInt(currentDateSplit[2]);

         // DatePicker months count from zero. So a field month of 3 opens the picker at index 2,
         // and picking index 2 writes 3 back through ++monthNr.
         return new DatePickerDialog(this, R.style.spinnerDatePickerStyle, (datePicker, yearNr, monthNr, dayOfMonth) -> {
             // The written date is unpadded, for example day 5 of month 3 gives "5/3/" plus the
             // year. The d/M pattern used by updateMarker and the update list parses this form.
             expirationDateEt.setText(dayOfMonth + "/" + ++monthNr + "/" + yearNr);
             ProductExpirationUpdate.this.updateMarker(marker, structure, expirationDateEt, expirationTimeEt, dataChangedTv, expiredTv);
         }, year, month-1, day);
    }



    /**
     * Opens a 24-hour picker on the time in the field, or on the current time when the field is
     * empty.
     */
    private TimePickerDialog getTimePickerDialog(View marker, DailyExpirationCheckStructure structure, TextInputEditText expirationDateEt,
                                                 TextInputEditText expirationTimeEt, TextView dataChangedTv, TextView expiredTv) {
        String currentTime = expirationTimeEt.getText().toString();
        if (currentTime.isEmpty())
            currentTime = DateTimeFormatter.ofPattern("H:m").format(LocalDateTime.now());
        // The field must hold hour and minute separated by a colon.
        String[] current = currentTime.split(":");
        int hour = Integer.parseInt(current[0]);
        int minute = Integer.parseInt(current[1]);

        return new TimePickerDialog(this, R.style.spinnerTimePickerStyle, (timePicker, hourInt, minuteInt) -> {
            LocalTime localTime = LocalTime.of(hourInt, minuteInt);
            // LocalTime.toString gives "HH:mm" when seconds are zero. Picking 9 and 5 writes
            // "09:05".
            expirationTimeEt.setText(localTime.toString());
            updateMarker(marker, structure, expirationDateEt, expirationTimeEt, dataChangedTv, expiredTv);
        },  hour, minute, true);
    }

    /**
     * Sets the row colour and the dataChanged flag. The flag is the only thing
     * updateDailyExpirationCheckList uses to decide whether to send the row.
     */
    private void updateMarker(View marker, DailyExpirationCheckStructure dailyExpirationCheckStructure, TextInputEditText expirationDateEt, TextInputEditText expirationTimeEt
            , TextView dataChangedTv, TextView expiredTv) {
        // The original time is cut to whole minutes because the fields hold only minutes. An
        // original of 14:07:30 therefore compares equal to a field value of 14:07.
        LocalDateTime initialExpirationDateTime = dailyExpirationCheckStructure.getExpirationTime() == null ? null
                : dailyExpirationCheckStructure.getExpirationTime().truncatedTo(ChronoUnit.MINUTES);
        // With either field empty, the marker and flag stay as they were. So a flag of "1" is only
        // ever set when both fields hold text.
        if (expirationDateEt.getText().toString().isEmpty() || expirationTimeEt.getText().toString().isEmpty())
            return;
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("d/M/yyyy H:m");
        LocalDateTime modifiedDateTime = LocalDateTime.parse(expirationDateEt.getText().toString() + ' ' + expirationTimeEt.getText().toString(),
                formatter);
        // The expired flag wins over any date comparison. A row matching its original minute goes
        // back to colorPrimary with flag "0". Any other value, including one for a record with no
        // original time, turns ForestGreen with flag "1".
        if (!expiredTv.getText().toString().isEmpty() && expiredTv.getText().toString().equals("1")) {
            marker.setBackgroundColor(this.getColor(R.color.FireBrick));
            dataChangedTv.setText("1");
        } else if (initialExpirationDateTime != null && initialExpirationDateTime.isEqual(modifiedDateTime)) {
            marker.setBackgroundColor(this.getColor(R.color.colorPrimary));
            dataChangedTv.setText("0");
        } else {
            marker.setBackgroundColor(this.getColor(R.color.ForestGreen));
            dataChangedTv.setText("1");
        }
    }


    @Override
    protected void setValues() {

    }

    /**
     * Bundle lookups give null strings and false for keys that are absent.
     * initializeDailyExpirationCheckEntity reads the list field, which only this method sets.
     */
    @Override
    protected void getExtras() {
        super.getExtras();
        binLocation = extras.getString("binLocation");
        userScanCode = extras.getString("userScanCode");
        dailyExpirationCheckDate = extras.getString("dailyExpirationCheckDate");
        dailyExpirationStep = extras.getString("dailyExpirationStep");
        override = extras.getBoolean("override");
        dailyExpirationCheckUpdateList = (ArrayList<DailyExpirationCheckStructure>) extras.getSerializable("dailyExpirationCheckUpdateList");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The entity must exist with its list before initializeSummary reads that list to build
        // the rows.
        super.onCreate(savedInstanceState);
        initializeDailyExpirationCheckEntity();
        initializeSummary();
    }

    private void updateDailyExpirationChecksForLocation() {
        updateDailyExpirationCheckList();
        updateDailyExpirationChecks();

    }

    private void initializeDailyExpirationCheckEntity() {
        // The entity is created bound to this activity. Its list is replaced only when the extras
        // supplied one.
        dailyExpirationCheckEntity = new DailyExpirationCheckEntity(this);
        if (dailyExpirationCheckUpdateList != null)
            dailyExpirationCheckEntity.setDailyExpirationCheckUpdateList(dailyExpirationCheckUpdateList);
    }

    /**
     * Builds fresh records holding only record id, inspection time, inspection user and, when set,
     * the expired flag. Rows whose flag is empty or "0" are skipped. The result replaces the
     * entity's list, so when no row changed an empty list is sent.
     */
    private void updateDailyExpirationCheckList() {
        int totalCount = productExpirationSummaryList.getChildCount();
        List<DailyExpirationCheckStructure> dailyExpirationCheckUpdateList = new ArrayList<>();
        for (int i = 0; i < totalCount; i++) {
            LinearLayout productRow = (LinearLayout) productExpirationSummaryList.getChildAt(i);
            TextView dataChangedTv = productRow.findViewById(R.id.dataChanged);
            if (dataChangedTv.getText().toString().isEmpty() || dataChangedTv.getText().toString().equals("0")) {
                continue;
            }
            TextView recordId = productRow.findViewById(R.id.recordId);
            TextInputEditText expirationDateEt = productRow.findViewById(R.id.expirationDateEt);
            TextInputEditText expirationTimeEt = productRow.findViewById(R.id.expirationTimeEt);
            DailyExpirationCheckStructure dailyExpirationCheckStructure = new DailyExpirationCheckStructure();
            dailyExpirationCheckStructure.setRecordId(recordId.getText().toString());

            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("d/M/yyyy H:m");
            // Flagged rows always have both fields filled, so this parse has text. The pattern
            // accepts both padded and unpadded values.
            LocalDateTime inspectionExpirationTime = LocalDateTime.parse(expirationDateEt.getText().toString() + ' ' + expirationTimeEt.getText().toString(),
                    formatter);
            dailyExpirationCheckStructure.setInspectionExpirationTime(inspectionExpirationTime);
            dailyExpirationCheckStructure.setInspectionUser(userScanCode);
            TextView expired = productRow.findViewById(R.id.expired);
            // Non-expired rows leave inspectionExpired unset instead of setting it to false.
            if(!expired.getText().toString().isEmpty() && expired.getText().toString().equals("1"))
               dailyExpirationCheckStructure.setInspectionExpired(Boolean.TRUE);

            dailyExpirationCheckUpdateList.add(dailyExpirationCheckStructure);
        }
        dailyExpirationCheckEntity.setDailyExpirationCheckUpdateList(dailyExpirationCheckUpdateList);
    }

    /**
     * The update goes out asynchronously. If encoding the bin location fails, an alert is shown
     * and no call is made.
     */
    private void updateDailyExpirationChecks() {
        Call<Integer> updateCall = null;

        try {
            updateCall = serviceRequest.updateDailyExpirationCheck(dailyExpirationCheckDate, URLEncoder.encode(binLocation, "UTF-8"),
                    userScanCode,  dailyExpirationCheckEntity.getDailyExpirationCheckUpdateList());
        } catch (UnsupportedEncodingException e) {
            ComboDialog.renderAlertDialog(this, R.string.updateInventory, R.string.errorUpdatingInventory);
        }

        if (updateCall != null) {
            updateCall.enqueue(new CallbackWithRetry<Integer>() {

                @Override
                public void onResponse(Call call, Response response) {
                    if (response.isSuccessful()) {
                        hideProgressDialog();
                        // The response body is the number of rows the server updated. A count of 1
                        // clears the list and opens the scan screen with user, credentials, date
                        // and step. A count of 0 shows a warning. Any other count only hides the
                        // progress dialog.
                        int rowsUpdated = (int) response.body();
                        if (rowsUpdated == 1) {
                            dailyExpirationCheckEntity.getDailyExpirationCheckUpdateList().clear();
                            Intent intent = new Intent(ProductExpirationUpdate.this, DailyExpirationLocationScan.class);
                            intent.putExtra("userNameKey", userNameKey);
                            intent.putExtra("credentials", credentials);
                            intent.putExtra("dailyExpirationCheckDate", dailyExpirationCheckDate);
                            intent.putExtra("dailyExpirationStep", dailyExpirationStep);
                            startActivity(intent);
                        }
                        if (rowsUpdated == 0) {
                            ComboDialog.renderWarningDialog(ProductExpirationUpdate.this,
                                    R.string.updateInventory, R.string.errorUpdatingInventory);
                        }

                    } else {
                        hideProgressDialog();
                        ComboDialog.renderWarningDialog(ProductExpirationUpdate.this,
                                R.string.updateInventory, R.string.errorUpdatingInventory);
                    }
                }

                @Override
                public void onFailure(Call<Integer> call, Throwable t) {
                    // The base callback handles the failure first. The warning then shows the
                    // throwable's message, and String.valueOf lets a null message be logged as
                    // "null".
                    super.onFailure(call, t);
                    hideProgressDialog();
                    ComboDialog.renderWarningDialog(ProductExpirationUpdate.this,
                            R.string.updateInventory, t.getMessage());
                    Log.e(TAG, String.valueOf(t.getMessage()));
                }
            });
        }
    }

    @Override
    public void onSuccess(ServerRequestUtil.ServerRequestReponse reponse, Response r) {
        // Hides the progress dialog before handing the response to the base class.
        hideProgressDialog();
        super.onSuccess(reponse, r);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter shows a short toast with fixed text. The event is still passed on to the base
        // dispatch afterwards.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            Toast.makeText(this, "2131886795", Toast.LENGTH_SHORT).show();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void blockItem(String reason) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
