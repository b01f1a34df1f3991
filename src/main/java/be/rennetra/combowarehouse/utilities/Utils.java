/*
 * Static utility class that also holds process-wide state: the current user, user ids, product
 * list, transport planning, route and route list, quantity scale and paging values, all in static
 * fields, so a setter called anywhere changes what every later getter returns. It also persists
 * small settings and the current pallet barcode in shared preferences, and reads device facts such
 * as version code and connectivity. The remaining helpers configure the barcode reader, turn
 * content URIs into file paths, format strings and dates, group order items by parent and count
 * orders. initializeSavedData resets the pallet preferences and the transport fields, leaving user
 * and product state as it was.
 */
package be.rennetra.combowarehouse.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.CursorLoader;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.RequiresApi;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.pallets.PalletDetailsStructrue;
import be.rennetra.combowarehouse.controller.ConnectionBuilderForTesting;
import be.rennetra.combowarehouse.core.activities.ComboActivity;
import be.rennetra.combowarehouse.core.cross.structure.OrderHeader;
import be.rennetra.combowarehouse.core.cross.structure.OrderItem;
import be.rennetra.combowarehouse.entities.TransportPlanning;
import be.rennetra.combowarehouse.entities.TransportRoute;
import be.rennetra.combowarehouse.entities.UserEntity;
import be.rennetra.combowarehouse.model.LoginAttemptResponseModel;
import be.rennetra.combowarehouse.remote.ServiceRequest;

import com.honeywell.aidc.BarcodeReader;
import com.honeywell.aidc.UnsupportedPropertyException;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthorizationService;

import retrofit2.Response;

public class Utils {

    private static final String TAG = Utils.class.getSimpleName();
    public static final String refresh_token = "REFRESH_TOKEN";

    /**
     * Shared static state: null until its setter is called, and replaced, not merged, by each
     * later set.
     */
    private static List<String> userIds;
    private static UserEntity userDetailEntity;
    private static List<String> comboProducts;
    private static final String localDateAndTimeFormat = "yyyy-MM-dd'T'hh:mm:ss";
    /**
     * Pattern used by getCurrentDate: four-digit year, then two-digit month and day, separated by
     * hyphens.
     */
    private static final String comboDateFormat = "yyyy-MM-dd";
    private static final String comboTimeFormat = "hh.mm aa";

    /**
     * -1 marks a scale that has not been set yet; getQuantityScale returns it until
     * setQuantityScale runs.
     */
    private static int quantityScale = -1;
    private static List<TransportRoute> transportRouteList;
    private static TransportPlanning mTransportPlanning;
    private static TransportRoute mTransportRoute;
    /**
     * Public mutable paging values read and written directly by callers; startingPage starts at 0
     * and pageSize at 10.
     */
    public static int startingPage;
    public static int pageSize = 10;
    public static boolean containerTypeExists;


    public static void setTransportRoute(TransportRoute transportRoute) {
        mTransportRoute = transportRoute;
    }

    public static TransportRoute getmTransportRoute() {
        return mTransportRoute;
    }

    public static TransportPlanning getmTransportPlanning() {
        return mTransportPlanning;
    }

    public static void setmTransportPlanning(TransportPlanning transportPlanning) {
        Utils.mTransportPlanning = transportPlanning;
    }

    public static List<TransportRoute> getTransportRouteList() {
        return transportRouteList;
    }

    public static void setTransportRouteList(List<TransportRoute> transportRouteList) {
        Utils.transportRouteList = transportRouteList;
    }

    static public int getQuantityScale() {
        return quantityScale;
    }

    /**
     * Takes a boxed Integer; passing null throws NullPointerException when it is unboxed into the
     * int field.
     */
    static public void setQuantityScale(Integer quantityScale) {
        Utils.quantityScale = quantityScale;
    }

    public static UserEntity getUserDetailEntity() {
        return userDetailEntity;
    }

    public static void setUserDetailEntity(UserEntity userDetailEntity) {
        Utils.userDetailEntity = userDetailEntity;
    }

    public static List<String> getUserIds() {
        return userIds;
    }

    public static void setUserIds(List<String> userIds) {
        Utils.userIds = userIds;
    }

    public static List<String> getComboProducts() {
        return comboProducts;
    }

    public static void setComboProducts(List<String> comboProducts) {
        Utils.comboProducts = comboProducts;
    }

    public static Date getDateFromString(String strDate) throws ParseException {
        // A new formatter on each call means no formatter state is shared between threads; text
        // that does not start with a dotted year.month.day date throws ParseException.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
        return simpleDateFormat.parse(strDate);
    }

    public static String getVersionDetails(String version) throws ParseException {
        // Every non-digit character is dropped, so "v1.2.3" becomes "123"; a null argument throws
        // NullPointerException.
        return version
                .replaceAll("[^0-9]", ""); // keep only the digits
    }

    /**
     * Fetch the current version code of the app
     *
     * @return Returns the current versionCode if successful, returns 0 if failed
     */
    public static int getVersionCode(Context context) {
        PackageManager manager = context.getPackageManager();
        int code = 0;
        try {
            PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            // Reached only when the package lookup succeeds; otherwise code stays 0, which is what
            // callers get on failure.
            code = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "getVersionCode: " + e.getMessage());
        }

        return code;
    }

    /**
     * Returns true if a matching network is connected. With wifiOnly, only a connected WIFI
     * network counts; without it, WIFI or MOBILE both count.
     */
    public static boolean hasConnectivity(Context context, boolean wifiOnly) {
        boolean isWifi = false;
        boolean isMobile = false;
        boolean hasConnectivity = true;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] networkInfos = connectivityManager
                    .getAllNetworkInfo();
            // Networks are matched by type name, case-insensitively; any other type name is
            // ignored.
            for (NetworkInfo ni : networkInfos) {
                if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
                    if (ni.isConnected()) {
                        isWifi = true;
                    }
                }
                if (ni.getTypeName().equalsIgnoreCase("MOBILE")) {
                    if (ni.isConnected()) {
                        isMobile = true;
                    }
                }
            }

            // Example: mobile connected and wifi not gives false with wifiOnly and true without
            // it.
            if (wifiOnly) {
                hasConnectivity = isWifi;
            } else {
                if (!isWifi && !isMobile) {
                    hasConnectivity = false;
                }
            }
        } catch (Exception e) {
        }
        return hasConnectivity;
    }

    public static void setBarcodeProperties(BarcodeReader reader) {
        try {
            // Set on its own before the batch; if this call throws, the catch is reached and none
            // of the map below is applied.
            reader.setProperty("TRIG_CONTROL_MODE", "autoControl");
            Map<String, Object> properties = new HashMap<>();
            // Set Symbologies On/Off
            properties.put("DEC_CODE128_ENABLED", true);
            properties.put("DEC_GS1_128_ENABLED", true);
            properties.put("DEC_QR_ENABLED", true);
            properties.put("DEC_DATAMATRIX_ENABLED", true);
            properties.put("DEC_UPCA_ENABLE", true);
            properties.put("DEC_EAN13_ENABLED", true);
            properties.put("DEC_AZTEC_ENABLED", true);
            properties.put("DEC_CODABAR_ENABLED", true);
            properties.put("DEC_I25_ENABLED", false);
            properties.put("DEC_PDF417_ENABLED", false);
            properties.put("DEC_CODE39_FULL_ASCII_ENABLED", true);
            properties.put("DEC_CODE39_MAX_LENGTH", 18);
            properties.put("DEC_WINDOW_MODE", true);
            properties.put("NTF_BAD_READ_ENABLED", true);
            properties.put("DEC_EAN13_CHECK_DIGIT_TRANSMIT", true);
            properties.put("DEC_UPCA_CHECK_DIGIT_TRANSMIT", true);

            // All map entries go to the reader in a single call.
            reader.setProperties(properties);

        } catch (UnsupportedPropertyException e) {
            Log.e(TAG, "Failed to apply the barcode properties");
            Log.e(TAG, e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception occurred while applying the barcode properties");
            Log.e(TAG, e.getMessage());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @SuppressWarnings("ConstantConditions")
    public static String getRealPathFromURI_API19(Context context, Uri uri) {
        String filePath = "";
        // Expects a document id of the form "type:id" and keeps the part after the first colon, so
        // "image:42" gives "42"; an id without a colon throws ArrayIndexOutOfBoundsException.
        String imageId = DocumentsContract.getDocumentId(uri).split(":")[1];

        String[] column = {MediaStore.Images.Media.DATA};
        String selection = MediaStore.Images.Media._ID + "=?";

        // Looks the id up among external images and asks only for the DATA column.
        Cursor cursor = context.getContentResolver().
                query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, selection, new String[]{imageId}, null);

        int columnIndex = cursor.getColumnIndex(column[0]);

        // No matching row leaves filePath as the empty string.
        if (cursor.moveToFirst()) {
            filePath = cursor.getString(columnIndex);
        }
        // The cursor is closed before returning.
        cursor.close();
        return filePath;
    }

    @SuppressLint("ObsoleteSdkInt")
    static public String getRealPathFromURI_API11to18(Context context, Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        String result = null;

        CursorLoader cursorLoader = new CursorLoader(context, contentUri, proj, null, null, null);
        // loadInBackground is called directly here, so the query runs on the calling thread.
        Cursor cursor = cursorLoader.loadInBackground();

        // A null cursor gives a null result; otherwise the first row's DATA value is returned.
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            result = cursor.getString(column_index);
        }
        return result;
    }

    @SuppressWarnings("ConstantConditions")
    static public String getRealPathFromURI_BelowAPI11(Context context, Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        // Queries the content resolver directly with the given URI and returns the DATA column of
        // the first row.
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Splits on single whitespace characters, so repeated spaces yield empty tokens, and those are
     * skipped. Each kept word gets a trailing space, so "hello  2nd world" becomes "Hello 2nd
     * World " with one space at the end.
     */
    public static String capitalizeWord(String str) {
        String[] words = str.split("\\s");
        StringBuilder capitalizeWord = new StringBuilder();
        for (String w : words) {
            if (w == null || w.equals(""))
                continue;
            String first = w.substring(0, 1);
            String afterfirst = w.substring(1);

            // A word starting with a digit is copied unchanged; otherwise only its first character
            // is upper-cased.
            if (Character.isDigit(first.charAt(0))) {
                capitalizeWord.append(first);
                capitalizeWord.append(afterfirst);
                capitalizeWord.append(" ");
            } else {
                capitalizeWord.append(first.toUpperCase());
                capitalizeWord.append(afterfirst);
                capitalizeWord.append(" ");
            }
        }
        return capitalizeWord.toString();
    }

    @SuppressLint("SimpleDateFormat")
    public static String getCurrentDate() {
        // Fixing the locale keeps the output independent of the device locale; a new formatter on
        // each call avoids shared state.
        DateFormat dateFormatter = new SimpleDateFormat(comboDateFormat, Locale.CANADA);
        return dateFormatter.format(new Date());
    }

    public static String getAppLanguage(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to "en" when no language has been stored.
        return preferences.getString("app_language", "en");
    }

    static public void setAppLanguage(Context context, String language) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("app_language", language);
        // apply writes asynchronously, so the change is visible to readers at once but not yet on
        // disk.
        editor.apply();
    }

    static public void setInventoryDate(Context context, String inventoryDate) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("inventoryDate", inventoryDate);
        editor.apply();
    }

    static public String getInventoryDate(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Null when no inventory date was ever stored.
        return preferences.getString("inventoryDate", null);
    }

    static public void setDailyExpirationCheckDate(Context context, String date) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("dailyExpirationCheckDate", date);
        editor.apply();
    }

    static public String getDailyExpirationCheckDate(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Null until a check date has been stored.
        return preferences.getString("dailyExpirationCheckDate", null);
    }

    static public void setPalletDetails(String palletBarcode, Context context) {
        // Pallet data lives in its own private preferences file, separate from the default
        // preferences used above.
        SharedPreferences.Editor editor = context.getSharedPreferences("PalletDetails", Context.MODE_PRIVATE).edit();
        editor.putString("palletBarcode", palletBarcode);
        editor.apply();
    }

    static public PalletDetailsStructrue getPalletDetails(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("PalletDetails", Context.MODE_PRIVATE);

        // Always returns a new object; its barcode is null when none was stored or after
        // clearPalletDetails.
        PalletDetailsStructrue palletDetails = new PalletDetailsStructrue();

        @SuppressWarnings("ConstantConditions") String palletBarcode = prefs.getString("palletBarcode", null);

        palletDetails.setPalletBarcode(palletBarcode);
        return palletDetails;
    }

    static public void clearPalletDetails(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("PalletDetails", Context.MODE_PRIVATE).edit();
        // Clears every key in the pallet file, not just the barcode.
        editor.clear();
        editor.apply();
    }

    public static AuthorizationService createAuthorizationService(Context context) {
        Log.i(TAG, "Creating authorization service");
        ConnectionBuilderForTesting connectionBuilder = ConnectionBuilderForTesting.INSTANCE;
        // AppAuth is built with the ConnectionBuilderForTesting singleton as its connection
        // builder, and the issuer HTTPS check stays enabled.
        AppAuthConfiguration appAuthConfiguration = new AppAuthConfiguration.Builder()
                .setConnectionBuilder(connectionBuilder)
                .setSkipIssuerHttpsCheck(false)
                .build();
        return new AuthorizationService(context, appAuthConfiguration);
    }

    /**
     * Resets pallet preferences and the three transport fields; user, user ids, products, quantity
     * scale and paging values are left unchanged.
     */
    public static void initializeSavedData(Context context) {
        clearPalletDetails(context);
        setmTransportPlanning(null);
        setTransportRoute(null);
        setTransportRouteList(null);
    }

    public static void processLoginAttempts(Context context, Response response) {
        // The response body is cast to LoginAttemptResponseModel, so a body of another type throws
        // ClassCastException and a null body throws NullPointerException below.
        LoginAttemptResponseModel loginAttemptResponseModel = (LoginAttemptResponseModel) response.body();
        if (!loginAttemptResponseModel.isLocked()) {
            // Remaining attempts are computed as 5 minus the bad-login count, so 3 failures show
            // 2.
            ComboDialog.renderAlertDialog(context, null,
                    context.getString(R.string.login_attempt_failed, 5 - loginAttemptResponseModel.getBadLoginCount()));
        } else {
            ComboDialog.renderAlertDialog(context, R.string.userLocked,
                    context.getString(R.string.user_locked, loginAttemptResponseModel.getLockedTill()));
        }
    }

    /**
     * Returns a map from a key to child items. With a null parentItem, items without a parent are
     * gathered under the root string resource; otherwise items whose parent equals parentItem's id
     * are gathered under that id. Any item with children also gets its own entry keyed by its item
     * id.
     */
    public static <T extends OrderItem> HashMap<String, List<T>> segregateParentAndChildItems(ArrayList<T> orderItems, T parentItem, Context context) {
        String tree = context.getString(R.string.root);
        HashMap<String, List<T>> hashMap = new HashMap<>();

        for (T item : orderItems) {
            if (parentItem == null) {
                if (item.getParentItem() == null) {
                    if (hashMap.get(tree) == null) {
                        hashMap.put(tree, new ArrayList<>());
                    }
                    // Root items are added without a duplicate check, so an item listed twice
                    // appears twice.
                    Objects.requireNonNull(hashMap.get(tree)).add(item);
                }
            } else {
                String parentItemID = parentItem.getItemId();
                if (item.getParentItem() != null && item.getParentItem().equals(parentItemID)) {
                    if (hashMap.get(parentItemID) == null) {
                        hashMap.put(parentItemID, new ArrayList<>());
                    }
                    // Skips an item whose id is already in this parent's list, so each id appears
                    // at most once per parent.
                    if (Objects.requireNonNull(hashMap.get(parentItemID)).stream().noneMatch(orderItem -> orderItem.getItemId().equals(item.getItemId()))) {
                        Objects.requireNonNull(hashMap.get(parentItemID)).add(item);
                    }
                }
            }

            // findItemChildren returns a raw list; the raw cast below lets its elements into the
            // List<T> without a type check.
            List children = item.findItemChildren(orderItems);
            if (children != null && !children.isEmpty()) {
                if (hashMap.get(item.getItemId()) == null) {
                    hashMap.put(item.getItemId(), new ArrayList<>());
                }
                for (OrderItem nestedItem : (Iterable<OrderItem>) children) {
                    if (Objects.requireNonNull(hashMap.get(item.getItemId())).stream().noneMatch(orderItem -> orderItem.getItemId().equals(nestedItem.getItemId()))) {
                        ((List) Objects.requireNonNull(hashMap.get(item.getItemId()))).add(nestedItem);
                    }
                }
            }
        }
        return hashMap;
    }

    /**
     * totalOnly gives "(n)"; otherwise "editable/total", so 5 headers with 2 editable give "2/5",
     * and a null list gives "0/0".
     */
    public static <T extends OrderHeader> String getAggregateOrders(ArrayList<T> orderHeaders, boolean totalOnly) {
        if (totalOnly) {
            return "(" + getTotalOrders(orderHeaders) + ")";
        }
        return getTotalOrdersLinkedToUser(orderHeaders) + "/" + getTotalOrders(orderHeaders);
    }

    private static <T extends OrderHeader> int getTotalOrdersLinkedToUser(ArrayList<T> orderHeaders) {
        int totalOrdersLinkedToUser = 0;
        if (orderHeaders != null && !orderHeaders.isEmpty()) {
            for (T orderHeader : orderHeaders) {
                // Only editable orders count as linked to the user.
                if (orderHeader.isOrderEditable()) {
                    totalOrdersLinkedToUser += 1;
                }
            }
        }
        return totalOrdersLinkedToUser;
    }

    private static <T extends OrderHeader> int getTotalOrders(ArrayList<T> orderHeaders) {
        if (orderHeaders == null)
            return 0;
        return orderHeaders.size();
    }

    /**
     * Joins only non-null, non-blank strings, so ("-", "a", " ", null, "b") gives "a-b". A null
     * separator joins with nothing, and null is returned when no string was kept.
     */
    public static String seperatedConcat(String separator, String... strings) {
        if (separator == null) {
            separator = "";
        }

        StringJoiner joiner = new StringJoiner(separator);
        if (strings != null) {
            for (String str : strings) {
                if (str != null && !str.trim().isEmpty()) {
                    joiner.add(str);
                }
            }
        }
        return joiner.length() == 0 ? null : joiner.toString();
    }

    public static CreatePalletDialog createPalletDialog(ComboActivity<?, ?> comboContext, ServiceRequest serviceRequest, boolean editable) {
        // The dialog is shown immediately and returned so the caller can keep working with it.
        CreatePalletDialog createPalletDialog = new CreatePalletDialog(comboContext, serviceRequest, editable);
        createPalletDialog.getDialog().show();
        return createPalletDialog;
    }
}
