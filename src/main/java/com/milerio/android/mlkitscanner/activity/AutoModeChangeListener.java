/*
 * Enables or disables a seek-bar preference depending on whether the newly chosen mode string
 * equals the AUTO mode's name, and always returns true so the change is saved.
 */
package com.milerio.android.mlkitscanner.activity;

import androidx.preference.Preference;
import androidx.preference.SeekBarPreference;

import androidx.preference.Preference.OnPreferenceChangeListener;

import app.mlkit.SelectMode;

/**
 * Updates the {@link SeekBarPreference} when the selected mode changes.
 */
public final class AutoModeChangeListener implements OnPreferenceChangeListener {

    public final SeekBarPreference preference;

    public AutoModeChangeListener(SeekBarPreference preference) {
        this.preference = preference;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object value) {

        // value is the new entry value before it is stored; any mode other than AUTO, such as
        // MANUAL, disables the seek bar.
        boolean auto = value.equals(SelectMode.AUTO.name());
        this.preference.setEnabled(auto);

        return true;
    }

}
