package com.milerio.android.mlkitscanner.activity;

import androidx.preference.Preference;
import androidx.preference.SeekBarPreference;

import q3.j_2;

import app.mlkit.SelectMode;

/**
 * Updates the {@link SeekBarPreference} when the selected mode changes.
 */
public final class AutoModeChangeListener implements j_2 {

    public final SeekBarPreference preference;

    public AutoModeChangeListener(SeekBarPreference preference) {
        this.preference = preference;
    }

    @Override
    public final boolean b(Preference preference, Object value) {

        // Only the exact enum name of AUTO gives true. Any other mode, MANUAL included, gives
        // false.
        boolean auto = value.equals(SelectMode.AUTO.name());
        this.preference.v(auto);

        return true;
    }

}
