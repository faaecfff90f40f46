/*
 * Refreshes an edit-text preference's summary with the suffix being entered, formatting it through
 * the fragment's suffix summary string, and returns true so the new value is persisted.
 */
package com.milerio.android.mlkitscanner.activity;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import com.milerio.android.bluescanner.office.R;

import androidx.preference.Preference.OnPreferenceChangeListener;

public final class SuffixChangeListener implements OnPreferenceChangeListener {

    public final EditTextPreference preference;
    public final BarcodeSettingsActivity.BarcodeSettingsFragment fragment;

    public SuffixChangeListener(BarcodeSettingsActivity.BarcodeSettingsFragment fragment, EditTextPreference preference) {
        this.fragment = fragment;
        this.preference = preference;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object value) {

        // value is the not-yet-saved text, so the preference's own getText() would still return
        // the old suffix at this point.
        String summary = fragment.getString(R.string.mlkit_preference_data_suffix_summary, value);
        this.preference.setSummary(summary);

        return true;
    }

}
