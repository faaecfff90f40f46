package com.milerio.android.mlkitscanner.activity;

import androidx.preference.Preference;
import androidx.preference.SeekBarPreference;

import com.milerio.android.bluescanner.office.R;

import q3.j_2;

/**
 * Update the summary when time changes.
 */
public final class TimeChangeListener implements j_2 {

    public final SeekBarPreference preference;
    public final BarcodeSettingsActivity.BarcodeSettingsFragment fragment;

    public TimeChangeListener(BarcodeSettingsActivity.BarcodeSettingsFragment fragment, SeekBarPreference preference) {
        this.fragment = fragment;
        this.preference = preference;
    }

    @Override
    public final boolean b(Preference preference, Object value) {

        // Must match the fragment's first summary. For example, a value of 1500 ends in "
        // (1500ms)".
        String summary = fragment.x(R.string.mlkit_preference_singleresult_auto_confirmation_time_summary) + " (" + value + "ms)";
        this.preference.x(summary);

        return true;
    }

}
