/*
 * Preference screen for registration values. It loads four preferences from XML, blanks their
 * stored values each time it is created, and attaches one shared listener. The listener mirrors
 * each accepted change into the preference's summary, showing the typed text for edit-text
 * preferences and the visible entry label for list preferences.
 */
package be.rennetra.combowarehouse.activities.user;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import be.rennetra.combowarehouse.R;

public class UserRegistrationFragment extends PreferenceFragment {
    /**
     * Shared by all four preferences; the type check decides how the summary is derived.
     */
    private final Preference.OnPreferenceChangeListener listener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newVal) {

            String val = newVal.toString();

            if (preference instanceof EditTextPreference) {
                preference.setSummary(val);
            } else if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                int prefIndex = listPreference.findIndexOfValue(val);
                // A value that is not among the entry values gives index -1, which clears the
                // summary.
                CharSequence summary = prefIndex >= 0 ? listPreference.getEntries()[prefIndex] : null;
                preference.setSummary(summary);
            }

            // Returning true lets the new value be stored.
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.user_registration_preferences);

        // Each key must exist in the XML; otherwise findPreference returns null and
        // bindSummaryValue fails.
        bindSummaryValue(findPreference("r_combo_system_url"));
        bindSummaryValue(findPreference("r_combo_tenant"));
        bindSummaryValue(findPreference("r_language_preference"));
        bindSummaryValue(findPreference("r_user_name_key"));
    }


    private void bindSummaryValue(Preference pref) {
        pref.setOnPreferenceChangeListener(listener);
        // The reset is applied directly rather than through the change listener.
        if(pref instanceof EditTextPreference) {
            ((EditTextPreference) pref).setText("");
        }
        if(pref instanceof ListPreference) {
            ((ListPreference) pref).setValue("");
        }
    }
}
