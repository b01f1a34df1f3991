/*
 * Checks that the launch screen shows two stored values. The server URL saved beforehand appears
 * in the URL field, and the version label shows one exact version text.
 */
package be.rennetra.combowarehouse;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import be.rennetra.combowarehouse.activities.login.LaunchWarehouseApp;
import be.rennetra.combowarehouse.utilities.UserFactory;

@RunWith(RobolectricTestRunner.class)
public class LaunchScreenTest {

    /** The launch screen shows the stored server URL and the app's version. */
    @Test
    public void showsStoredUrlAndVersion() {
        // The device has external storage, and knows the app's uid (Environment.isExternalStorageManager).
        ShadowEnvironment.addExternalDir("sdcard");
        // Registers the app's package name for its own uid, so that package lookups by uid find
        // the app while the launch screen starts.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setPackagesForUid(RuntimeEnvironment.getApplication().getApplicationInfo().uid,
                        RuntimeEnvironment.getApplication().getPackageName());
        // This must run before the activity is built, because the screen reads the URL while it is
        // being set up.
        UserFactory.saveBaseUrl(RuntimeEnvironment.getApplication(), "http://127.0.0.1:8080");
        // setup() drives the activity through create, start, resume and visible before the views
        // are read.
        LaunchWarehouseApp activity = Robolectric.buildActivity(LaunchWarehouseApp.class).setup().get();
        assertEquals("http://127.0.0.1:8080",
                ((TextView) activity.findViewById(R.id.etTenantUrlEditText)).getText().toString());
        // This compares against a fixed literal, so any change to the app's version text makes
        // this assertion fail.
        assertEquals("2025.10.22.01", ((TextView) activity.findViewById(R.id.lblVersion)).getText().toString());
    }
}
