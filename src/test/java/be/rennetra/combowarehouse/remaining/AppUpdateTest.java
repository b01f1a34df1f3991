/*
 * Exercises the launch screen's app-version check against the test server's remaining endpoints.
 * The download test publishes a release and initialises WorkManager with a same-thread executor.
 * It also points external storage at the Downloads folder's parent. It then accepts the offer and
 * checks both the installer intent and the downloaded bytes. The other test leaves the server
 * without a release and checks that the check date is still stored, no dialog appears and login
 * stays enabled. Both tests launch through startApp, and checked() serves as the sign that the
 * check has run.
 */
package be.rennetra.combowarehouse.remaining;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import backend.RemainingEndpoints;
import be.rennetra.combowarehouse.AppRun;
import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.login.LaunchWarehouseApp;

public class AppUpdateTest extends AppRun {

    /**
     * Starts the launch activity with an explicit intent, so each test begins at the screen that
     * runs the version check.
     */
    private LaunchWarehouseApp startApp() {
        return start(LaunchWarehouseApp.class, new Intent(app, LaunchWarehouseApp.class));
    }

    /**
     * Only the key's presence is tested, not its value, so this turns true once the check has run,
     * whether or not a release was found.
     */
    private boolean checked() {
        return app.getSharedPreferences("UserPreference", Context.MODE_PRIVATE).contains("appVersionCheckedDate");
    }

    /** A newer release on the update host: the offer, the download, the installer. */
    @Test
    public void downloadsANewerReleaseAndHandsItToTheInstaller() throws Exception {
        // The release must be published before the launch below, because the check runs as the
        // launch screen starts.
        RemainingEndpoints area = server.area(RemainingEndpoints.class);
        area.publishRelease();
        // WorkManager, which the device starts through androidx.startup (not run under Robolectric).
        if (!WorkManager.isInitialized()) {
            // Runnable::run makes enqueued work run on the calling thread, so the download
            // completes while the test idles. The guard is needed because WorkManager rejects a
            // second initialize call in the same process.
            WorkManager.initialize(app, new Configuration.Builder().setExecutor(Runnable::run).build());
        }
        // The device's public Download folder lies in its external storage (FileProvider's external-path).
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        LaunchWarehouseApp launch = startApp();
        // The text is read from the activity's own resources, so it matches whatever locale the
        // screen uses.
        String offer = launch.getString(R.string.updateMessage);
        idleUntil("the update offer", () -> dialogText(latestDialog()).contains(offer));
        ((androidx.appcompat.app.AlertDialog) latestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AtomicReference<Intent> installer = new AtomicReference<>();
        // Every started activity is drained, since others may have been started before the
        // installer. The loop ends when the queue returns null, and an intent is kept only if its
        // type is the package-archive type.
        idleUntil("the installer", () -> {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                if ("application/vnd.android.package-archive".equals(intent.getType())) {
                    installer.set(intent);
                }
            }
            return installer.get() != null;
        });
        assertEquals(Intent.ACTION_VIEW, installer.get().getAction());
        // The authority is the package name plus ".provider", so the APK is handed over as a
        // content URI rather than a file path.
        assertEquals(app.getPackageName() + ".provider", installer.get().getData().getAuthority());
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "combowarehouse.apk");
        // The downloaded file is compared byte for byte with the published APK, so a truncated or
        // altered download fails here.
        assertArrayEquals(area.apk, Files.readAllBytes(apk.toPath()));
    }

    /** No newer version: the check is recorded, nothing is offered, login stays open. */
    @Test
    public void offersNothingWithoutANewerVersion() {
        LaunchWarehouseApp launch = startApp();
        idleUntil("the update check", this::checked);
        // The extra idle lets anything scheduled after the check run, so the null-dialog assertion
        // is not made too early.
        idle();
        assertNull(latestDialog());
        assertTrue(launch.findViewById(R.id.btnLogin).isEnabled());
        assertNotNull(app.getSharedPreferences("UserPreference", Context.MODE_PRIVATE).getString("appVersionCheckedDate", null));
    }
}
