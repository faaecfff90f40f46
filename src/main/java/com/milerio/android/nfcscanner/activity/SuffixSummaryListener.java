package com.milerio.android.nfcscanner.activity;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import com.milerio.android.bluescanner.office.R;

import androidx.preference.Preference.OnPreferenceChangeListener;

/**
 * The {@link OnPreferenceChangeListener} listener implementation for the {@link NFCScannerSettingsActivity}.
 */
public final class SuffixSummaryListener implements OnPreferenceChangeListener {

    public final NFCScannerSettingsActivity.SettingsFragment settingsFragment;
    /**
     * This field, not the argument of onPreferenceChange, is the preference whose summary gets
     * updated.
     */
    public final EditTextPreference preference;

    /**
     * The constructor.
     * 
     * @param fragment The settings fragment.
     * @param preference the preference to change
     */
    public SuffixSummaryListener(final NFCScannerSettingsActivity.SettingsFragment fragment, final EditTextPreference preference) {
        this.settingsFragment = fragment;
        this.preference = preference;
    }

    /**
     * {@inheritDoc} This method implement the action to change the summary of the preference.
     * 
     * @see OnPreferenceChangeListener#onPreferenceChange(Preference, Object)
     */
    @Override
    public final boolean onPreferenceChange(final Preference preference, final Object newValue) {
        // Formats newValue rather than the stored value, so the summary shows the value passed
        // with this change. A null newValue is passed to z as is.
        final String summary = settingsFragment.getString(R.string.nfcscanner_preferences_data_suffix_summary, newValue);
        this.preference.setSummary(summary);
        // Returns true for every value. No input is checked here.
        return true;
    }
}
