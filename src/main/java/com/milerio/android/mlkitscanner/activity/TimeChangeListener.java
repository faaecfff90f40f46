/*
 * Rewrites the seek-bar summary as the fragment's confirmation-time text followed by the new value
 * in milliseconds, returning true so the value is saved.
 */
package com.milerio.android.mlkitscanner.activity;

import androidx.preference.Preference;
import androidx.preference.SeekBarPreference;

import com.milerio.android.bluescanner.office.R;

import androidx.preference.Preference.OnPreferenceChangeListener;

/**
 * Update the summary when time changes.
 */
public final class TimeChangeListener implements OnPreferenceChangeListener {

    public final SeekBarPreference preference;
    public final BarcodeSettingsActivity.BarcodeSettingsFragment fragment;

    public TimeChangeListener(BarcodeSettingsActivity.BarcodeSettingsFragment fragment, SeekBarPreference preference) {
        this.fragment = fragment;
        this.preference = preference;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object value) {

        // Example: value 2000 gives the summary text plus " (2000ms)", the same form
        // BarcodeSettingsFragment sets at creation.
        String summary = fragment.getString(R.string.mlkit_preference_singleresult_auto_confirmation_time_summary) + " (" + value + "ms)";
        this.preference.setSummary(summary);

        return true;
    }

}
