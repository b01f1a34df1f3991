/*
 * Shows a static help screen: the base activity lifecycle loads the help layout and sets the bar
 * title from the help task string, while the mapping, value and listener hooks stay empty because
 * the screen has no controls to wire.
 */
package be.rennetra.combowarehouse.activities.help;

import android.os.Bundle;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.activities.ComboActivity;

public class AppHelpActivity extends ComboActivity {

    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.taskHelp);
    }
    @Override
    protected void mapContentView() {
        setContentView(R.layout.activity_app_help);
    }

    @Override
    protected void mapLayout() {

    }

    @Override
    protected void setValues() {

    }

    @Override
    protected void addListeners() {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Up navigation is handed to back handling, and returning true marks the event as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
