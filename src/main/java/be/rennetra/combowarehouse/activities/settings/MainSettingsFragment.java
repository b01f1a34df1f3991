/*
 * Shows the settings screen for one user, taking the user name from the fragment arguments and
 * reading that user's server URL, tenant and language through UserFactory. onActivityCreated
 * inflates the preference XML and runs bindSummaryValue for four keys. Each bind copies the user's
 * stored value into the default SharedPreferences and into the widget, then calls the shared
 * change listener directly so the summary shows that value. Later edits go through the same
 * listener, which writes a changed value back to the user record with updateUser and refreshes the
 * summary. userName and mContext must be set in onActivityCreated before any listener call.
 */
package be.rennetra.combowarehouse.activities.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.utilities.UserFactory;

import java.util.Objects;

public class  MainSettingsFragment  extends PreferenceFragment {
    /**
     * Stays a single space when the fragment has no arguments; a bundle without the "userName" key
     * sets it to null instead.
     */
    private String userName = " ";
    private SharedPreferences userSharedPreference;
    /**
     * Application context, set in onActivityCreated; both the listener and bindSummaryValue use it
     * for UserFactory calls, so neither may run earlier.
     */
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The preferences must exist before findPreference is used below, so the XML is added
        // first.
        addPreferencesFromResource(R.xml.preferences);
         
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            userName = bundle.getString("userName");
        }

        mContext = getActivity().getApplicationContext();
        userSharedPreference = UserFactory.getUserSharedPreference(mContext,userName);

        // The store that the preference widgets read from; bindSummaryValue writes each user value
        // into it so the widgets start out showing this user's settings.
        SharedPreferences localSharedPreference = PreferenceManager.getDefaultSharedPreferences(mContext);

        Preference inputTamcoServerUrl = findPreference("combo_system_url");
        bindSummaryValue(inputTamcoServerUrl, localSharedPreference, userSharedPreference);

        Preference tenant = findPreference("combo_tenant");
        bindSummaryValue(tenant, localSharedPreference, userSharedPreference);

        Preference userNamePreference = findPreference("user_name_key");
        bindSummaryValue(userNamePreference, localSharedPreference, userSharedPreference);

        Preference language = findPreference("language_preference");
        bindSummaryValue(language, localSharedPreference, userSharedPreference);
    }

    /**
     * A preference value change listener that stores a changed value for the user
     * and updates the preference's summary to reflect its new value.
     */
    private final Preference.OnPreferenceChangeListener listener = new Preference.OnPreferenceChangeListener() {
        // Returning true accepts the change, so the framework then saves the new value under the
        // preference key in the default SharedPreferences; UserFactory keeps the per-user copy.
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            String stringValue = value.toString();
            if (preference instanceof EditTextPreference) {

                // Each branch compares the new value with what UserFactory already holds for this
                // user, ignoring case, and calls updateUser only when they differ, putting the new
                // value in that field's argument slot and null in the others.
                if (preference.getKey().equalsIgnoreCase("user_name_key")) {
                    if (!Objects.requireNonNull(userName).equalsIgnoreCase(stringValue)) {
                        UserFactory.updateUser(mContext, userName, stringValue, null,null,null);
                    }
                    preference.setSummary(stringValue);
                } else if (preference.getKey().equalsIgnoreCase("combo_system_url")) {
                    if (!Objects.requireNonNull(UserFactory.getUserComboUrl(mContext, userName)).equalsIgnoreCase(stringValue)) {
                        UserFactory.updateUser(mContext, userName, null, stringValue,null,null);
                    }
                    preference.setSummary(stringValue);
                }
                else if (preference.getKey().equalsIgnoreCase("combo_tenant")) {
                    if (!Objects.requireNonNull(UserFactory.getUserTenant(mContext, userName)).equalsIgnoreCase(stringValue)) {
                        UserFactory.updateUser(mContext, userName, null, null,stringValue,null);
                    }
                    preference.setSummary(stringValue);
                }
            } else if (preference instanceof ListPreference) {
                if (preference.getKey().equalsIgnoreCase("language_preference")) {
                    if (!Objects.requireNonNull(UserFactory.getUserLanguage(mContext, userName)).equalsIgnoreCase(stringValue)) {
                        UserFactory.updateUser(mContext, userName, null, null,null, stringValue);
                        ListPreference listPreference = (ListPreference) preference;
                        // findIndexOfValue gives -1 for a value that is not among the entry
                        // values, which leaves the summary null; for example, the second entry
                        // value gives 1, and the summary then shows getEntries()[1], the readable
                        // label rather than the stored value.
                        int prefIndex = listPreference.findIndexOfValue(stringValue);
                        preference.setSummary(prefIndex >= 0 ? listPreference.getEntries()[prefIndex] : null);
                    } else {
                        ListPreference listPreference = (ListPreference) preference;
                        int prefIndex = listPreference.findIndexOfValue(stringValue);
                        preference.setSummary(prefIndex >= 0 ? listPreference.getEntries()[prefIndex] : null);
                    }

                }
            }

            return true;
        }

    };

    /**
     * Sets the change listener, then loads the current value for the key (userName for the name,
     * UserFactory for the others, falling back to "") into both the default store and the widget.
     * setText and setValue do not fire the listener, so it is called by hand to fill the summary.
     * Because the value passed equals the stored one, the comparison matches, updateUser is
     * skipped and only the summary changes. A key other than these four only gets the listener.
     */
    private void bindSummaryValue(Preference preference, SharedPreferences localSharedPreference, SharedPreferences userSharedPreference) {
        preference.setOnPreferenceChangeListener(listener);
        String value = "";

        if (preference.getKey().equalsIgnoreCase("user_name_key")) {
            value = (this.userName != null) ?
                    this.userName : value;

            SharedPreferences.Editor shareEditor = localSharedPreference.edit();
            shareEditor.putString(preference.getKey(), value).apply();
            ((EditTextPreference) preference).setText(value);
            listener.onPreferenceChange(preference, Objects.requireNonNull(value));
        } else if (preference.getKey().equalsIgnoreCase("language_preference")) {
            String userLanguage = UserFactory.getUserLanguage(mContext, this.userName);
            value = (userLanguage != null) ?
                    userLanguage : value;

            SharedPreferences.Editor shareEditor = localSharedPreference.edit();
            shareEditor.putString(preference.getKey(), value).apply();
            ((ListPreference) preference).setValue(value);
            listener.onPreferenceChange(preference, Objects.requireNonNull(value));
        }

        else if (preference.getKey().equalsIgnoreCase("combo_system_url")) {
            String userComboUrl = UserFactory.getUserComboUrl(mContext, this.userName);
            value = (userComboUrl != null) ?
                    userComboUrl : value;

            SharedPreferences.Editor shareEditor = localSharedPreference.edit();
            shareEditor.putString(preference.getKey(), value).apply();
            ((EditTextPreference) preference).setText(value);
            listener.onPreferenceChange(preference, Objects.requireNonNull(value));
        }
        else if (preference.getKey().equalsIgnoreCase("combo_tenant")) {
            String userTenant = UserFactory.getUserTenant(mContext, this.userName);
            value = (userTenant != null) ?
                    userTenant : value;

            SharedPreferences.Editor shareEditor = localSharedPreference.edit();
            shareEditor.putString(preference.getKey(), value).apply();
            ((EditTextPreference) preference).setText(value);
            listener.onPreferenceChange(preference, Objects.requireNonNull(value));
        }

    }
}
