package com.milerio.androidx.preference;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

/**
 * Base of the app's AndroidX preference fragments: subclasses fill the screen in
 * {@link #onCreatePreferences(String)}.
 */
public abstract class PreferenceFragmentBase extends PreferenceFragmentCompat {

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        onCreatePreferences(rootKey);
    }

    /** Loads the screen, rooted at the given key (null for the whole screen). */
    public abstract void onCreatePreferences(String rootKey);

    /** Inflates the xml screen, rooted at rootKey. */
    public final void addPreferences(int xmlResId, String rootKey) {
        setPreferencesFromResource(xmlResId, rootKey);
    }

    public final String getFormattedString(int resId, Object... args) {
        return getString(resId, args);
    }
}
