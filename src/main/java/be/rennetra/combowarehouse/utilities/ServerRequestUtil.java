/*
 * Sends each backend request the warehouse app makes as an asynchronous Retrofit call, enqueued
 * with a CallbackWithRetry, and turns the outcome into a call on a ServerRequestCallback. A
 * successful HTTP reply goes to onSuccess with a ServerRequestReponse tag and the raw Response,
 * and the receiver switches on that tag to read the body. An error status mostly goes to onFailure
 * with a string resource id and a null message, and a transport failure mostly goes to onFailure
 * with 0 and the exception message. Some methods cast the callback to ComboActivity to show a
 * progress dialog or an alert. A few build their own ServiceRequest from a given base URL and
 * write results into SharedPreferences.
 */
package be.rennetra.combowarehouse.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.inventory.StockProductScan;
import be.rennetra.combowarehouse.core.activities.ComboActivity;
import be.rennetra.combowarehouse.core.cross.structure.OrderHeader;
import be.rennetra.combowarehouse.core.cross.structure.OrderItem;
import be.rennetra.combowarehouse.entities.AndroidTaskEntity;
import be.rennetra.combowarehouse.entities.AppUpdateJson;
import be.rennetra.combowarehouse.entities.AuthenticationInfo;
import be.rennetra.combowarehouse.entities.ContainerEntity;
import be.rennetra.combowarehouse.entities.ContainerTypeEntity;
import be.rennetra.combowarehouse.entities.DailyExpirationCheckStructure;
import be.rennetra.combowarehouse.entities.InventoryRunStructure;
import be.rennetra.combowarehouse.entities.LocationEntity;
import be.rennetra.combowarehouse.entities.LocationWithProductStock;
import be.rennetra.combowarehouse.entities.ProductEntity;
import be.rennetra.combowarehouse.entities.StatusEntity;
import be.rennetra.combowarehouse.entities.TransportPlanning;
import be.rennetra.combowarehouse.entities.TransportRoute;
import be.rennetra.combowarehouse.entities.UserEntity;
import be.rennetra.combowarehouse.model.AndroidOrderParamter;
import be.rennetra.combowarehouse.model.DeliveryHeader;
import be.rennetra.combowarehouse.model.LoginAttemptRequestModel;
import be.rennetra.combowarehouse.model.LoginAttemptResponseModel;
import be.rennetra.combowarehouse.model.PickingOrderHeader;
import be.rennetra.combowarehouse.model.PickingOrderItem;
import be.rennetra.combowarehouse.model.ProductionOrderBatch;
import be.rennetra.combowarehouse.model.ProductionOrderHeader;
import be.rennetra.combowarehouse.model.ShippingHeader;
import be.rennetra.combowarehouse.model.ShippingItem;
import be.rennetra.combowarehouse.model.WarehouseRequestResponse;
import be.rennetra.combowarehouse.remote.ApiUtils;
import be.rennetra.combowarehouse.remote.ServiceRequest;
import be.rennetra.combowarehouse.utilities.serverdetails.BuildDetails;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.text.ParseException;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Class to handle all the server outgoing requests
 */
public class ServerRequestUtil {

    /**
     * Log tag built from the class name. checkForUpdate and checkForManualInput take their own TAG
     * parameter, which hides this field inside those two methods.
     */
    private static final String TAG = ServerRequestUtil.class.getSimpleName();

    /**
     * Compares the server's build version with the app's own versionValue string resource and can
     * only warn, because no callback is taken and no caller is told the outcome. It differs from
     * getAppVersion in two ways: it has no callback, and an error status shows the comboURLCheck
     * alert instead of incorrectUsrPwd.
     */
    public static void checkAppVersion(ServiceRequest service, AppCompatActivity mContext) {
        Call<BuildDetails> call = service.version();
        call.enqueue(new CallbackWithRetry<BuildDetails>()  {
            @Override
            public void onResponse(Call call, Response response) {
                if(response.isSuccessful()) {
                    BuildDetails detail = (BuildDetails) response.body();
                    String version = mContext.getString(R.string.versionValue);
                    // An empty body ends the check quietly, with no dialog and nothing logged.
                    if (detail == null) {
                        return;
                    }
                    try {
                        // Both strings pass through Utils.getVersionDetails and are then parsed as
                        // doubles, so the comparison is numeric on what that helper returns. If
                        // the server value parses to 2.5 and the app value to 2.6, then 2.5 < 2.6
                        // and the conflict alert shows. Equal values, or a higher server value,
                        // show nothing.
                        double currentVersion = Double.parseDouble(Utils.getVersionDetails(version));
                        double latestVersion = Double.parseDouble(Utils.getVersionDetails(detail.getVersion()));
                        if(latestVersion < currentVersion) {
                            // The versionConflict format gets the server version first and the app
                            // version second.
                            String message = mContext.getString(R.string.versionConflict, detail.getVersion(), version);
                            ComboDialog.renderAlertDialog(mContext,R.string.error, message);
                        }
                    } catch (ParseException e) {
                        // A ParseException from the helper is only printed, so the user sees no
                        // dialog in that case.
                        e.printStackTrace();
                    }
                } else {
                    // An HTTP error status means no build details came back. The alert shows the
                    // comboURLCheck text under the error title.
                    ComboDialog.renderAlertDialog(mContext,R.string.error, R.string.comboURLCheck);
                }
            }
            @Override
            public void onFailure(Call<BuildDetails> call, Throwable t) {
                // Only the base class's failure handling runs here. No alert is shown and no
                // caller is notified.
                super.onFailure(call, t);
            }
        });
    }

    /**
     * Uses the same comparison as checkAppVersion, but as a gate in a flow. onSuccess(VERSION)
     * fires only when the body is missing or the server version is not lower than the app's. When
     * it is lower, an alert is shown and the callback is never called, so the caller's flow stops
     * at that dialog.
     */
    public static void getAppVersion(ServiceRequest service, ServerRequestCallback callBack, AppCompatActivity mContext, String userName) {
        Call<BuildDetails> call = service.version();
        call.enqueue(new CallbackWithRetry<BuildDetails>()  {
            @Override
            public void onResponse(Call call, Response response) {
                if(response.isSuccessful()) {
                    BuildDetails detail = (BuildDetails) response.body();
                    String version = mContext.getString(R.string.versionValue);
                    if (detail == null) {
                        // A missing body counts as passing the check, so the flow goes on instead
                        // of blocking on an empty reply.
                        callBack.onSuccess(ServerRequestReponse.VERSION, response);
                        return;
                    }
                    try {
                        double currentVersion = Double.parseDouble(Utils.getVersionDetails(version));
                        double latestVersion = Double.parseDouble(Utils.getVersionDetails(detail.getVersion()));
                        if(latestVersion < currentVersion) {
                            // The versionCompareError format gets three arguments in this order:
                            // the server version, the value UserFactory.getUserComboUrl returns
                            // for userName, and the app version.
                            String message = mContext.getString(R.string.versionCompareError, detail.getVersion(), UserFactory.getUserComboUrl(mContext, userName), version);
                            ComboDialog.renderAlertDialog(mContext,R.string.error, message);
                        } else {
                            // Only this branch and the empty-body branch let the caller continue,
                            // and both use the VERSION tag with the raw response.
                            callBack.onSuccess(ServerRequestReponse.VERSION, response);
                        }
                    } catch (ParseException e) {
                        // On a ParseException the stack trace is printed and neither onSuccess nor
                        // onFailure runs, so the caller gets no answer for this request.
                        e.printStackTrace();
                    }
                } else {
                    // An error status shows the incorrectUsrPwd alert and does not notify the
                    // callback, so the caller's flow waits on the user dismissing the dialog.
                    ComboDialog.renderAlertDialog(mContext,R.string.error, R.string.incorrectUsrPwd);
                }
            }
            @Override
            public void onFailure(Call<BuildDetails> call, Throwable t) {
                super.onFailure(call, t);
                // A transport failure is the only path in this method that reaches onFailure. It
                // passes resource 0 and the exception message.
                callBack.onFailure(0, t.getMessage());
            }
        });
    }

    /**
     * Fetches the current identity as a string map. LinkedHashMap keeps entries in insertion
     * order, which is the order the keys are read from the reply. Success is tagged WHOAMI, and an
     * error status reports userFetchError with no message.
     */
    public static void getWhoAmI(ServiceRequest servicerequest, ServerRequestCallback callBack) {
        Call<LinkedHashMap<String, String>> call = servicerequest.whoami();
        call.enqueue(new CallbackWithRetry<LinkedHashMap<String, String>>() {
            @Override
            public void onResponse(Call call, Response response) {
                if(response.isSuccessful()) {
                    callBack.onSuccess(ServerRequestReponse.WHOAMI, response);
                } else {
                    callBack.onFailure(R.string.userFetchError, null);
                }
            }

            @Override
            public void onFailure(Call<LinkedHashMap<String, String>> call, Throwable t) {
                super.onFailure(call, t);
                callBack.onFailure(0, t.getMessage());
            }
        });
    }

    /**
     * Serves both as a login and as a ping. With a callback it reports LOGIN or incorrectUsrPwd.
     * With a null callback it only logs success or failure under the PING tag.
     */
    public static void doLogin(ServiceRequest serviceRequest, ServerRequestCallback callBack) {
        Call<String> call = serviceRequest.login();
        call.enqueue(new CallbackWithRetry<String>() {
            @Override
            public void onResponse(Call call, Response response) {
                // The null test must come before any callback use because ping mode passes no
                // callback; calling onSuccess or onFailure on null would throw inside the response
                // thread.
                if(callBack!=null) {
                    if (response.isSuccessful()) {
                        callBack.onSuccess(ServerRequestReponse.LOGIN, response);
                    } else {
                        callBack.onFailure(R.string.incorrectUsrPwd, null);
                    }
                } else {
                    if (response.isSuccessful()) {
                        Log.v("PING", "Ping Success");
                    } else {
                        Log.v("PING", "Ping Failure");
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                super.onFailure(call, t);
                // In ping mode a transport failure is left to the base class handler alone, with
                // nothing logged here.
                if (callBack!=null) {
                    callBack.onFailure(0, t.getMessage());
                }
            }
        });
    }

    /**
     * Check if the user is locked on server side by user login attempts.
     * @param serviceRequest
     * @param callBack
     * @param userName
     * @param tenant
     */
    public static void checkIfUserLocked(ServiceRequest serviceRequest, ServerRequestCallback callBack, String userName, String tenant) {
        // The device's default time zone ID is read at each call and sent in the request model
        // with tenant and user name. Changing the device zone changes what the next check sends.
        String timeZone = TimeZone.getDefault().getID();
        LoginAttemptRequestModel loginAttemptRequestModel = new LoginAttemptRequestModel(tenant, userName, timeZone);
        Call<LoginAttemptResponseModel> call = serviceRequest.loginAttempts(loginAttemptRequestModel);
        call.enqueue(new CallbackWithRetry<LoginAttemptResponseModel>() {
            @Override
            public void onResponse(Call call, Response response) {
                if(response.isSuccessful()) {
                    // Success is tagged LOGINATTEMPT. Whether the user is locked is read by the
                    // receiver from the LoginAttemptResponseModel body, not decided here. An error
                    // status reuses incorrectUsrPwd.
                    callBack.onSuccess(ServerRequestReponse.LOGINATTEMPT, response);
                } else {
                    callBack.onFailure(R.string.incorrectUsrPwd, null);
                }
            }

            @Override
            public void onFailure(Call<LoginAttemptResponseModel> call, Throwable t) {
                super.onFailure(call, t);
                callBack.onFailure(0, t.getMessage());
            }
        });
    }

    /**
     * The tag comes from the caller, so the same fetch can serve several flows and the receiver
     * still knows which one asked. userName is lowercased with the default locale before it goes
     * into the request, so "JDoe" and "jdoe" send the same value. A null userName throws before
     * anything is sent.
     */
    public static void getUserDetailsEntity(ServiceRequest servicerequest, ServerRequestCallback callBack, String userName, ServerRequestReponse calledFrom) {
        Call<UserEntity> call = servicerequest.getUserDetails(userName.toLowerCase());
        call.enqueue(new CallbackWithRetry<UserEntity>() {
            @Override
            public void onResponse(Call call, Response response) {
                if(response.isSuccessful()) {
                    callBack.onSuccess(calledFrom, response);
                } else {
                    callBack.onFailure(R.string.userFetchError, null);
                }
            }

            @Override
            public void onFailure(Call<UserEntity> call, Throwable t) {
                super.onFailure(call, t);
                callBack.onFailure(0, t.getMessage());
            }
        });
    }

    /**
     * An error status here never reaches the callback: the shared quantity scale is set back to 0
     * and the caller hears nothing. A transport failure both resets the scale and calls
     * onFailure(0, message). Storing a fetched scale is left to the QUANTITY_SCALE receiver.
     */
    public static void getQuantityScale(ServiceRequest servicerequest, ServerRequestCallback callBack) {
        Call<Integer> call = servicerequest.getQuantityScale();
        call.enqueue(new CallbackWithRetry<Integer>() {
            @Override
            public void onResponse(Call call, Response response) {
                if(response.isSuccessful()) {
                    callBack.onSuccess(ServerRequestReponse.QUANTITY_SCALE, response);
                } else {
                    Utils.setQuantityScale(0); // reset in case of issue
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                super.onFailure(call, t);
                Utils.setQuantityScale(0); // reset in case of issue
                callBack.onFailure(0, t.getMessage());
            }
        });
    }

    /**
     * Success is tagged USERIDS and carries a list of id strings. An error status reports
     * userFetchError.
     */
    public static void getAllUserIds(ServiceRequest servicerequest, ServerRequestCallback callBack) {
        Call<List<String>> call = servicerequest.getAllUserIds();
        call.enqueue(new CallbackWithRetry<List<String>>() {
            @Override
            public void onResponse(Call call, Response response) {
                if(response.isSuccessful()) {
                    callBack.onSuccess(ServerRequestReponse.USERIDS, response);
                } else {
                    callBack.onFailure(R.string.userFetchError, null);
                }
            }

            @Override
            public void onFailure(Call<List<String>> call, Throwable t) {
                super.onFailure(call, t);
                callBack.onFailure(0, t.getMessage());
            }
        });
    }

    /**
     * Asks the server for a LocalDateTime tied to the user's location workflow and tags it
     * LOCATION_WORKFLOW. updateLocationWorkflowWithNewBarcodes takes a LocalDateTime back as
     * lastSyncDate. An error status reports locationWorfklowFetchError.
     */
    public static void checkForLocationWorkflowForUser(ServiceRequest serviceRequest, ServerRequestCallback callBack) {
        Call<LocalDateTime> call = serviceRequest.getLocationWorkflowForUser();
        call.enqueue(new CallbackWithRetry<LocalDateTime>() {
            @Override
            public void onResponse(Call call, Response response) {
                if(response.isSuccessful()) {
                    callBack.onSuccess(ServerRequestReponse.LOCATION_WORKFLOW, response);
                } else {
                    callBack.onFailure(R.string.locationWorfklowFetchError, null);
                }
            }

            @Override
            public void onFailure(Call<LocalDateTime> call, Throwable t) {
                super.onFailure(call, t);
                callBack.onFailure(0, t.getMessage());
            }
        });
    }

    /**
     * lastSyncDate is sent as LocalDateTime.toString(), the ISO-8601 text form, and must not be
     * null, or the call throws before any request. The barcodes list goes in the same request. The
     * Integer reply is tagged LOCATION_WORKFLOW_UPDATE.
     */
    public static void updateLocationWorkflowWithNewBarcodes(ServiceRequest serviceRequest, ServerRequestCallback callBack, LocalDateTime lastSyncDate, List<String> barcodes) {
        Call<Integer> call = serviceRequest.addLocationBarcodes(lastSyncDate.toString(), barcodes);
        call.enqueue(new CallbackWithRetry<Integer>() {
            @Override
            public void onResponse(Call call, Response response) {
                if(response.isSuccessful()) {
                    callBack.onSuccess(ServerRequestReponse.LOCATION_WORKFLOW_UPDATE, response);
                } else {
                    callBack.onFailure(R.string.locationWorfklowFetchError, null);
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                super.onFailure(call, t);
                callBack.onFailure(0, t.getMessage());
            }
        });
    }

    /**
     * Sends an AndroidTaskEntity to create a task. The String reply is tagged TASKCREATED, not
     * CREATETASK, so a receiver must switch on TASKCREATED to see it. An error status reports
     * taskCreationError.
     */
    public static void createTask(ServiceRequest servicerequest, ServerRequestCallback callBack, AndroidTaskEntity entity) {
        Call<String> call = servicerequest.createTaskFromAndroid(entity);
        call.enqueue(new CallbackWithRetry<String>() {
            @Override
            public void onResponse(Call call, Response response) {
                if(response.isSuccessful()) {
                    callBack.onSuccess(ServerRequestReponse.TASKCREATED, response);
                } else {
                    callBack.onFailure(R.string.taskCreationError, null);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                super.onFailure(call, t);
                callBack.onFailure(0, t.getMessage());
            }
        });
    }

    /**
     * The image comes back as a raw OkHttp ResponseBody, tagged USERIMAGE. The receiver reads the
     * bytes, and OkHttp requires every ResponseBody to be consumed or closed.
     */
    public static void fetchUserImage(ServiceRequest servicerequest, ServerRequestCallback callBack, String userId) {
        Call<ResponseBody> call = servicerequest.getUserProfileImage(userId);
        call.enqueue(new CallbackWithRetry<ResponseBody>() {
            @Override
            public void onResponse(Call call, Response response) {
                if(response.isSuccessful()) {
                    callBack.onSuccess(ServerRequestReponse.USERIMAGE, response);
                } else {
                    callBack.onFailure(R.string.userFetchError, null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                super.onFailure(call, t);
                callBack.onFailure(0, t.getMessage());
            }
        });
    }

    /**
     * Returns a Boolean tagged AUTOBLOCKED. blockShippingOrderAsNotAllSalesItemsAvailable uses the
     * same tag but its body is a String, so a receiver handling both must check the body type, not
     * just the tag.
     */
    public static void isBlockPickingOrderAsStockUnavailable(ServiceRequest servicerequest, ServerRequestCallback callBack, String orderId) {
        Call<Boolean> call = servicerequest.isBlockPickingOrderAsStockUnavailable(orderId);
        call.enqueue(new CallbackWithRetry<Boolean>() {
            @Override
            public void onResponse(Call call, Response response) {
                if(response.isSuccessful()) {
                    callBack.onSuccess(ServerRequestReponse.AUTOBLOCKED, response);
                } else {
                    callBack.onFailure(R.string.error_blocking_order, null);
                }
            }

            @Override
            public void onFailure(Call<Boolean> call, Throwable t) {
                super.onFailure(call, t);
                callBack.onFailure(0, t.getMessage());
            }
        });
    }

    /**
     * Shares the AUTOBLOCKED tag and the error_blocking_order message with the picking check
     * above. Here the reply body is a String.
     */
    public static void blockShippingOrderAsNotAllSalesItemsAvailable(ServiceRequest servicerequest, ServerRequestCallback callBack, String shippingOrderId) {
        Call<String> call = servicerequest.blockShipmentAsNotAllSalesItemsAvailable(shippingOrderId);
        call.enqueue(new CallbackWithRetry<String>() {
            @Override
            public void onResponse(Call call, Response response) {
                if(response.isSuccessful()) {
                    callBack.onSuccess(ServerRequestReponse.AUTOBLOCKED, response);
                } else {
                    callBack.onFailure(R.string.error_blocking_order, null);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                super.onFailure(call, t);
                callBack.onFailure(0, t.getMessage());
            }
        });
    }

    /**
     * Both status fetches report under STATUS with a StatusEntity body. A receiver that issues
     * both cannot tell the replies apart by tag alone.
     */
    public static void fetchShipmentCompletedStatus(ServiceRequest servicerequest, ServerRequestCallback callBack) {
        Call<StatusEntity> call = servicerequest.fetchShipmentCompletedStatus();
        call.enqueue(new CallbackWithRetry<StatusEntity>() {
            @Override
            public void onResponse(Call call, Response response) {
                if(response.isSuccessful()) {
                    callBack.onSuccess(ServerRequestReponse.STATUS, response);
                } else {
                    callBack.onFailure(R.string.statusFetchError, null);
                }
            }

            @Override
            public void onFailure(Call<StatusEntity> call, Throwable t) {
                super.onFailure(call, t);
                callBack.onFailure(0, t.getMessage());
            }
        });
    }

    /**
     * The cast means callBack must be a ComboActivity, or a ClassCastException is thrown before
     * any request. The progress dialog opens here, and no code in this class dismisses it, so the
     * receiver has to.
     */
    public static void fetchProductionFinishStatus(ServiceRequest servicerequest, ServerRequestCallback callBack) {
        ((ComboActivity)callBack).showProgressDialog();
        Call<StatusEntity> call = servicerequest.fetchProductionFinishStatus();
        call.enqueue(new CallbackWithRetry<StatusEntity>() {
            @Override
            public void onResponse(Call call, Response response) {
                if(response.isSuccessful()) {
                    callBack.onSuccess(ServerRequestReponse.STATUS, response);
                } else {
                    callBack.onFailure(R.string.statusFetchError, null);
                }
            }

            @Override
            public void onFailure(Call<StatusEntity> call, Throwable t) {
                super.onFailure(call, t);
                callBack.onFailure(0, t.getMessage());
            }
        });
    }

    /**
     * The String reply is tagged INVENTORYRUNAVAILABILITY and is read by the receiver. An error
     * status reports stockDataFetchError, the message most inventory lookups here share.
     */
    public static void checkInventoryRunAvailability(ServiceRequest servicerequest, ServerRequestCallback callBack) {
        Call<String> call = servicerequest.getAvailableInventoryRun();
        call.enqueue(new CallbackWithRetry<String>() {
            @Override
            public void onResponse(Call call, Response response) {
                if(response.isSuccessful()) {
                    callBack.onSuccess(ServerRequestReponse.INVENTORYRUNAVAILABILITY, response);
                } else {
                    callBack.onFailure(R.string.stockDataFetchError, null);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                super.onFailure(call, t);
                callBack.onFailure(0, t.getMessage());
            }
        });
    }

    /**
     * Daily-expiration counterpart of checkInventoryRunAvailability. Its error status reports
     * stockDataFetchError, while the other daily-expiration methods use
     * dailyExpirationDataFetchError.
     */
    public static void checkDailyExpirationCheckAvailability(ServiceRequest servicerequest, ServerRequestCallback callBack) {
        Call<String> call = servicerequest.getAvailableDailyExpirationCheck();
        call.enqueue(new CallbackWithRetry<String>() {
            @Override
            public void onResponse(Call call, Response response) {
                if(response.isSuccessful()) {
                    callBack.onSuccess(ServerRequestReponse.DAILYEXPIRATIONCHECKAVAILABILITY, response);
                } else {
                    callBack.onFailure(R.string.stockDataFetchError, null);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                super.onFailure(call, t);
                callBack.onFailure(0, t.getMessage());
            }
        });
    }

    /**
     * inventoryRunId goes out as given, with no URL encoding. The current step comes back as a
     * String tagged INVENTORYRUNSTEP.
     */
    public static void getInventoryRunStep(ServiceRequest servicerequest, ServerRequestCallback callBack, String inventoryRunId){
        Call<String> call = servicerequest.getCurrentStepInInventoryRun(inventoryRunId);
        call.enqueue(new CallbackWithRetry<String>() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    callBack.onSuccess(ServerRequestReponse.INVENTORYRUNSTEP, response);
                } else {
                    callBack.onFailure(R.string.stockDataFetchError, null);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                super.onFailure(call, t);
                callBack.onFailure(0, t.getMessage());
            }
        });
    }

    /**
     * checkId goes out unencoded. The step is tagged DAILYEXPIRATIONCHECKSTEP, and an error status
     * reports dailyExpirationDataFetchError.
     */
    public static void getDailyExpirationCheckStep(ServiceRequest servicerequest, ServerRequestCallback callBack, String checkId){
        Call<String> call = servicerequest.getCurrentStepInDailyExpirationCheck(checkId);
        call.enqueue(new CallbackWithRetry<String>() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    callBack.onSuccess(ServerRequestReponse.DAILYEXPIRATIONCHECKSTEP, response);
                } else {
                    callBack.onFailure(R.string.dailyExpirationDataFetchError, null);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                super.onFailure(call, t);
                callBack.onFailure(0, t.getMessage());
            }
        });
    }

    /**
     * The inventory date is sent as given, with no URL encoding, unlike the by-user lookups below.
     */
    public static void fetchRecountableInventoryRuns(ServiceRequest servicerequest, ServerRequestCallback callBack, String inventoryDate){
        // The list of InventoryRunStructure is tagged RECOUNTABLEINVENTORY. An error status
        // reports stockDataFetchError.
        Call<List<InventoryRunStructure>> call = servicerequest.getAllRecountableInventoryRuns(inventoryDate);
        call.enqueue(new CallbackWithRetry<List<InventoryRunStructure>>() {
            @Override
            public void onResponse(Call<List<InventoryRunStructure>> call, Response<List<InventoryRunStructure>> response) {
                if (response.isSuccessful()) {
                    callBack.onSuccess(ServerRequestReponse.RECOUNTABLEINVENTORY, response);
                } else {
                    callBack.onFailure(R.string.stockDataFetchError, null);
                }
            }

            @Override
            public void onFailure(Call<List<InventoryRunStructure>> call, Throwable t) {
                super.onFailure(call, t);
                callBack.onFailure(0, t.getMessage());
            }
        });
    }

    /**
     * Takes no user id at all: only the date and the bin location are sent, even though the
     * success tag mentions a user.
     */
    public static void fetchInventoryRunsByLocationAndUser(ServiceRequest servicerequest, ServerRequestCallback callBack, String inventoryDate, String binLocation) {
        Call<List<InventoryRunStructure>> call = null;
        try {
            // Every Java platform is required to support UTF-8, so the catch below does not run in
            // practice. The encoder turns a space into '+' and '@' into "%40", so "j doe@x" is
            // sent as "j+doe%40x". inventoryDate goes out unencoded.
            call = servicerequest.getAllInventoryRunsByLocationAndUser(inventoryDate, URLEncoder.encode(binLocation, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, this path shows an alert through the callback cast to
            // ComboActivity instead of calling onFailure, so callBack must be an activity.
            ComboDialog.renderAlertDialog((ComboActivity)callBack, R.string.locationInventory, R.string.stockDataFetchError);
        }
        call.enqueue(new CallbackWithRetry<List<InventoryRunStructure>>() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    // Success carries a list of InventoryRunStructure tagged
                    // INVENTORYRUNSBYLOCATIONANDUSER.
                    callBack.onSuccess(ServerRequestReponse.INVENTORYRUNSBYLOCATIONANDUSER, response);
                } else {
                    callBack.onFailure(R.string.stockDataFetchError, null);
                }
            }

            @Override
            public void onFailure(Call<List<InventoryRunStructure>> call, Throwable t) {
                super.onFailure(call, t);
                callBack.onFailure(0, t.getMessage());
            }
        });
    }

    /**
     * The bin location is URL-encoded and the check date is not. Success is tagged
     * DAILYEXPIRATIONCHECKSBYLOCATIONANDUSER.
     */
    public static void fetchDailyExpirationCheckByLocationAndUser(ServiceRequest servicerequest, ServerRequestCallback callBack, String dailyExpirationCheckDate, String binLocation) {
        Call<List<DailyExpirationCheckStructure>> call = null;
        try {
            call = servicerequest.getAllDailyExpirationChecksByLocationAndUser(dailyExpirationCheckDate, URLEncoder.encode(binLocation, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, the alert uses the daily-expiration title and message, and the
            // cast needs callBack to be a ComboActivity.
            ComboDialog.renderAlertDialog((ComboActivity)callBack, R.string.locationDailyExpirationCheck, R.string.dailyExpirationDataFetchError);
        }
        call.enqueue(new CallbackWithRetry<List<DailyExpirationCheckStructure>>() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    callBack.onSuccess(ServerRequestReponse.DAILYEXPIRATIONCHECKSBYLOCATIONANDUSER, response);
                } else {
                    // An error status reports dailyExpirationDataFetchError, the same message the
                    // encoding alert uses.
                    callBack.onFailure(R.string.dailyExpirationDataFetchError, null);
                }
            }

            @Override
            public void onFailure(Call<List<DailyExpirationCheckStructure>> call, Throwable t) {
                super.onFailure(call, t);
                callBack.onFailure(0, t.getMessage());
            }
        });
    }

    /**
     * Only binLocation is URL-encoded; inventoryDate is sent as given. Success is tagged
     * INVENTORYATLOCATION.
     */
    public static void fetchInventoryRunScanUserAvailability(ServiceRequest servicerequest, ServerRequestCallback callBack, String inventoryDate, String binLocation) {
        Call<String> call = null;
        try {
            call = servicerequest.checkInventoryRunScanUserAvailability(inventoryDate, URLEncoder.encode(binLocation, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Encoding failure shows the same locationInventory alert as
            // fetchInventoryRunsByLocationAndUser.
            ComboDialog.renderAlertDialog((ComboActivity)callBack, R.string.locationInventory, R.string.stockDataFetchError);
        }
        call.enqueue(new CallbackWithRetry<String>() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    callBack.onSuccess(ServerRequestReponse.INVENTORYATLOCATION, response);
                } else {
                    callBack.onFailure(R.string.stockDataFetchError, null);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                super.onFailure(call, t);
                callBack.onFailure(0, t.getMessage());
            }
        });
    }

    /**
     * Daily-expiration counterpart of fetchInventoryRunScanUserAvailability: the bin location is
     * URL-encoded, the date goes as given, and the String reply is tagged
     * DAILYEXPIRATIONCHECKATLOCATION.
     */
    public static void fetchDailyExpirationCheckScanUserAvailability(ServiceRequest servicerequest, ServerRequestCallback callBack, String dailyExpirationCheckDate, String binLocation) {
        Call<String> call = null;
        try {
            call = servicerequest.checkDailyExpirationCheckScanUserAvailability(dailyExpirationCheckDate, URLEncoder.encode(binLocation, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            ComboDialog.renderAlertDialog((ComboActivity)callBack, R.string.locationDailyExpirationCheck, R.string.dailyExpirationDataFetchError);
        }
        call.enqueue(new CallbackWithRetry<String>() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    callBack.onSuccess(ServerRequestReponse.DAILYEXPIRATIONCHECKATLOCATION, response);
                } else {
                    callBack.onFailure(R.string.dailyExpirationDataFetchError, null);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                super.onFailure(call, t);
                callBack.onFailure(0, t.getMessage());
            }
        });
    }

    /**
     * The scanned barcode is URL-encoded before lookup, so '/' becomes "%2F" and a space becomes
     * '+'. fetchLocationFromBarcodeOrBinLocation calls the same barcode endpoint without encoding.
     * An error status reports locNotAvailable, so a missing location and any other server error
     * look alike to the receiver.
     */
    public static void isLocationValid(ServiceRequest servicerequest, ServerRequestCallback callBack, String binBarcode) {
        Call<LocationEntity> call = null;
        try {
            call = servicerequest.getLocationFromBarcodeForAndroid(URLEncoder.encode(binBarcode, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            ComboDialog.renderAlertDialog((ComboActivity)callBack, R.string.locationScan, R.string.locationFetchError);
        }
        call.enqueue(new CallbackWithRetry<LocationEntity>() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    // Success carries a LocationEntity tagged ISLOCATIONVALID.
                    callBack.onSuccess(ServerRequestReponse.ISLOCATIONVALID, response);
                } else {
                    callBack.onFailure(R.string.locNotAvailable, null);
                }
            }

            @Override
            public void onFailure(Call<LocationEntity> call, Throwable t) {
                super.onFailure(call, t);
                callBack.onFailure(0, t.getMessage());
            }
        });
    }

    /**
     * The body is a HashMap, so the order of the scan users is not defined. The inventory date is
     * sent as given; only the bin location is URL-encoded.
     */
    public static void getCurrentInventoryRunScanUsers(ServiceRequest servicerequest, ServerRequestCallback callBack, String inventoryDate, String binLocation) {
        Call<HashMap<String, String>> call = null;
        try {
            call = servicerequest.getCurrentInventoryRunScanUsers(inventoryDate , URLEncoder.encode(binLocation, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // On encoding failure the alert uses userCheck and stockNoUserCode. The same message
            // is sent for an error status below.
            ComboDialog.renderAlertDialog((ComboActivity)callBack, R.string.userCheck, R.string.stockNoUserCode);
        }
        call.enqueue(new CallbackWithRetry<HashMap<String, String>>() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    callBack.onSuccess(ServerRequestReponse.INVENTORYRUNSCANUSERS, response);
                } else {
                    callBack.onFailure(R.string.stockNoUserCode, null);
                }
            }

            @Override
            public void onFailure(Call<HashMap<String, String>> call, Throwable t) {
                super.onFailure(call, t);
                callBack.onFailure(0, t.getMessage());
            }
        });
    }

    /**
     * Opens the progress dialog first, so callBack must be a ComboActivity. All product numbers
     * come back as strings tagged PRODUCTSBYNUMBERS. Transport failures are also logged, and
     * String.valueOf turns a null message into the text "null" so the log call never gets null.
     */
    public static void getAllProductsByNumbers(ServiceRequest servicerequest, ServerRequestCallback callBack) {
        ((ComboActivity)callBack).showProgressDialog();
        Call<List<String>> call = servicerequest.getAllProductNumbers();
        call.enqueue(new CallbackWithRetry<List<String>>() {
            @Override
            public void onResponse(Call<List<String>> call, Response<List<String>> response) {
                if (response.isSuccessful()) {
                    callBack.onSuccess(ServerRequestReponse.PRODUCTSBYNUMBERS, response);
                } else {
                    callBack.onFailure(R.string.productFetchError, null);
                }
            }

            @Override
            public void onFailure(Call<List<String>> call, Throwable t) {
                super.onFailure(call, t);
                callBack.onFailure(0, t.getMessage());
                Log.e(TAG, String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * A null binBarcode selects the lookup by bin location. A non-null barcode goes to the barcode
     * endpoint and binLocation is ignored. For example, (null, location) queries by location and
     * (code, location) queries by code. Neither value is URL-encoded here, and both routes end
     * under LOCATIONFROMSCANORBINLOCATION.
     */
    public static void fetchLocationFromBarcodeOrBinLocation(ServiceRequest servicerequest, ServerRequestCallback callBack, String binBarcode, String binLocation) {
        Call<LocationEntity> call = binBarcode == null? servicerequest.getLocationFromBinLocation(binLocation): servicerequest.getLocationFromBarcodeForAndroid(binBarcode);
        call.enqueue(new CallbackWithRetry<LocationEntity>() {
            @Override
            public void onResponse(Call<LocationEntity> call, Response<LocationEntity> response) {
                if (response.isSuccessful()) {
                    callBack.onSuccess(ServerRequestReponse.LOCATIONFROMSCANORBINLOCATION, response);
                } else {
                    callBack.onFailure(R.string.stockDataFetchError, null);
                }
            }

            @Override
            public void onFailure(Call<LocationEntity> call, Throwable t) {
                super.onFailure(call, t);
                callBack.onFailure(0, t.getMessage());
                Log.e(TAG, String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * The barcode is sent unencoded. The WarehouseRequestResponse is tagged NEW_LOCATION_BARCODE,
     * and an error status reports dataFetchError.
     */
    public static void validateScannedBarcode(ServiceRequest servicerequest, ServerRequestCallback callBack, String barcode) {
        Call<WarehouseRequestResponse> call = servicerequest.validateScannedBarcode(barcode);
        call.enqueue(new CallbackWithRetry<WarehouseRequestResponse>() {
            @Override
            public void onResponse(Call<WarehouseRequestResponse> call, Response<WarehouseRequestResponse> response) {
                if (response.isSuccessful()) {
                    callBack.onSuccess(ServerRequestReponse.NEW_LOCATION_BARCODE, response);
                } else {
                    callBack.onFailure(R.string.dataFetchError, null);
                }
            }

            @Override
            public void onFailure(Call<WarehouseRequestResponse> call, Throwable t) {
                super.onFailure(call, t);
                callBack.onFailure(0, t.getMessage());
                Log.e(TAG, String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Order headers come back grouped under string keys in a HashMap, so the key order is not
     * defined. Success is tagged ORDERLIST, and an error status reports dataFetchError.
     */
    public static void getSalesLinkedOrders(ServiceRequest servicerequest, ServerRequestCallback callBack, String orderBarcode) {
        Call<HashMap<String, List<OrderHeader>>> call = servicerequest.getSalesLinkedOrders(orderBarcode);
        call.enqueue(new CallbackWithRetry<HashMap<String, List<OrderHeader>>>() {
            @Override
            public void onResponse(Call<HashMap<String, List<OrderHeader>>> call, Response<HashMap<String, List<OrderHeader>>> response) {
                if (response.isSuccessful()) {
                    callBack.onSuccess(ServerRequestReponse.ORDERLIST, response);
                } else {
                    callBack.onFailure(R.string.dataFetchError, null);
                }
            }

            @Override
            public void onFailure(Call<HashMap<String, List<OrderHeader>>> call, Throwable t) {
                super.onFailure(call, t);
                callBack.onFailure(0, t.getMessage());
            }
        });
    }

    /**
     * Sends all the shipping ids and the chosen printer in one request. The Integer reply is
     * tagged PRINTINGCOMPLETE, shared with printDeliverySSCC, and an error status reports
     * printerDataFetchError.
     */
    public static void printShipmentSSCC(ServiceRequest servicerequest, ServerRequestCallback callBack, List<String> shippingIds, String selectedPrinter) {
        Call<Integer> call = servicerequest.printShipmentSSCC(shippingIds, selectedPrinter);
        call.enqueue(new CallbackWithRetry<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if (response.isSuccessful()) {
                    callBack.onSuccess(ServerRequestReponse.PRINTINGCOMPLETE, response);
                } else {
                    callBack.onFailure(R.string.printerDataFetchError, null);
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                super.onFailure(call, t);
                callBack.onFailure(0, t.getMessage());
            }
        });
    }

    /**
     * Prints for one delivery order. It shares the PRINTINGCOMPLETE tag and the
     * printerDataFetchError message with printShipmentSSCC.
     */
    public static void printDeliverySSCC(ServiceRequest servicerequest, ServerRequestCallback callBack, String deliveryOrderId, String selectedPrinter) {
        Call<Integer> call = servicerequest.printDeliverySSCC(deliveryOrderId, selectedPrinter);
        call.enqueue(new CallbackWithRetry<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if (response.isSuccessful()) {
                    callBack.onSuccess(ServerRequestReponse.PRINTINGCOMPLETE, response);
                } else {
                    callBack.onFailure(R.string.printerDataFetchError, null);
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                super.onFailure(call, t);
                callBack.onFailure(0, t.getMessage());
            }
        });
    }

    /**
     * Marks the delivery complete on the server. The String reply is tagged DELIVERY_COMPLETE, and
     * an error status reports errorUpdatingOrder.
     */
    public static void completeDelivery(ServiceRequest servicerequest, ServerRequestCallback callBack, String deliveryOrderId) {
        Call<String> call = servicerequest.completeDelivery(deliveryOrderId);
        call.enqueue(new CallbackWithRetry<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    callBack.onSuccess(ServerRequestReponse.DELIVERY_COMPLETE, response);
                } else {
                    callBack.onFailure(R.string.errorUpdatingOrder, null);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                super.onFailure(call, t);
                callBack.onFailure(0, t.getMessage());
            }
        });
    }

    /**
     * Printer names come back as a list of strings tagged PRINTERLIST. These are the same type
     * printShipmentSSCC and printDeliverySSCC take as selectedPrinter.
     */
    public static void getPrinterList(ServiceRequest servicerequest, ServerRequestCallback callBack, ComboActivity mContext) {
        UserFactory.getUserId(mContext);
        Call<List<String>> call = servicerequest.findPrinterList();
        call.enqueue(new CallbackWithRetry<List<String>>() {
            @Override
            public void onResponse(Call<List<String>> call, Response<List<String>> response) {
                if (response.isSuccessful()) {
                    callBack.onSuccess(ServerRequestReponse.PRINTERLIST, response);
                } else {
                    callBack.onFailure(R.string.printerDataFetchError, null);
                }
            }

            @Override
            public void onFailure(Call<List<String>> call, Throwable t) {
                super.onFailure(call, t);
                callBack.onFailure(0, t.getMessage());
            }
        });
    }

    public static void getPickingOrdersList(ServiceRequest servicerequest, ServerRequestCallback callBack, AppCompatActivity mContext) {
        // The filter comes from AndroidOrderParamter.factory(), not from the arguments, and the
        // shipping, delivery, production order and batch list fetches build theirs the same way.
        Call<List<PickingOrderHeader>> call = servicerequest.findPickingTasksForMe(AndroidOrderParamter.factory());
        call.enqueue(new CallbackWithRetry<List<PickingOrderHeader>>() {
            @Override
            public void onResponse(Call<List<PickingOrderHeader>> call, Response<List<PickingOrderHeader>> response) {
                if (response.isSuccessful()) {
                    callBack.onSuccess(ServerRequestReponse.PICKINGORDERLIST, response);
                } else {
                    // An error status also shows an untitled alert with the HTTP code before
                    // onFailure runs. A 404, for example, shows "ResponseCode:404", and then
                    // pickingDataFetchError goes to the callback.
                    String errorCode = "ResponseCode:" + response.code();
                    ComboDialog.renderAlertDialog(mContext, null, errorCode);
                    callBack.onFailure(R.string.pickingDataFetchError, null);
                }
            }

            @Override
            public void onFailure(Call<List<PickingOrderHeader>> call, Throwable t) {
                super.onFailure(call, t);
                callBack.onFailure(0, t.getMessage());
            }
        });
    }

    /**
     * Follows getPickingOrdersList, except that an error status only calls onFailure with
     * shipDataFetchError and shows no alert.
     */
    public static void getShippingOrdersList(ServiceRequest servicerequest, ServerRequestCallback callBack, AppCompatActivity mContext) {
        Call<List<ShippingHeader>> call = servicerequest.findShipmentTasksForMe(AndroidOrderParamter.factory());
        call.enqueue(new CallbackWithRetry<List<ShippingHeader>>() {
            @Override
            public void onResponse(Call<List<ShippingHeader>> call, Response<List<ShippingHeader>> response) {
                if (response.isSuccessful()) {
                    callBack.onSuccess(ServerRequestReponse.SHIPPINGORDERLIST, response);
                } else {
                    callBack.onFailure(R.string.shipDataFetchError, null);
                }
            }

            @Override
            public void onFailure(Call<List<ShippingHeader>> call, Throwable t) {
                super.onFailure(call, t);
                callBack.onFailure(0, t.getMessage());
            }
        });
    }

    /**
     * The list of DeliveryHeader is tagged DELIVERYORDERLIST. An error status reports
     * deliveryDataFetchError with no alert.
     */
    public static void getDeliveryOrdersList(ServiceRequest servicerequest, ServerRequestCallback callBack, AppCompatActivity mContext) {
        Call<List<DeliveryHeader>> call = servicerequest.findDeliveryTasksForMe(AndroidOrderParamter.factory());
        call.enqueue(new CallbackWithRetry<List<DeliveryHeader>>() {
            @Override
            public void onResponse(Call<List<DeliveryHeader>> call, Response<List<DeliveryHeader>> response) {
                if (response.isSuccessful()) {
                    callBack.onSuccess(ServerRequestReponse.DELIVERYORDERLIST, response);
                } else {
                    callBack.onFailure(R.string.deliveryDataFetchError, null);
                }
            }

            @Override
            public void onFailure(Call<List<DeliveryHeader>> call, Throwable t) {
                super.onFailure(call, t);
                callBack.onFailure(0, t.getMessage());
            }
        });
    }

    /**
     * Asks the server to generate SSCCs for the delivery order. The String reply is tagged
     * DELIVERYWITHSSCC, and an error status reports deliveryError.
     */
    public static void autoAssignSSCC(ServiceRequest servicerequest, ServerRequestCallback callBack, String deliveryOrderId) {
        Call<String> call = servicerequest.autoGenerateSSCCForDeliveryOrder(deliveryOrderId);
        call.enqueue(new CallbackWithRetry<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    callBack.onSuccess(ServerRequestReponse.DELIVERYWITHSSCC, response);
                } else {
                    callBack.onFailure(R.string.deliveryError, null);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                super.onFailure(call, t);
                callBack.onFailure(0, t.getMessage());
            }
        });

    }

    /**
     * The list of ProductionOrderHeader is tagged PRODUDCTIONORDERPROCESSING. An error status
     * reports productionDataFetchError.
     */
    public static void productionOrderProcessing(ServiceRequest servicerequest, ServerRequestCallback callBack) {
        Call<List<ProductionOrderHeader>> call = servicerequest.findProductionOrdersForMe(AndroidOrderParamter.factory());
        call.enqueue(new CallbackWithRetry<List<ProductionOrderHeader>>() {
            @Override
            public void onResponse(Call<List<ProductionOrderHeader>> call, Response<List<ProductionOrderHeader>> response) {
                if (response.isSuccessful()) {
                    callBack.onSuccess(ServerRequestReponse.PRODUDCTIONORDERPROCESSING, response);
                } else {
                    callBack.onFailure(R.string.productionDataFetchError, null);
                }
            }

            @Override
            public void onFailure(Call<List<ProductionOrderHeader>> call, Throwable t) {
                // This failure handler skips the base class's onFailure and goes straight to the
                // callback with 0 and the message. The batch variant below does the same.
                callBack.onFailure(0, t.getMessage());
            }
        });

    }

    /**
     * The list of ProductionOrderBatch is tagged PRODUDCTIONBATCHPROCESSING. An error status
     * reports productionBatchDataFetchError.
     */
    public static void productionBatchProcessing(ServiceRequest servicerequest, ServerRequestCallback callBack) {
        Call<List<ProductionOrderBatch>> call = servicerequest.findProductionBatchTasksForMe(AndroidOrderParamter.factory());
        call.enqueue(new CallbackWithRetry<List<ProductionOrderBatch>>() {
            @Override
            public void onResponse(Call<List<ProductionOrderBatch>> call, Response<List<ProductionOrderBatch>> response) {
                if (response.isSuccessful()) {
                    callBack.onSuccess(ServerRequestReponse.PRODUDCTIONBATCHPROCESSING, response);
                } else {
                    callBack.onFailure(R.string.productionBatchDataFetchError, null);
                }
            }

            @Override
            public void onFailure(Call<List<ProductionOrderBatch>> call, Throwable t) {
                callBack.onFailure(0, t.getMessage());
            }
        });

    }

    /**
     * The endpoint depends on the runtime type of orderItem: a PickingOrderItem uses the picking
     * lookup, a ShippingItem the shipping lookup, and null or any other OrderItem the general
     * lookup. All three end under CONTAINERBARCODE.
     */
    public static void getContainerWithBarcode(ServiceRequest servicerequest, ServerRequestCallback callBack, OrderItem orderItem, String barcode) {
        Call<ContainerEntity> call = null;
        // This first test sends null and every other type to the general lookup, so the else
        // branch only sees the two known subtypes.
        if (orderItem == null || !(orderItem instanceof PickingOrderItem || orderItem instanceof ShippingItem)) {
            call = servicerequest.getContainerWithBarcode(barcode);
        } else {
            if (orderItem instanceof PickingOrderItem) {
                call = servicerequest.getContainerWithBarcodeOnPicking(barcode);
            } else if (orderItem instanceof ShippingItem) {
                call = servicerequest.getContainerWithBarcodeOnShipping(barcode);
            }
        }
        call.enqueue(new CallbackWithRetry<ContainerEntity>() {
            @Override
            public void onResponse(Call<ContainerEntity> call, Response<ContainerEntity> response) {
                if (response.isSuccessful()) {
                    callBack.onSuccess(ServerRequestReponse.CONTAINERBARCODE, response);
                } else {
                    callBack.onFailure(R.string.palletFetchError, null);
                }
            }

            @Override
            public void onFailure(Call<ContainerEntity> call, Throwable t) {
                // Failures pass palletFetchError together with the exception message instead of 0,
                // and the base class's onFailure is not called.
                callBack.onFailure(R.string.palletFetchError, t.getMessage());
            }
        });
    }

    /**
     * Looks up a container by SSCC, tagged CONTAINERSSCC.
     */
    public static void getOrderContainerWithSSCC(ServiceRequest servicerequest, ServerRequestCallback callBack, String sscc) {
        Call<ContainerEntity> call = servicerequest.getContainerWithSSCC(sscc);
        // If the service returns no call, nothing is sent and neither callback method runs, so the
        // caller gets no answer.
        if (call != null) {
            call.enqueue(new CallbackWithRetry<ContainerEntity>() {
                @Override
                public void onResponse(Call<ContainerEntity> call, Response<ContainerEntity> response) {
                    if (response.isSuccessful()) {
                        callBack.onSuccess(ServerRequestReponse.CONTAINERSSCC, response);
                    } else {
                        callBack.onFailure(R.string.palletFetchError, null);
                    }
                }

                @Override
                public void onFailure(Call<ContainerEntity> call, Throwable t) {
                    callBack.onFailure(R.string.palletFetchError, t.getMessage());
                }
            });
        }
    }

    /**
     * The Boolean reply is tagged PALLETCHECK. An error status and a transport failure both report
     * palletFetchError; only a transport failure adds the message.
     */
    public static void checkIfContainerBarcodeExists(ServiceRequest servicerequest, ServerRequestCallback callBack, String barcode) {
        Call<Boolean> call = servicerequest.checkIfContainerWithBarcodeExist(barcode);
        call.enqueue(new CallbackWithRetry<Boolean>() {
            @Override
            public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                if (response.isSuccessful()) {
                    callBack.onSuccess(ServerRequestReponse.PALLETCHECK, response);
                } else {
                    callBack.onFailure(R.string.palletFetchError, null);
                }
            }

            @Override
            public void onFailure(Call<Boolean> call, Throwable t) {
                callBack.onFailure(R.string.palletFetchError, t.getMessage());
            }
        });
    }

    /**
     * The lot-tracking flag comes back as a Boolean tagged LOT_TRACKING. Failures report
     * lotTrackingFetchError, and a transport failure adds the exception message.
     */
    public static void isLOTTrackingEnabled(ServiceRequest servicerequest, ServerRequestCallback callBack) {
        Call<Boolean> call = servicerequest.isLotTrackingEnabled();

        call.enqueue(new CallbackWithRetry<Boolean>() {
            @Override
            public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                if (response.isSuccessful()) {
                    callBack.onSuccess(ServerRequestReponse.LOT_TRACKING, response);
                } else {
                    callBack.onFailure(R.string.lotTrackingFetchError, null);
                }
            }

            @Override
            public void onFailure(Call<Boolean> call, Throwable t) {
                callBack.onFailure(R.string.lotTrackingFetchError, t.getMessage());
            }
        });
    }

    /**
     * Adds the container with palletCode to the picking order. The String reply is tagged
     * PALLETCREATE, and both failure kinds report palletFetchError.
     */
    public static void addContainerItemToPicking(ServiceRequest servicerequest, ServerRequestCallback callBack, String palletCode, String pickOrderId) {
        Call<String> call = servicerequest.addContainerItemToPicking(palletCode, pickOrderId);
        call.enqueue(new CallbackWithRetry<String>() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    callBack.onSuccess(ServerRequestReponse.PALLETCREATE, response);
                } else {
                    callBack.onFailure(R.string.palletFetchError, null);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callBack.onFailure(R.string.palletFetchError, t.getMessage());
            }
        });
    }

    /**
     * Builds its own ServiceRequest on a fixed base URL, not on a ServiceRequest passed in. It
     * reports straight to comboActivity.onSuccess instead of to a ServerRequestCallback argument.
     * Both failure kinds end in the same updateFetchError alert.
     */
    public static void checkForUpdate(ComboActivity comboActivity, String TAG) {
        final String url = "https://apps.vendor.example/";
        ServiceRequest serviceRequest = ApiUtils.getServiceRequest1(url, "");
        Call<AppUpdateJson> updateJsonCall = serviceRequest.getAppUpdateJson();
        updateJsonCall.enqueue(new CallbackWithRetry<AppUpdateJson>() {

            @Override
            public void onResponse(Call<AppUpdateJson> call, Response<AppUpdateJson> response) {
                // The full request URL is logged for every response, successful or not, using the
                // TAG passed in.
                Log.d(TAG, "server contacted at: " + call.request().url());
                if (response.isSuccessful()) {
                    // mark date for last successful app version check
                    SharedPreferences sharedPreferences = comboActivity.getApplicationContext().getSharedPreferences("UserPreference", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // The value from Utils.getCurrentDate() is stored under appVersionCheckedDate
                    // in the "UserPreference" file. apply() updates the in-memory copy at once and
                    // writes to disk in the background.
                    editor.putString("appVersionCheckedDate", Utils.getCurrentDate());
                    editor.apply();
                    // The date is stored before the activity sees the UPDATECHECK response, so the
                    // check counts as done even if handling the body then fails.
                    comboActivity.onSuccess(ServerRequestReponse.UPDATECHECK, response);
                } else {
                    // Error in fetching update
                    ComboDialog.renderAlertDialog(comboActivity, R.string.error, R.string.updateFetchError);
                }
            }

            @Override
            public void onFailure(Call<AppUpdateJson> call, Throwable t) {
                super.onFailure(call, t);
                // Error in fetching update
                ComboDialog.renderAlertDialog(comboActivity, R.string.error, R.string.updateFetchError);
            }
        });
    }

    /**
     * Follows checkForUpdate but targets the caller's mainUrl. Success goes to
     * comboActivity.onSuccess as AUTHENTICATION_URI, and both failure kinds show the
     * authenticationUriFetchError alert. The class TAG is used for the log line here.
     */
    public static void getAuthenticationURL(ComboActivity comboActivity, String mainUrl) {
        ServiceRequest serviceRequest = ApiUtils.getServiceRequest1(mainUrl, "");
        Call<AuthenticationInfo> AuthenticationInfoCall = serviceRequest.authenticationUrl();
        AuthenticationInfoCall.enqueue(new CallbackWithRetry<AuthenticationInfo>() {

            @Override
            public void onResponse(Call<AuthenticationInfo> call, Response<AuthenticationInfo> response) {
                Log.d(TAG, "server contacted at: " + call.request().url());
                if (response.isSuccessful()) {
                    comboActivity.onSuccess(ServerRequestReponse.AUTHENTICATION_URI, response);
                } else {
                    ComboDialog.renderAlertDialog(comboActivity, R.string.error, R.string.authenticationUriFetchError);
                }
            }

            @Override
            public void onFailure(Call<AuthenticationInfo> call, Throwable t) {
                super.onFailure(call, t);
                ComboDialog.renderAlertDialog(comboActivity, R.string.error, R.string.authenticationUriFetchError);
            }
        });
    }

    /**
     * Downloads through the fixed base URL, so only the path of updateUrl matters. Its scheme,
     * host and query are dropped.
     */
    public static void downloadNewVersionUpdate(ServerRequestCallback callBack, String updateUrl) {
        final String mainurl = "https://apps.vendor.example/";

        ServiceRequest serviceRequest = ApiUtils.getServiceRequest1(mainurl, "");
        // Extract the relative path from the full URL
        String relativePath = URI.create(updateUrl).getPath();
        Call<ResponseBody> call = serviceRequest.downloadNewVersion(relativePath);
        call.enqueue(new CallbackWithRetry<ResponseBody>() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    // The raw ResponseBody is tagged UDPATEAPP. The receiver streams the file from
                    // it and must close it.
                    callBack.onSuccess(ServerRequestReponse.UDPATEAPP, response);
                } else {
                    callBack.onFailure(R.string.connectionFailed, null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Failures print the stack trace, skip the base class handler, and report 0 with
                // the message.
                t.printStackTrace();
                callBack.onFailure(0, t.getMessage());
            }
        });
    }

    public static void checkForManualInput(ServiceRequest serviceRequest, ComboActivity comboActivity, String TAG) {
        // The user name key comes from comboActivity, and the answer goes into that activity's
        // user SharedPreferences under isManualInputAllowed. No callback is involved, so other
        // code reads the flag from preferences.
        Call<Boolean> allowManualInputCall = serviceRequest.manualInputAllowed(comboActivity.getUserNameKey());
        allowManualInputCall.enqueue(new CallbackWithRetry<Boolean>() {
            @Override
            public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                if (response.isSuccessful()) {
                    // Boolean.TRUE.equals maps both a null body and false to false, so only an
                    // explicit true allows manual input.
                    boolean result = Boolean.TRUE.equals(response.body());
                    SharedPreferences.Editor editor = comboActivity.getUserSharedPreference().edit();
                    editor.putBoolean("isManualInputAllowed", result);
                    editor.apply();
                    Log.d(TAG, "isManualInputAllowed update in share preferences: " + result);
                } else {
                    // An error status forces the flag to false before the alert, so an earlier
                    // true is not kept after a failed check.
                    SharedPreferences.Editor editor = comboActivity.getUserSharedPreference().edit();
                    editor.putBoolean("isManualInputAllowed", false);
                    editor.apply();
                    ComboDialog.renderAlertDialog(comboActivity, R.string.error, R.string.userFetchError);
                }
            }

            @Override
            public void onFailure(Call<Boolean> call, Throwable t) {
                // The flag is cleared before the base class handler and the alert, just as for an
                // error status.
                SharedPreferences.Editor editor = comboActivity.getUserSharedPreference().edit();
                editor.putBoolean("isManualInputAllowed", false);
                editor.apply();

                super.onFailure(call, t);
                ComboDialog.renderAlertDialog(comboActivity, R.string.error, R.string.userFetchError);
            }
        });
    }

    /**
     * Plannings for one shipment, tagged TRANSPORTPLANNING.
     * getTransportPlanningListForTransportRoute uses the same tag and body type, so the receiver
     * cannot tell which filter produced a list.
     */
    public static void getTransportPlanningList(ServiceRequest serviceRequest, ServerRequestCallback callBack, String shippingOrderId) {
        Call<List<TransportPlanning>> transportPlanningCall = serviceRequest.getAllTransportPlanningsForShipment(shippingOrderId);
        transportPlanningCall.enqueue(new CallbackWithRetry<List<TransportPlanning>>() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    callBack.onSuccess(ServerRequestReponse.TRANSPORTPLANNING, response);
                } else {
                    callBack.onFailure(R.string.transportPlanningDataFetchError, null);
                }
            }

            @Override
            public void onFailure(Call<List<TransportPlanning>> call, Throwable t) {
                super.onFailure(call, t);
                callBack.onFailure(0, t.getMessage());
            }
        });
    }

    /**
     * Same tag and error message as the shipment variant, but filtered by transport route id.
     */
    public static void getTransportPlanningListForTransportRoute(ServiceRequest serviceRequest, ServerRequestCallback callBack, String transportRouteId) {
        Call<List<TransportPlanning>> transportPlanningCall = serviceRequest.getAllTransportPlanningsForTransportRoute(transportRouteId);
        transportPlanningCall.enqueue(new CallbackWithRetry<List<TransportPlanning>>() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    callBack.onSuccess(ServerRequestReponse.TRANSPORTPLANNING, response);
                } else {
                    callBack.onFailure(R.string.transportPlanningDataFetchError, null);
                }
            }

            @Override
            public void onFailure(Call<List<TransportPlanning>> call, Throwable t) {
                super.onFailure(call, t);
                callBack.onFailure(0, t.getMessage());
            }
        });
    }

    /**
     * All transport routes, tagged TRANSPORTROUTE. An error status reuses
     * transportPlanningDataFetchError.
     */
    public static void getTransportRouteList(ServiceRequest serviceRequest, ServerRequestCallback callBack) {
        Call<List<TransportRoute>> transportRoutesCall = serviceRequest.getAllTransportRoutes();
        transportRoutesCall.enqueue(new CallbackWithRetry<List<TransportRoute>>() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    callBack.onSuccess(ServerRequestReponse.TRANSPORTROUTE, response);
                } else {
                    callBack.onFailure(R.string.transportPlanningDataFetchError, null);
                }
            }

            @Override
            public void onFailure(Call<List<TransportRoute>> call, Throwable t) {
                super.onFailure(call, t);
                callBack.onFailure(0, t.getMessage());
            }
        });
    }

    /**
     * Opens the progress dialog, so callBack must be a ComboActivity. The barcode is URL-encoded
     * before lookup, and success is tagged PRODUCT.
     */
    public static void getProductUsingBarcodeForAndroid(ServiceRequest servicerequest, ServerRequestCallback callBack, String productBarcode) {
        ((ComboActivity)callBack).showProgressDialog();
        Call<ProductEntity> call = null;
        try {
            call = servicerequest.getProductUsingBarcodeForAndroid(URLEncoder.encode(productBarcode, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Here an encoding failure reaches onFailure, and the null check below then skips the
            // request.
            callBack.onFailure(R.string.productFetchError, null);
        }
        if (call!=null) {
            call.enqueue(new CallbackWithRetry<ProductEntity>() {
                @Override
                public void onResponse(Call call, Response response) {
                    if (response.isSuccessful()) {
                        callBack.onSuccess(ServerRequestReponse.PRODUCT, response);
                    } else {
                        // A StockProductScan receiver has its product reference set to null before
                        // onFailure. That way its state does not still hold an earlier product
                        // when it handles this error.
                        if (callBack instanceof StockProductScan) {
                            ((StockProductScan) callBack).setProductReference(null);
                        }
                        callBack.onFailure(R.string.productFetchError, null);
                    }
                }

                @Override
                public void onFailure(Call<ProductEntity> call, Throwable t) {
                    super.onFailure(call, t);
                    // A transport failure clears the StockProductScan product reference as well,
                    // then reports 0 with the message.
                    if (callBack instanceof StockProductScan) {
                        ((StockProductScan) callBack).setProductReference(null);
                    }
                    callBack.onFailure(0, t.getMessage());
                }
            });
        }
    }

    /**
     * Returns every product that matches the barcode, as a list tagged PRODUCTS_4_BARCODE. Unlike
     * the single-product lookup, it opens no progress dialog.
     */
    public static void getProductsUsingBarcodeForAndroid(ServiceRequest servicerequest, ServerRequestCallback callBack, String productBarcode) {
        Call<List<ProductEntity>> call = null;
        try {
            call = servicerequest.getProductsUsingBarcodeForAndroid(URLEncoder.encode(productBarcode, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            callBack.onFailure(R.string.productFetchError, null);
        }
        if (call!=null) {
            call.enqueue(new CallbackWithRetry<List<ProductEntity>>() {
                @Override
                public void onResponse(Call call, Response response) {
                    if (response.isSuccessful()) {
                        callBack.onSuccess(ServerRequestReponse.PRODUCTS_4_BARCODE, response);
                    } else {
                        if (callBack instanceof StockProductScan) {
                            ((StockProductScan) callBack).setProductReference(null);
                        }
                        callBack.onFailure(R.string.productFetchError, null);
                    }
                }

                @Override
                public void onFailure(Call<List<ProductEntity>> call, Throwable t) {
                    super.onFailure(call, t);
                    if (callBack instanceof StockProductScan) {
                        ((StockProductScan) callBack).setProductReference(null);
                    }
                    callBack.onFailure(0, t.getMessage());
                }
            });
        }
    }

    /**
     * Looks up by product number instead of barcode, URL-encoded and tagged PRODUCTWITHNOBARCODE.
     * Opening the progress dialog needs callBack to be a ComboActivity.
     */
    public static void getProductUsingProductNumberForAndroid(ServiceRequest servicerequest, ServerRequestCallback callBack, String productNummer) {
        ((ComboActivity)callBack).showProgressDialog();
        Call<ProductEntity> call = null;
        try {
            call = servicerequest.getProductUsingProductNumberForAndroid(URLEncoder.encode(productNummer, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            callBack.onFailure(R.string.productFetchError, null);
        }
        if (call!=null) {
            call.enqueue(new CallbackWithRetry<ProductEntity>() {
                @Override
                public void onResponse(Call call, Response response) {
                    if (response.isSuccessful()) {
                        callBack.onSuccess(ServerRequestReponse.PRODUCTWITHNOBARCODE, response);
                    } else {
                        // On failure a StockProductScan receiver has its no-barcode product
                        // cleared, not its product reference.
                        if (callBack instanceof StockProductScan) {
                            ((StockProductScan) callBack).setProductWithNoBarcode(null);
                        }
                        callBack.onFailure(R.string.productFetchError, null);
                    }
                }

                @Override
                public void onFailure(Call<ProductEntity> call, Throwable t) {
                    super.onFailure(call, t);
                    if (callBack instanceof StockProductScan) {
                        ((StockProductScan) callBack).setProductWithNoBarcode(null);
                    }
                    callBack.onFailure(0, t.getMessage());
                }
            });
        }
    }

    /**
     * The order barcode goes out unencoded, as in the other by-barcode order lookups below. This
     * one is tagged PICKING_BARCODE.
     */
    public static void getPickingOrderByBarcode(ServiceRequest servicerequest, ServerRequestCallback callBack, String orderBarcode) {
        Call<PickingOrderHeader> call = servicerequest.getPickingOrderByBarcodeAndroid(orderBarcode);
        call.enqueue(new CallbackWithRetry<PickingOrderHeader>() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    callBack.onSuccess(ServerRequestReponse.PICKING_BARCODE, response);
                } else {
                    callBack.onFailure(R.string.pickingDataFetchError, null);
                }
            }

            @Override
            public void onFailure(Call<PickingOrderHeader> call, Throwable t) {
                super.onFailure(call, t);
                callBack.onFailure(0, t.getMessage());
            }
        });
    }

    /**
     * One ShippingHeader tagged SHIPPING_BARCODE. An error status reports shipDataFetchError.
     */
    public static void getShippingOrderByBarcode(ServiceRequest servicerequest, ServerRequestCallback callBack, String orderBarcode) {
        Call<ShippingHeader> call = servicerequest.getShippingOrderByBarcodeAndroid(orderBarcode);
        call.enqueue(new CallbackWithRetry<ShippingHeader>() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    callBack.onSuccess(ServerRequestReponse.SHIPPING_BARCODE, response);
                } else {
                    callBack.onFailure(R.string.shipDataFetchError, null);
                }
            }

            @Override
            public void onFailure(Call<ShippingHeader> call, Throwable t) {
                super.onFailure(call, t);
                callBack.onFailure(0, t.getMessage());
            }
        });
    }

    /**
     * One DeliveryHeader tagged DELIVERY_BARCODE.
     */
    public static void getDeliveryOrderByBarcode(ServiceRequest servicerequest, ServerRequestCallback callBack, String orderBarcode) {
        Call<DeliveryHeader> call = servicerequest.getDeliveryOrderByBarcodeAndroid(orderBarcode);
        call.enqueue(new CallbackWithRetry<DeliveryHeader>() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    callBack.onSuccess(ServerRequestReponse.DELIVERY_BARCODE, response);
                } else {
                    callBack.onFailure(R.string.deliveryDataFetchError, null);
                }
            }

            @Override
            public void onFailure(Call<DeliveryHeader> call, Throwable t) {
                super.onFailure(call, t);
                callBack.onFailure(0, t.getMessage());
            }
        });
    }

    /**
     * Also tagged DELIVERY_BARCODE, but the body is a list, so a receiver handling both must check
     * whether the body is a list before casting.
     */
    public static void getDeliveryOrdersByBarcode(ServiceRequest servicerequest, ServerRequestCallback callBack, String barcode) {
        Call<List<DeliveryHeader>> call = servicerequest.getDeliveryOrdersByBarcodeAndroid(barcode);
        call.enqueue(new CallbackWithRetry<List<DeliveryHeader>>() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    callBack.onSuccess(ServerRequestReponse.DELIVERY_BARCODE, response);
                } else {
                    callBack.onFailure(R.string.deliveryDataFetchError, null);
                }
            }

            @Override
            public void onFailure(Call<List<DeliveryHeader>> call, Throwable t) {
                super.onFailure(call, t);
                callBack.onFailure(0, t.getMessage());
            }
        });
    }

    /**
     * One ProductionOrderHeader tagged PRODUCTION_BARCODE. An error status reports
     * productionOrderDataFetchError.
     */
    public static void getProductionOrderByBarcode(ServiceRequest servicerequest, ServerRequestCallback callBack, String orderBarcode) {
        Call<ProductionOrderHeader> call = servicerequest.getProductionOrderByBarcodeAndroid(orderBarcode);
        call.enqueue(new CallbackWithRetry<ProductionOrderHeader>() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    callBack.onSuccess(ServerRequestReponse.PRODUCTION_BARCODE, response);
                } else {
                    callBack.onFailure(R.string.productionOrderDataFetchError, null);
                }
            }

            @Override
            public void onFailure(Call<ProductionOrderHeader> call, Throwable t) {
                super.onFailure(call, t);
                callBack.onFailure(0, t.getMessage());
            }
        });
    }

    /**
     * One ProductionOrderBatch tagged PRODUCTION_BATCH_BARCODE. An error status reports
     * productionBatchDataFetchError.
     */
    public static void getProductionBatchByBarcode(ServiceRequest servicerequest, ServerRequestCallback callBack, String orderBarcode) {
        Call<ProductionOrderBatch> call = servicerequest.getProductionBatchByBarcodeAndroid(orderBarcode);
        call.enqueue(new CallbackWithRetry<ProductionOrderBatch>() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    callBack.onSuccess(ServerRequestReponse.PRODUCTION_BATCH_BARCODE, response);
                } else {
                    callBack.onFailure(R.string.productionBatchDataFetchError, null);
                }
            }

            @Override
            public void onFailure(Call<ProductionOrderBatch> call, Throwable t) {
                super.onFailure(call, t);
                callBack.onFailure(0, t.getMessage());
            }
        });
    }

    /**
     * Loads one picking order with its items as a PickingOrderHeader tagged PICKINGORDER. An error
     * status reports pickOrderDataFetchError.
     */
    public static void getPickingHeader(ServiceRequest servicerequest, ServerRequestCallback callBack, String orderId) {
        Call<PickingOrderHeader> call = servicerequest.getPickingItemsforAndroid(orderId);
        call.enqueue(new CallbackWithRetry<PickingOrderHeader>() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    callBack.onSuccess(ServerRequestReponse.PICKINGORDER, response);
                } else {
                    callBack.onFailure(R.string.pickOrderDataFetchError, null);
                }
            }

            @Override
            public void onFailure(Call<PickingOrderHeader> call, Throwable t) {
                super.onFailure(call, t);
                callBack.onFailure(0, t.getMessage());
            }
        });
    }

    /**
     * Loads a shipment with its items, tagged SHIPPINGORDER.
     */
    public static void getShippingHeader(ServiceRequest servicerequest, ServerRequestCallback callBack, String shippingOrderId) {
        Call<ShippingHeader> call = servicerequest.getShipmentItemsforAndroid(shippingOrderId);
        call.enqueue(new CallbackWithRetry<ShippingHeader>() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    callBack.onSuccess(ServerRequestReponse.SHIPPINGORDER, response);
                } else {
                    callBack.onFailure(R.string.shipOrderDataFetchError, null);
                }
            }

            @Override
            public void onFailure(Call<ShippingHeader> call, Throwable t) {
                super.onFailure(call, t);
                callBack.onFailure(0, t.getMessage());
            }
        });
    }

    /**
     * Sends all the edited headers in one request. updateShippingHeadersAndPrintSSCC reports under
     * the same SHIPPING_TRANSPORT_PLANNING_ASSIGNED tag, so the tag alone does not say whether
     * printing was requested.
     */
    public static void updateShippingHeaders(ServiceRequest servicerequest, ServerRequestCallback callBack, List<ShippingHeader> shippingHeaderList) {
        Call<String> call = servicerequest.updateShippingHeaders(shippingHeaderList);
        call.enqueue(new CallbackWithRetry<String>() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    callBack.onSuccess(ServerRequestReponse.SHIPPING_TRANSPORT_PLANNING_ASSIGNED, response);
                } else {
                    callBack.onFailure(R.string.shipOrderDataFetchError, null);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                super.onFailure(call, t);
                callBack.onFailure(0, t.getMessage());
            }
        });
    }

    /**
     * Same body, tag and error message as updateShippingHeaders. Only the service endpoint
     * differs.
     */
    public static void updateShippingHeadersAndPrintSSCC(ServiceRequest servicerequest, ServerRequestCallback callBack, List<ShippingHeader> shippingHeaderList) {
        Call<String> call = servicerequest.updateShippingHeadersAndPrintSSCC(shippingHeaderList);
        call.enqueue(new CallbackWithRetry<String>() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    callBack.onSuccess(ServerRequestReponse.SHIPPING_TRANSPORT_PLANNING_ASSIGNED, response);
                } else {
                    callBack.onFailure(R.string.shipOrderDataFetchError, null);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                super.onFailure(call, t);
                callBack.onFailure(0, t.getMessage());
            }
        });
    }

    /**
     * Loads a delivery with its items, tagged DELIVERYORDER. An error status reports
     * deliveryOrderDataFetchError.
     */
    public static void getDeliveryHeader(ServiceRequest servicerequest, ServerRequestCallback callBack, String deliveryOrderId) {
        Call<DeliveryHeader> call = servicerequest.getDeliveryItemsforAndroid(deliveryOrderId);
        call.enqueue(new CallbackWithRetry<DeliveryHeader>() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    callBack.onSuccess(ServerRequestReponse.DELIVERYORDER, response);
                } else {
                    callBack.onFailure(R.string.deliveryOrderDataFetchError, null);
                }
            }

            @Override
            public void onFailure(Call<DeliveryHeader> call, Throwable t) {
                super.onFailure(call, t);
                callBack.onFailure(0, t.getMessage());
            }
        });
    }

    /**
     * Loads a production order with its items, tagged PRODUCTIONORDER.
     */
    public static void getProductionHeader(ServiceRequest servicerequest, ServerRequestCallback callBack, String orderId) {
        Call<ProductionOrderHeader> call = servicerequest.getProductionOrderItemsForAndroid(orderId);
        call.enqueue(new CallbackWithRetry<ProductionOrderHeader>() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    callBack.onSuccess(ServerRequestReponse.PRODUCTIONORDER, response);
                } else {
                    callBack.onFailure(R.string.productionOrderDataFetchError, null);
                }
            }

            @Override
            public void onFailure(Call<ProductionOrderHeader> call, Throwable t) {
                super.onFailure(call, t);
                callBack.onFailure(0, t.getMessage());
            }
        });
    }

    /**
     * Stock for one product at one location code. Neither value is URL-encoded, and success is
     * tagged PRODUCTSTOCK.
     */
    public static void getProductStockAtLocation(ServiceRequest servicerequest, ServerRequestCallback callBack, String productId, String locationCode) {
        Call<LocationWithProductStock> call = servicerequest.getProductStockAtLocation(productId, locationCode);
        call.enqueue(new CallbackWithRetry<LocationWithProductStock>() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    callBack.onSuccess(ServerRequestReponse.PRODUCTSTOCK, response);
                } else {
                    callBack.onFailure(R.string.productLocationStockDataFetchError, null);
                }
            }

            @Override
            public void onFailure(Call<LocationWithProductStock> call, Throwable t) {
                super.onFailure(call, t);
                callBack.onFailure(0, t.getMessage());
            }
        });
    }

    /**
     * All bin location strings, tagged BINLOCATIONS. An error status is logged after onFailure,
     * and a transport failure logs its message.
     */
    public static void getAllBinLocations(ServiceRequest servicerequest, ServerRequestCallback callBack) {
        Call<List<String>> call = servicerequest.getAllBinLocations();
        call.enqueue(new CallbackWithRetry<List<String>>() {
            @Override
            public void onResponse(Call<List<String>> call, Response<List<String>> response) {
                if (response.isSuccessful()) {
                    callBack.onSuccess(ServerRequestReponse.BINLOCATIONS, response);
                } else {
                    callBack.onFailure(R.string.locationFetchError, null);
                    Log.e(TAG, "Error in fetching bin locations list");
                }
            }

            @Override
            public void onFailure(Call<List<String>> call, Throwable t) {
                super.onFailure(call, t);
                callBack.onFailure(0, t.getMessage());
                Log.e(TAG, String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Container types, tagged CONTAINER_TYPES. Failures report palletFetchError or 0 and are also
     * logged under TAG.
     */
    public static void getAllContainerTypes(ServiceRequest servicerequest, ServerRequestCallback callBack) {
        Call<List<ContainerTypeEntity>> call = servicerequest.getAllContainerTypes();
        call.enqueue(new CallbackWithRetry<List<ContainerTypeEntity>>() {
            @Override
            public void onResponse(Call<List<ContainerTypeEntity>> call, Response<List<ContainerTypeEntity>> response) {
                if (response.isSuccessful()) {
                    callBack.onSuccess(ServerRequestReponse.CONTAINER_TYPES, response);
                } else {
                    callBack.onFailure(R.string.palletFetchError, null);
                    Log.e(TAG, "Error in fetching pallet types");
                }
            }

            @Override
            public void onFailure(Call<List<ContainerTypeEntity>> call, Throwable t) {
                super.onFailure(call, t);
                callBack.onFailure(0, t.getMessage());
                Log.e(TAG, String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Tags passed to onSuccess to say which request produced a response, and so mostly which body
     * type to expect. STATUS, AUTOBLOCKED, PRINTINGCOMPLETE, DELIVERY_BARCODE, TRANSPORTPLANNING
     * and SHIPPING_TRANSPORT_PLANNING_ASSIGNED each come from two methods. getUserDetailsEntity
     * uses whatever tag its caller passes.
     */
    public enum ServerRequestReponse {
        WHOAMI, LOGIN, LOGINATTEMPT, USERDETAIL, CREATETASK, TASKCREATED, USERIMAGE, USERIDS, UDPATEAPP, INVENTORYRUNAVAILABILITY,
        INVENTORYRUNSTEP, INVENTORYRUNSBYLOCATIONANDUSER, INVENTORYATLOCATION, RECOUNTABLEINVENTORY, ISLOCATIONVALID, INVENTORYRUNSCANUSERS, LOCATIONFROMSCANORBINLOCATION,
        DAILYEXPIRATIONCHECKAVAILABILITY, DAILYEXPIRATIONCHECKSTEP, DAILYEXPIRATIONCHECKSBYLOCATIONANDUSER, DAILYEXPIRATIONCHECKATLOCATION, ORDERLIST,
        PICKINGORDERLIST, SHIPPINGORDERLIST, DELIVERYORDERLIST, PICKING_BARCODE, SHIPPING_BARCODE, DELIVERY_BARCODE, PRODUCTION_BARCODE, PRODUCTION_BATCH_BARCODE,
        PRINTERLIST, PRINTINGCOMPLETE, PICKINGORDER, SHIPPINGORDER, SHIPPING_TRANSPORT_PLANNING_ASSIGNED, PRODUCTIONORDER, DELIVERYORDER, DELIVERY_COMPLETE,
        PRODUDCTIONORDERPROCESSING, PRODUDCTIONBATCHPROCESSING, DELIVERYWITHSSCC, UPDATECHECK, AUTHENTICATION_URI, PALLETCHECK, PALLETCREATE, CONTAINERBARCODE,
        CONTAINERSSCC, LOCATION_WORKFLOW, LOCATION_WORKFLOW_UPDATE, NEW_LOCATION_BARCODE,
        TRANSPORTPLANNING, TRANSPORTROUTE, PRODUCT, PRODUCTS_4_BARCODE, PRODUCTWITHNOBARCODE, PRODUCTSBYNUMBERS, ORDERITEM, PRODUCTSTOCK, QUANTITY_SCALE,
        BINLOCATIONS, CONTAINER_TYPES, STATUS, VERSION, LOT_TRACKING, AUTOBLOCKED
    }

    /**
     * Receiver for the requests in this class, often an activity. onSuccess gets the raw Retrofit
     * Response, so reading the body and handling a null body are left to the receiver.
     */
    public interface ServerRequestCallback {
        void onSuccess(ServerRequestReponse type, @Nullable Response response);
        /**
         * resource is a string resource id for an error status, with errorMessage null, or 0 with
         * the exception message for most transport failures. The container, pallet and
         * lot-tracking lookups pass a resource id and the message together. getQuantityScale skips
         * this call on an error status.
         */
        void onFailure(int resource, @Nullable String errorMessage);
    }
}
