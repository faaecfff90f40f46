/*
 * Builds the OCR scanner's preference screen: the activity supplies a SettingsFragment that
 * inflates the root preference XML and, for the data prefix and suffix entries, shows the current
 * value in the summary and attaches listeners that redo the summary on each change.
 */
package com.milerio.android.mlkitocrscanner.activity;

import androidx.preference.EditTextPreference;

import com.milerio.android.bluescanner.office.R;
import com.milerio.androidx.preference.TPreferencesActivity;

import com.milerio.androidx.preference.PreferenceFragmentBase;

/**
 * Preference activity of the OCR scanner.
 *
 */
public class OCRSettingsActivity extends TPreferencesActivity {

    /**
     * {@inheritDoc}
     *
     * @see TPreferencesActivity#createFragment()
     */
    @Override
    public final PreferenceFragmentBase createPreferenceFragment() {
        return new SettingsFragment();
    }

    /**
     * Fragment for the preferences of {@link OCRSettingsActivity}.
     *
     */
    public static class SettingsFragment extends PreferenceFragmentBase {

        /**
         * {@inheritDoc}
         */
        @Override
        public final void onCreatePreferences(final String rootKey) {
            addPreferences(R.xml.mlkitocr_root_preferences, rootKey);

            // findPreference returns null when a key is not in the XML, so each entry is handled
            // on its own.
            EditTextPreference prefHdrPrefix = (EditTextPreference) findPreference("mlkitocr_data_prefix");
            EditTextPreference prefHdrSuffix = (EditTextPreference) findPreference("mlkitocr_data_suffix");

            if (prefHdrPrefix != null) {
                // The summary is set now because the change listener only runs on later edits;
                // getText is null while no value is stored.
                prefHdrPrefix.setSummary(getFormattedString(R.string.mlkitocr_preference_data_prefix_summary, prefHdrPrefix.getText()));
                prefHdrPrefix.setOnPreferenceChangeListener(new DataPrefixChangeListener(this, prefHdrPrefix));
            }
            if (prefHdrSuffix != null) {
                prefHdrSuffix.setSummary(getFormattedString(R.string.mlkitocr_preference_data_suffix_summary, prefHdrSuffix.getText()));
                prefHdrSuffix.setOnPreferenceChangeListener(new DataSuffixChangeListener(this, prefHdrSuffix));
            }

        }
    }
}
