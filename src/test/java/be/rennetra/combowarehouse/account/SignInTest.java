/*
 * Signs jan in through the identity server and waits until the drawer header shows jan as the user
 * id.
 */
package be.rennetra.combowarehouse.account;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;

import be.rennetra.combowarehouse.AppRun;
import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.login.MainHomePage;

public class SignInTest extends AppRun {

    /** URL, identity server login, whoami, home page with the user's name in the drawer. */
    @Test
    public void signsInThroughTheIdentityServer() {
        MainHomePage home = signIn("jan");
        // The header is filled asynchronously, so this polls until the condition holds;
        // contentEquals compares the CharSequence without converting it.
        idleUntil("the drawer header's user id",
                () -> "jan".contentEquals(((TextView) home.findViewById(R.id.nav_header_user_id)).getText()));
        assertEquals("jan", ((TextView) home.findViewById(R.id.nav_header_user_id)).getText().toString());
    }
}
