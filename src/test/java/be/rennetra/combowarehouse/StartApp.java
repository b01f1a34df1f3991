/*
 * Starts the whole app by hand against a local back end and records what the launch screen looks
 * like. The server is started first and its URL is stored, so the launch activity picks it up when
 * built. The decor view is then measured, laid out and drawn into a 480 by 800 bitmap, which is
 * written as a PNG. Finally, printTexts walks the view tree and prints every visible text or hint.
 * The server stays open for all of these steps and is closed when the outer try block ends.
 */
package be.rennetra.combowarehouse;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import backend.BackendServer;
import be.rennetra.combowarehouse.activities.login.LaunchWarehouseApp;
import be.rennetra.combowarehouse.utilities.UserFactory;

/**
 * The start (README): brings up the back-end replacement, stores its URL as the server URL, launches the
 * launch screen under Robolectric, saves a screenshot to target/launch-screen.png and prints the texts.
 * Left out of the test run by the pom; run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * This has no assertions; it passes unless a step throws, such as the server start or the file
     * write.
     */
    @Test
    public void start() throws Exception {
        // try-with-resources closes the server even when a later step throws, so the port is not
        // left open after the run.
        try (BackendServer server = BackendServer.start()) {
            System.out.println("Server URL: " + server.url());
            // The device has external storage, and knows the app's uid (Environment.isExternalStorageManager).
            ShadowEnvironment.addExternalDir("sdcard");
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .setPackagesForUid(RuntimeEnvironment.getApplication().getApplicationInfo().uid,
                        RuntimeEnvironment.getApplication().getPackageName());
            // The URL of the server just started replaces any stored one, so the launch screen
            // points at this run's back end.
            UserFactory.saveBaseUrl(RuntimeEnvironment.getApplication(), server.url());
            LaunchWarehouseApp activity = Robolectric.buildActivity(LaunchWarehouseApp.class).setup().get();
            // Without the native graphics mode on the class, drawing would not produce real pixels
            // in the bitmap.
            View root = activity.getWindow().getDecorView();
            // The views are measured and laid out at exactly 480 by 800 so their size matches the
            // bitmap drawn into next. Without this they would have no size and draw nothing.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, so the write fails if no target
            // folder exists there.
            try (OutputStream out = new FileOutputStream("target/launch-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/launch-screen.png");
            printTexts(root);
        }
    }

    /**
     * Prints texts depth-first in child order. A view that is not VISIBLE returns before its
     * children are visited, so a hidden group hides its whole subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Shown text wins. An empty text falls back to the hint, marked with "(hint) ", and a
            // view with neither gives an empty string, which is not printed.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() == null ? "" : "(hint) " + text.getHint();
            if (!shown.isEmpty()) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // The recursion has no depth limit; each level adds a stack frame.
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
