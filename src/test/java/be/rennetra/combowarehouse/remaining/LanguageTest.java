/*
 * Picks the second entry in the launch screen's language dialog. It then reads the recreated
 * screen, where the login and language buttons must show their French labels.
 */
package be.rennetra.combowarehouse.remaining;

import static org.junit.Assert.assertEquals;

import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;

import be.rennetra.combowarehouse.AppRun;
import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.login.LaunchWarehouseApp;

public class LanguageTest extends AppRun {

    /** The language button, French chosen: the launch screen comes back in French. */
    @Test
    public void launchScreenComesBackInFrench() {
        LaunchWarehouseApp launch = launch();
        launch.findViewById(R.id.changeLanguage).performClick();
        ListView languages = ((androidx.appcompat.app.AlertDialog) latestDialog()).getListView();
        // Guards the index used on the next line: position 1 must be French, or the click below
        // would choose another language.
        assertEquals("French", languages.getAdapter().getItem(1).toString());
        // Clicks a freshly built row view for position 1, with id 1, as a tap on that list row
        // would.
        languages.performItemClick(languages.getAdapter().getView(1, null, languages), 1, 1);
        idle();
        // The launch screen is recreated in the new language. The newest controller in screens
        // holds that instance, whereas the old launch reference would still carry its earlier
        // texts.
        LaunchWarehouseApp french = (LaunchWarehouseApp) screens.get(screens.size() - 1).get();
        assertEquals("Connexion", ((Button) french.findViewById(R.id.btnLogin)).getText().toString());
        assertEquals("Sélectionner la langue", ((Button) french.findViewById(R.id.changeLanguage)).getText().toString());
    }
}
