package com.milerio.android.nfcscanner.activity;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import com.milerio.android.bluescanner.office.R;

import androidx.preference.Preference.OnPreferenceChangeListener;

/**
 * The {@link OnPreferenceChangeListener} listener implementation for the {@link NFCScannerSettingsActivity}.
 */
public final class PrefixSummaryListener implements OnPreferenceChangeListener {

    public final NFCScannerSettingsActivity.SettingsFragment settingsFragment;
    /**
     * This field, not the argument of onPreferenceChange, is the preference whose summary gets
     * updated.
     */
    public final EditTextPreference preference;

    /**
     * The constructor.
     * 
     * @param settingsFragment The settings fragment.
     * @param preference the preference to change
     */
    public PrefixSummaryListener(final NFCScannerSettingsActivity.SettingsFragment settingsFragment, final EditTextPreference preference) {
        this.settingsFragment = settingsFragment;
        this.preference = preference;
    }

    /**
     * {@inheritDoc} This method implement the action to change the summary of the preference.
     * 
     * @see OnPreferenceChangeListener#onPreferenceChange( Preference, Object)
     */
    @Override
    public final boolean onPreferenceChange(final Preference preference, final Object newValue) {
        // Formats newValue rather than the stored value, so the summary shows the value passed
        // with this change. A null newValue is passed to z as is.
        final String summary = settingsFragment.getString(R.string.nfcscanner_preferences_data_prefix_summary, newValue);
        this.preference.setSummary(summary);
        // Returns true for every value. No input is checked here.
        return true;
    }
}
