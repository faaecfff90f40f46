package com.milerio.android.mlkitocrscanner.activity;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import com.milerio.android.bluescanner.office.R;

import androidx.preference.Preference.OnPreferenceChangeListener;

/**
 * Change listener for the data suffix preference.
 *
 */
public final class DataSuffixChangeListener implements OnPreferenceChangeListener {

    // --- members -------------------------------------------------------------

    public final OCRSettingsActivity.SettingsFragment settingsFragment;

    /**
     * The same preference this listener is attached to, so its own summary is rewritten.
     */
    public final EditTextPreference preference;

    // --- construction --------------------------------------------------------

    /**
     * Constructor of class {@link DataSuffixChangeListener}.
     *
     * @param settingsFragment    the {@link OCRSettingsActivity.SettingsFragment}
     * @param preference          the {@link EditTextPreference}
     */
    public DataSuffixChangeListener(final OCRSettingsActivity.SettingsFragment settingsFragment, final EditTextPreference preference) {
        // The fragment is kept only to format the summary string.
        this.settingsFragment = settingsFragment;
        this.preference = preference;
    }

    // --- interface OnPreferenceChangeListener ----------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onPreferenceChange(Preference unused, final Object objValue) {
        // adjust summary text to new value
        String summary = settingsFragment.getFormattedString(R.string.mlkitocr_preference_data_suffix_summary, objValue);
        // The summary is built from the new value before it is stored, so it never shows the old
        // suffix.
        preference.setSummary(summary);
        // Always true: no suffix value is refused here, empty included.
        return true;
    }
}
