package be.rennetra.combowarehouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.honeywell.aidc.BarcodeReadEvent;
import com.honeywell.aidc.BarcodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import be.rennetra.combowarehouse.activities.login.LaunchWarehouseApp;
import be.rennetra.combowarehouse.activities.login.LoginWarehouseApp;
import be.rennetra.combowarehouse.activities.login.MainHomePage;
import be.rennetra.combowarehouse.activities.login.RedirectUriReceiverActivity;
import be.rennetra.combowarehouse.enums.HomeScreenCategory;
import be.rennetra.combowarehouse.remote.RetrofitClient;
import be.rennetra.combowarehouse.utilities.Utils;
import net.openid.appauth.AuthorizationManagementActivity;

/**
 * Runs the app from its start against the back-end replacement, as a user on the handheld would:
 * screens are started from the intents the app sends, scans arrive through onBarcodeEvent, and the
 * identity server's page in the browser is played by posting the credentials to it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
    private static final long WAIT_MS = 15_000;
    private static final String BROWSER = "org.example.browser";

    protected BackendServer server;
    protected Application app;
    /** Every activity this run started, newest last. */
    protected final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void startServerAndDevice() throws IOException {
        server = BackendServer.start();
        app = RuntimeEnvironment.getApplication();
        // The device has external storage and knows the app's uid (Environment.isExternalStorageManager).
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(app.getPackageManager()).setPackagesForUid(app.getApplicationInfo().uid, app.getPackageName());
        installBrowser();
        // A new device: the app's static state starts empty, as after a fresh start of the app.
        Utils.setUserDetailEntity(null);
        Utils.setUserIds(null);
        Utils.setComboProducts(null);
        Utils.setQuantityScale(-1);
        Utils.containerTypeExists = false;
        Utils.initializeSavedData(app);
        RetrofitClient.unauthenticatedRetrofit = null;
        // A fresh device: FileProvider keeps its roots in a static cache, which would still name the
        // storage folders of an earlier run.
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The device plays sounds (ComboActivity.warn's beep).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    /**
     * Nothing of this test may reach the next: the app's open requests are answered and what they
     * posted runs before the replacement stops (a request failing on the stopped server would post
     * its callback into the next test). Three quiet rounds in a row, as a call handed to OkHttp is
     * named on its thread only once that thread picks it up.
     */
    @After
    public void stopServer() {
        boolean settled = settle(AppRun::requestsOpen);
        server.stop();
        if (!settled) {
            fail("the app's requests were still open at the end of the test");
        }
    }

    /** Whether a request of the app is under way: OkHttp names the thread running a call after its URL. */
    private static boolean requestsOpen() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("OkHttp http")) {
                return true;
            }
        }
        return false;
    }

    /** A browser for AppAuth to open the identity server's pages in. */
    private void installBrowser() {
        PackageInfo browser = new PackageInfo();
        browser.packageName = BROWSER;
        browser.signatures = new Signature[]{new Signature("0102")};
        shadowOf(app.getPackageManager()).installPackage(browser);
        ComponentName component = new ComponentName(BROWSER, BROWSER + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        try {
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The launch screen, with the server's URL typed into its field. */
    protected LaunchWarehouseApp launch() {
        LaunchWarehouseApp launch = start(LaunchWarehouseApp.class, new Intent(app, LaunchWarehouseApp.class));
        idle();
        dismissDialogs();
        ((TextView) launch.findViewById(R.id.etTenantUrlEditText)).setText(server.url());
        return launch;
    }

    /** Signs the seeded user in with the password from the data file. */
    protected MainHomePage signIn(String userId) {
        return signIn(userId, server.state().user(userId).password);
    }

    /** Launch screen, Login, the identity server's form in the browser, redirect, whoami, home page. */
    protected MainHomePage signIn(String userId, String password) {
        LaunchWarehouseApp launch = launch();
        launch.findViewById(R.id.btnLogin).performClick();
        LoginWarehouseApp login = next(LoginWarehouseApp.class);
        String location = browse(login, userId, password);
        assertNotNull("the identity server refused " + userId, location);
        returnFromBrowser(login, location);
        MainHomePage home = next(MainHomePage.class);
        idle();
        return home;
    }

    /**
     * Plays the user at the identity server's page that AppAuth opens for the given screen: posts the
     * credentials and returns the redirect it answers with (null when it refuses them).
     */
    protected String browse(Activity from, String userId, String password) {
        return postLogin(openBrowser(from), userId, password);
    }

    /** AppAuth's screen, started for a screen of the app, and the intent that started it. */
    private ActivityController<AuthorizationManagementActivity> appAuth;
    private Intent toAppAuth;

    /** Starts AppAuth's screen from the intent the given screen sent; the page it opens in the browser. */
    private Uri openBrowser(Activity from) {
        toAppAuth = nextIntent(from, AuthorizationManagementActivity.class);
        appAuth = Robolectric.buildActivity(AuthorizationManagementActivity.class, toAppAuth).setup();
        Intent browser = shadowOf(appAuth.get()).getNextStartedActivity();
        assertNotNull("AppAuth opened no browser", browser);
        return browser.getData();
    }

    /** The browser hands the redirect URI back to the app, as the system does; AppAuth answers the screen. */
    protected void returnFromBrowser(Activity waiting, String redirect) {
        Intent redirectIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(redirect));
        ActivityController<RedirectUriReceiverActivity> receiver =
                Robolectric.buildActivity(RedirectUriReceiverActivity.class, redirectIntent).setup();
        Intent response = shadowOf(receiver.get()).getNextStartedActivity();
        appAuth.pause().newIntent(response).resume();
        shadowOf(waiting).receiveResult(toAppAuth, shadowOf(appAuth.get()).getResultCode(),
                shadowOf(appAuth.get()).getResultIntent());
        idle();
    }

    /**
     * The browser AppAuth opens for the screen (e.g. the end-session page) is visited and closed by
     * the user; AppAuth then answers the screen as cancelled.
     */
    protected void visitAndCloseBrowser(Activity from) {
        Uri page = openBrowser(from);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(page.toString()).openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.getResponseCode();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        appAuth.pause().resume();
        shadowOf(from).receiveResult(toAppAuth, shadowOf(appAuth.get()).getResultCode(),
                shadowOf(appAuth.get()).getResultIntent());
        idle();
    }

    private static String postLogin(Uri page, String userId, String password) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(page.toString()).openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            String form = "username=" + URLEncoder.encode(userId, "UTF-8")
                    + "&password=" + URLEncoder.encode(password, "UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            return status == 302 || status == 303 ? connection.getHeaderField("Location") : null;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Builds a screen with the given intent and brings it to the front. */
    protected <A extends Activity> A start(Class<A> type, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /**
     * Waits (idling the main looper, bounded) until one of this run's screens starts a screen of the
     * given type, then builds it from that intent and returns it.
     */
    protected <A extends Activity> A next(Class<A> type) {
        return start(type, nextIntent(null, type));
    }

    /** The next intent started for the type, by the given screen or by any screen of this run. */
    protected Intent nextIntent(Activity from, Class<?> type) {
        long end = System.currentTimeMillis() + WAIT_MS;
        List<String> seen = new ArrayList<>();
        while (System.currentTimeMillis() < end) {
            idleOnce();
            List<Activity> sources = new ArrayList<>();
            if (from != null) {
                sources.add(from);
            }
            for (ActivityController<?> screen : screens) {
                sources.add(screen.get());
            }
            for (Activity source : sources) {
                Intent intent;
                while ((intent = shadowOf(source).getNextStartedActivity()) != null) {
                    if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                        return intent;
                    }
                    seen.add(String.valueOf(intent));
                }
            }
            pause();
        }
        fail("no " + type.getSimpleName() + " was started; started instead: " + seen + "; toast: "
                + ShadowToast.getTextOfLatestToast() + "; dialog: " + dialogText(ShadowDialog.getLatestDialog()));
        return null;
    }

    /**
     * Idles the main looper until it and the server stay quiet a moment (bounded), so that pending
     * server answers land.
     */
    protected void idle() {
        settle(() -> server.quietMillis() < 150);
    }

    /**
     * Idles the main looper until, three rounds in a row, it has nothing due and the other work is
     * not busy (bounded); whether that happened.
     */
    private static boolean settle(BooleanSupplier working) {
        int quiet = 0;
        for (int round = 0; quiet < 3 && round < 500; round++) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || working.getAsBoolean();
            idleOnce();
            quiet = busy ? 0 : quiet + 1;
            pause();
        }
        return quiet == 3;
    }

    /** Idles until the condition holds, for at most WAIT_MS. */
    protected void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (System.currentTimeMillis() < end) {
            idleOnce();
            if (condition.getAsBoolean()) {
                return;
            }
            pause();
        }
        fail("timed out waiting for " + what + "; toast: " + ShadowToast.getTextOfLatestToast()
                + "; dialog: " + dialogText(ShadowDialog.getLatestDialog()));
    }

    private static void idleOnce() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** A hardware scan on the given screen, delivered as the scanner does. */
    protected void scan(Activity screen, String text) {
        ((BarcodeReader.BarcodeListener) screen).onBarcodeEvent(new BarcodeReadEvent(text));
        idle();
    }

    /** The camera app answers a photo screen: it writes a small JPEG where the app asked, and returns OK. */
    protected void takePhoto(Activity screen) {
        screen.findViewById(R.id.captureImageButton).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(screen.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
    }

    /** Taps a tile of the home page's grid. */
    protected void tapTile(MainHomePage home, HomeScreenCategory tile) {
        RecyclerView grid = home.findViewById(R.id.homeScreenRecyclerView);
        String label = home.getString(tile.getText());
        idleUntil("the " + label + " tile", () -> findTile(grid, label) != null);
        findTile(grid, label).performClick();
        idle();
    }

    /** The home grid's tile with this label; the grid is laid out whole, as on a tall screen. */
    protected static View findTile(RecyclerView grid, String label) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        grid.layout(0, 0, 480, grid.getMeasuredHeight());
        return findText(grid, label);
    }

    /** The first visible view below root showing exactly this text (or its clickable parent row). */
    protected static View findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            View view = root;
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            return view.isClickable() ? view : root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The dialog shown last (any kind: AppCompat, Material or framework), or null. */
    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** All texts of a dialog's window, joined; "" when there is none. */
    protected static String dialogText(Dialog dialog) {
        if (dialog == null || dialog.getWindow() == null) {
            return "";
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(dialog.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    /** All visible texts of a screen, joined with " | ". */
    protected static String screenText(Activity screen) {
        StringBuilder texts = new StringBuilder();
        collectTexts(screen.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** Closes the dialogs shown so far (e.g. the update check's alert at start). */
    protected static void dismissDialogs() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /** The latest toast's text, or null. */
    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Grants runtime permissions, as the device's user does at the prompt. */
    protected void grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
    }

    protected static void assertShows(Activity screen, String text) {
        assertTrue("screen shows " + text + ": " + screenText(screen), screenText(screen).contains(text));
    }
}
