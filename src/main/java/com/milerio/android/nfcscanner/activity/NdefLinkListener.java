package com.milerio.android.nfcscanner.activity;

import android.content.Context;
import android.content.Intent;

import androidx.preference.Preference;

import androidx.preference.Preference.OnPreferenceClickListener;

/**
 * The {@link OnPreferenceClickListener} listener implementation for the {@link NFCScannerSettingsActivity}.
 */
public final class NdefLinkListener implements OnPreferenceClickListener {

    /**
     * Both fields are set once in the constructor and used on every click.
     */
    public final NFCScannerSettingsActivity.SettingsFragment settingsFragment;
    public final Context context;

    /**
     * The constructor.
     * 
     * @param settingsFragment The settings fragment.
     * @param context The context
     */
    public NdefLinkListener(final NFCScannerSettingsActivity.SettingsFragment settingsFragment, final Context context) {
        this.settingsFragment = settingsFragment;
        this.context = context;
    }

    /**
     * {@inheritDoc}
     *
     * @see OnPreferenceClickListener#onPreferenceClick(Preference)
     */
    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        // The clicked preference is ignored, and the target is always
        // NFCScannerNdefSettingsActivity. The explicit Intent is built from the stored context and
        // handed to the fragment to start.
        final Intent intent = new Intent(context, NFCScannerNdefSettingsActivity.class);
        settingsFragment.startActivity(intent);
        return true;
    }
}
