/*
 * Shows the settings screen for the ML Kit scanner. onCreate loads a layout, places a
 * SettingsFragment in its settings container and turns on the action bar's up arrow, which
 * onSupportNavigateUp sends to back navigation. The fragment looks up four preferences by key and
 * gives each one it finds a summary built from its current value and a callback object built
 * around it. The wait-time preference is linked to the select-mode preference only when both are
 * found.
 */
package com.milerio.android.mlkitscanner.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SeekBarPreference;

import com.milerio.android.bluescanner.office.R;

public class MLKitPreferenceActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);
        // replace removes any fragment already in R.id.settings, so the container holds only this
        // SettingsFragment.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.settings,
                        new SettingsFragment())
                .commit();

        final androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();

        // getSupportActionBar returns null when the theme has no action bar, so the up arrow is
        // enabled only when a bar exists.
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        // Returning true reports the up navigation as handled.
        return true;
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public final void y0(String rootKey) {

            z0(rootKey, R.xml.mlkit_root_preferences);

            // findPreference returns null when no preference has the key, so each preference below
            // is used only inside a null check.
            final SeekBarPreference preference = ((SeekBarPreference)
                    findPreference("mlkit_firstsingle_waittime_preference"));

            final ListPreference selectModePreference =
                    findPreference("mlkit_select_mode");

            final EditTextPreference prefixPreference =
                    findPreference("mlkit_data_prefix");

            final EditTextPreference suffixPreference =
                    findPreference("mlkit_data_suffix");


            if (prefixPreference != null){

                prefixPreference.setSummary(
                        getString(R.string.mlkit_preference_data_prefix_summary,
                                prefixPreference.getText()));

                prefixPreference.v =
                        new PrefixPreferenceCallback(this, prefixPreference);
            }
            if (suffixPreference != null){

                suffixPreference.setSummary(
                        getString(R.string.mlkit_preference_data_suffix_summary,
                                suffixPreference.getText()));

                suffixPreference.v =
                        new SuffixPreferenceCallback(this, suffixPreference);
            }

            if (preference != null){

                // The summary joins the resource text with the current value, so a value of 300
                // shows as "... (300ms)".
                preference.setSummary(
                        getString(R.string.
                                mlkit_preference_firstsingle_waittime_summary)
                                + " (" + preference.getValue() + "ms)");

                preference.v =
                        new WaitTimePreferenceCallback(this, preference);

                // The select-mode callback is built around the wait-time preference, so it is
                // attached only when that preference exists too.
                if (selectModePreference != null){

                    // The wait time only applies to the first-single select mode
                    preference.D(selectModePreference.getValue().equals
                            ("SELECT_MODE_FIRST_SINGLE"));

                    selectModePreference.v =
                            new SelectModePreferenceCallback(preference);
                }
            }
        }
    }
}
