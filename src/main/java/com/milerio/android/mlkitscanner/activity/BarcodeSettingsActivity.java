/*
 * Builds the barcode settings screen from an XML preference resource and wires listeners that keep
 * summaries and enabled state matched to the stored values. The activity only supplies the
 * fragment. The fragment sets each summary once from the current value, then gives the same
 * preference to a listener that rewrites that summary on each change. The confirmation-time seek
 * bar is enabled only while the select mode is AUTO, both at creation and after later mode
 * changes.
 */
package com.milerio.android.mlkitscanner.activity;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.SeekBarPreference;

import com.milerio.android.bluescanner.office.R;
import com.milerio.androidx.preference.TPreferencesActivity;

import app.mlkit.SelectMode;
import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

public class BarcodeSettingsActivity extends TPreferencesActivity {

    @Override
    public final PreferenceFragmentCompat createPreferenceFragment() {
        return new BarcodeSettingsFragment();
    }

    public static class BarcodeSettingsFragment extends PreferenceFragmentCompat {

        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

            // Must run before the findPreference calls, since they look up keys in the hierarchy
            // this inflates.
            setPreferencesFromResource(R.xml.mlkit_root_preferences, rootKey);

            // Each lookup returns null if the key is absent from the resource, so every use below
            // is guarded.
            EditTextPreference prefEditTextPrefix = (EditTextPreference) findPreference("mlkit_data_prefix");
            EditTextPreference prefEditTextSuffix = (EditTextPreference) findPreference("mlkit_data_suffix");
            ListPreference prefSelectMode = (ListPreference) findPreference("mlkit_select_mode");

            SeekBarPreference prefSeekBarSingleResultConfirmationTime = (SeekBarPreference) findPreference("mlkit_singleresult_auto_confirmation_time");


            // Shows the stored text now; PrefixChangeListener formats the same string with each
            // new value.
            if (prefEditTextPrefix != null) {
                prefEditTextPrefix.setSummary(
                        getString(R.string.mlkit_preference_data_prefix_summary, prefEditTextPrefix.getText()));
                prefEditTextPrefix.setOnPreferenceChangeListener(new PrefixChangeListener(this, prefEditTextPrefix));
            }

            // Same pattern as the prefix, using the suffix summary string and
            // SuffixChangeListener.
            if (prefEditTextSuffix != null) {
                prefEditTextSuffix.setSummary(
                        getString(R.string.mlkit_preference_data_suffix_summary, prefEditTextSuffix.getText()));
                prefEditTextSuffix.setOnPreferenceChangeListener(new SuffixChangeListener(this,prefEditTextSuffix));
            }

            if (prefSeekBarSingleResultConfirmationTime != null) {
                // Example: with value 1500 the summary ends in " (1500ms)"; TimeChangeListener
                // builds the same format on change.
                prefSeekBarSingleResultConfirmationTime.setSummary(
                        getString(R.string.mlkit_preference_singleresult_auto_confirmation_time_summary)
                        + " ("
                        + prefSeekBarSingleResultConfirmationTime.getValue()
                        + "ms)");

                prefSeekBarSingleResultConfirmationTime.setOnPreferenceChangeListener(new TimeChangeListener(this, prefSeekBarSingleResultConfirmationTime));

                // The mode listener is attached only when the seek bar exists, because its only
                // job is toggling that seek bar.
                if (prefSelectMode != null) {
                    //Initial state follows the currently selected mode
                    boolean auto = prefSelectMode.getValue().equals(SelectMode.AUTO.name());

                    prefSeekBarSingleResultConfirmationTime.setEnabled(auto);

                    //Follow later changes of the selected mode
                    prefSelectMode.setOnPreferenceChangeListener(new AutoModeChangeListener(prefSeekBarSingleResultConfirmationTime));
                }
            }
        }
    }

}
