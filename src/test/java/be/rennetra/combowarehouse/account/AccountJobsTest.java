/*
 * Runs the account flows end to end on top of AppRun's helpers and the local back end: sign-in by
 * login code or password, server URL checks, pre-configuration by scanned code, the home page,
 * profile, settings, logout, screen saver, token refresh and the Help tile. Each test drives the
 * real activities by clicks, menu actions and scans, then asks next for the activity it expects to
 * have been started. Asynchronous results are awaited with idleUntil polling a condition, not with
 * a single idle. Several tests first sign in as a user from the server state, because later
 * screens need stored credentials.
 */
package be.rennetra.combowarehouse.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import be.rennetra.combowarehouse.AppRun;
import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.help.AppHelpActivity;
import be.rennetra.combowarehouse.activities.login.LaunchWarehouseApp;
import be.rennetra.combowarehouse.activities.login.LoginWarehouseApp;
import be.rennetra.combowarehouse.activities.login.MainHomePage;
import be.rennetra.combowarehouse.activities.login.ScreenSaverActivity;
import be.rennetra.combowarehouse.activities.settings.SettingsActivity;
import be.rennetra.combowarehouse.activities.user.UserProfile;
import be.rennetra.combowarehouse.activities.user.UserRegistration;
import be.rennetra.combowarehouse.enums.HomeScreenCategory;
import be.rennetra.combowarehouse.utilities.UserFactory;
import be.rennetra.combowarehouse.utilities.Utils;

public class AccountJobsTest extends AppRun {

    /**
     * Fires the drawer menu item's action as if it were tapped, with no flags. It then idles so
     * the posted work runs before the caller looks for the next activity.
     */
    private void openDrawerItem(MainHomePage home, int itemId) {
        NavigationView drawer = home.findViewById(R.id.navigation_view);
        drawer.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** After a first sign-in stored the identity server, scanning a login code signs the user in. */
    @Test
    public void scannedLoginCodeSignsIn() {
        // The first sign-in is what stores the identity server. Clearing the credentials and
        // finishing the home page then puts the app back on the launch screen with that server
        // known.
        MainHomePage first = signIn("jan");
        UserFactory.removeCredentials(app);
        first.finish();
        LaunchWarehouseApp launch = launch();
        // The login code is taken from marie's record in the server state, so a different user
        // from the first sign-in is proven.
        scan(launch, server.state().user("marie").loginCode);
        next(MainHomePage.class);
        // The id is marie, not jan, so the stored identity came from the scan and not from the
        // earlier sign-in.
        assertEquals("marie", UserFactory.getUserId(app));
    }

    /** Error path: an unknown code is refused, and the user stays on the launch screen. */
    @Test
    public void unknownLoginCodeIsRefused() {
        signIn("jan");
        UserFactory.removeCredentials(app);
        LaunchWarehouseApp launch = launch();
        scan(launch, "NO-SUCH-CODE");
        assertNull(UserFactory.getUserId(app));
        // The refusal is checked through the text of the newest dialog, which must contain the
        // user-fetch error message.
        assertTrue(dialogText(latestDialog()).contains(launch.getString(R.string.userFetchError)));
    }

    /** Error paths: an empty or non-http URL shows the field's error, and nothing starts. */
    @Test
    public void badServerUrlShowsFieldError() {
        LaunchWarehouseApp launch = launch();
        TextInputLayout field = launch.findViewById(R.id.etTenantUrlInputLayout);
        ((TextView) launch.findViewById(R.id.etTenantUrlEditText)).setText("");
        launch.findViewById(R.id.btnLogin).performClick();
        assertEquals(launch.getString(R.string.registerToLogin), String.valueOf(field.getError()));
        ((TextView) launch.findViewById(R.id.etTenantUrlEditText)).setText("file:///warehouse");
        launch.findViewById(R.id.btnLogin).performClick();
        assertEquals(launch.getString(R.string.urlRule), String.valueOf(field.getError()));
        // Neither rejected click may start an activity.
        assertNull(shadowOf(launch).getNextStartedActivity());
    }

    /** Error path: a wrong password at the identity server leaves the user signed out. */
    @Test
    public void wrongPasswordStaysSignedOut() {
        LaunchWarehouseApp launch = launch();
        launch.findViewById(R.id.btnLogin).performClick();
        LoginWarehouseApp login = next(LoginWarehouseApp.class);
        // browse returns null here for the wrong password, and no user id is stored afterwards.
        assertNull(browse(login, "jan", "wrong"));
        assertNull(UserFactory.getUserId(app));
    }

    /** The server URL and tenant from a scanned [COMBO-CONFIG] code are saved for the launch screen. */
    @Test
    public void preConfiguresServerFromScannedCode() {
        LaunchWarehouseApp launch = launch();
        shadowOf(launch).clickMenuItem(R.id.action_settings);
        UserRegistration registration = next(UserRegistration.class);
        // The scanned text is the [COMBO-CONFIG] marker followed by JSON holding the url and the
        // tenant.
        scan(registration, "[COMBO-CONFIG]{\"url\":\"https://warehouse.example.test\",\"tenant\":\"demo\"}");
        // The values only persist once the test button opens the dialog and its save button is
        // pressed.
        registration.findViewById(R.id.loginTestButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.savePreferenceBtn).performClick();
        LaunchWarehouseApp again = next(LaunchWarehouseApp.class);
        assertEquals("https://warehouse.example.test",
                ((TextView) again.findViewById(R.id.etTenantUrlEditText)).getText().toString());
        assertEquals("demo", UserFactory.getTenant(app));
    }

    /** The home page fills the drawer header, stores the scale and the manual-input flag. */
    @Test
    public void homePageStartUp() {
        MainHomePage home = signIn("jan");
        // The user details arrive asynchronously, so the header name is read only after they are
        // set.
        idleUntil("user details", () -> Utils.getUserDetailEntity() != null);
        assertEquals("Jan Peeters", ((TextView) home.findViewById(R.id.nav_header_user_name)).getText().toString());
        // The test expects a quantity scale of 3 for jan once the server's answer has been
        // applied.
        idleUntil("the quantity scale", () -> Utils.getQuantityScale() == 3);
        // The flag is read from jan's own preferences with a default of false, so it passes only
        // if it was actually stored as true.
        assertTrue(UserFactory.getUserSharedPreference(app, "jan").getBoolean("isManualInputAllowed", false));
        assertNotNull(findTile(home.findViewById(R.id.homeScreenRecyclerView), home.getString(R.string.taskHelp)));
    }

    /** A user with a location workflow gets its tile once the container types have arrived. */
    @Test
    public void locationWorkflowTileAppears() {
        MainHomePage home = signIn("marie");
        // This polls because the tile is added only after a later response, the container types,
        // has arrived.
        idleUntil("the location workflow tile", () -> findTile(home.findViewById(R.id.homeScreenRecyclerView),
                home.getString(R.string.location_workflow)) != null);
    }

    /** My profile shows the user's details. */
    @Test
    public void profileShowsUserDetails() {
        MainHomePage home = signIn("jan");
        idleUntil("user details", () -> Utils.getUserDetailEntity() != null);
        openDrawerItem(home, R.id.my_profile);
        UserProfile profile = next(UserProfile.class);
        assertEquals("jan", ((TextView) profile.findViewById(R.id.user_profile_id)).getText().toString());
        assertShows(profile, "Jan");
    }

    /**
     * Settings open after a sign-in; the language row shows the user's language and a change is
     * stored for the user; the connection test pings with the user's credentials.
     */
    @Test
    public void settingsAndConnectionTest() {
        MainHomePage home = signIn("jan");
        openDrawerItem(home, R.id.my_settings);
        SettingsActivity settings = next(SettingsActivity.class);
        // The preference fragment is found through the framework fragment manager, matching the
        // android.preference classes it uses.
        ListPreference language = (ListPreference) ((PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(R.id.fragment_setting_container)).findPreference("language_preference");
        assertEquals("English", language.getSummary().toString());
        // The change listener is called directly instead of going through the list dialog. It both
        // stores nl for jan and updates the summary to Dutch.
        language.getOnPreferenceChangeListener().onPreferenceChange(language, "nl");
        assertEquals("nl", UserFactory.getUserLanguage(app, "jan"));
        assertEquals("Dutch", language.getSummary().toString());

        // The test runs twice: the right password must give the success toast, and the wrong one
        // must give the errorTryWithHttps toast.
        settings.findViewById(R.id.loginTestButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.login_name)).setText("jan");
        ((TextView) dialog.findViewById(R.id.login_password)).setText("jan-pass");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("the connection test", () -> settings.getString(R.string.connectionSuccess).equals(latestToast()));

        settings.findViewById(R.id.loginTestButton).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.login_name)).setText("jan");
        ((TextView) dialog.findViewById(R.id.login_password)).setText("wrong");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("the refused connection test", () -> settings.getString(R.string.errorTryWithHttps).equals(latestToast()));
    }

    /** Logout ends the session at the identity server and returns to the launch screen. */
    @Test
    public void logoutReturnsToLaunchScreen() {
        MainHomePage home = signIn("jan");
        openDrawerItem(home, R.id.logout_combo_app);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        visitAndCloseBrowser(home);
        next(LaunchWarehouseApp.class);
        assertNull(UserFactory.getUserId(app));
        // The server keeps no session for jan, so the logout reached the identity server and was
        // not only cleared locally.
        assertTrue(server.tokens().sessionsOf("jan").isEmpty());
    }

    /** After 5 idle minutes the screen saver covers the screen; a touch closes it. */
    @Test
    public void screenSaverAfterFiveIdleMinutes() {
        signIn("jan");
        // Moves the main looper clock forward five minutes and runs the delayed tasks that fall
        // due, which includes starting the screen saver.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        ScreenSaverActivity saver = next(ScreenSaverActivity.class);
        // A single ACTION_DOWN at (10, 10) with zero times and no meta state is enough to close
        // the saver.
        saver.findViewById(R.id.content_view).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(saver.isFinishing());
    }

    /** An expired access token is refreshed on the 401, and the call goes through. */
    @Test
    public void expiredTokenIsRefreshed() {
        MainHomePage home = signIn("jan");
        idle();
        // The second value of the credentials pair is the token before expiry, kept so it can be
        // compared afterwards.
        String before = UserFactory.getUserCredentials(app).second;
        server.tokens().expireAccessTokens("jan");
        // The cached user details are cleared, so opening the profile must call the server with
        // the expired token, get the 401 and refresh.
        Utils.setUserDetailEntity(null);
        openDrawerItem(home, R.id.my_profile);
        idleUntil("user details after the refresh", () -> Utils.getUserDetailEntity() != null);
        // A different stored token proves the refresh happened, not just that the details were
        // fetched.
        assertFalse(before.equals(UserFactory.getUserCredentials(app).second));
    }

    /** The Help tile opens the help screen. */
    @Test
    public void helpTileOpensHelp() {
        MainHomePage home = signIn("jan");
        tapTile(home, HomeScreenCategory.Help);
        assertNotNull(next(AppHelpActivity.class));
    }
}
