/*
 * Builds the NFC-V settings page from a preference XML and keeps its hex options in step with the
 * stored values. The activity only supplies a NfcVSettingsFragment, and the fragment does the
 * work. onCreatePreferences attaches an input binder and summary providers to the data block start
 * and length fields. While the fragment is resumed it listens for shared preference changes and
 * passes each key to updateEnabledState. That method switches the hex separator and lowercase
 * options on only when NFC-V reading is on and the output format is HEX.
 */
package com.milerio.android.nfcscanner.activity;

import binding.EditTextBinder;

import app.nfc.settings.NfcScannerPreferenceKeys;
import app.nfc.settings.TagOutputFormat;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import summary.FormattedSummaryProvider;

import com.milerio.android.bluescanner.office.R;
import com.milerio.androidx.preference.TPreferencesActivity;

import com.milerio.androidx.preference.PreferenceFragmentBase;

/**
 * This class is the Android Activity, that displays the "NFC-V settings" page.
 */
public class NFCScannerNfcVSettingsActivity extends TPreferencesActivity {

    /**
     * {@inheritDoc}
     * 
     * @see TPreferencesActivity#createPreferenceFragment()
     */
    @Override
    public final PreferenceFragmentBase createPreferenceFragment() {
        // A new fragment is returned on each call, so no state is shared between fragment
        // instances.
        return new NfcVSettingsFragment();
    }

    // ----------------------------------
    // === NfcVSettingsPreferencesActivity PreferenceFragment ===
    // ----------------------------------

    /**
     * This class is the Android Preferences fragment, used to display the "NFC-V Settings" page.
     */
    public static class NfcVSettingsFragment extends PreferenceFragmentBase implements SharedPreferences.OnSharedPreferenceChangeListener {

        // ----------------------------------
        // === NfcVSettingsFragment Lifecycle methods ===
        // ----------------------------------

        @Override
        public final void onPause() {
            super.onPause();
            // This undoes the registration made in onResume, so changes are delivered only while
            // the page is in the foreground.
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public final void onResume() {
            super.onResume();
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
            // Changes made while the listener was unregistered were never delivered, so the null
            // key makes a full recompute on every resume.
            updateEnabledState(null);
        }

        @Override
        public final void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
            // Every changed key is forwarded unfiltered; updateEnabledState decides whether the
            // key affects anything.
            updateEnabledState(key);
        }

        @Override
        public final void onCreatePreferences(final String rootKey) {
            setPreferencesFromResource(R.xml.nfc_preferences_nfc_v, rootKey);

            // One binder instance is shared by both edit text preferences below.
            final EditTextBinder binder = new EditTextBinder(3);

            final EditTextPreference numberPreference = (EditTextPreference)findPreference(NfcScannerPreferenceKeys.NFC_V_DATA_BLOCK_START);
            final EditTextPreference countPreference = (EditTextPreference)findPreference(NfcScannerPreferenceKeys.NFC_V_DATA_BLOCK_LENGTH);

            // findPreference yields null when the key is absent from the loaded XML, so each field
            // is configured only if it exists.
            if (numberPreference != null) {
                numberPreference.setOnBindEditTextListener(binder);
                numberPreference.setSummaryProvider(new FormattedSummaryProvider(R.string.nfcscanner_preferences_nfc_v_dataBlock_start_summary));
            }

            if (countPreference != null) {
                countPreference.setOnBindEditTextListener(binder);
                countPreference.setSummaryProvider(new FormattedSummaryProvider(R.string.nfcscanner_preferences_nfc_v_dataBlock_length_summary));
            }
        }

        /**
         * A null key recomputes everything. When getContext() returns null, nothing happens.
         */
        public final void updateEnabledState(final String key) {
            final Context context = getContext();
            if (context != null) {
                final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

                // When the key was never stored, the default comes from resources, so a fresh
                // install follows the resource value.
                final boolean isEnabled = sharedPreferences.getBoolean(NfcScannerPreferenceKeys.NFC_V_READ_ENABLED, context.getResources().getBoolean(R.bool.nfcscanner_default_nfc_v_read_enabled));
                final String formatText = sharedPreferences.getString(NfcScannerPreferenceKeys.NFC_V_OUTPUT_FORMAT, context.getResources().getString(R.string.nfcscanner_default_nfc_v_output_format));
                // HEX stays the result when the stored text is null or names no enum constant,
                // because valueOf then throws and the catch leaves HEX in place.
                TagOutputFormat outputFormat = TagOutputFormat.HEX;
                if (formatText != null) {
                    try {
                        outputFormat = TagOutputFormat.valueOf(formatText);
                    }
                    catch (final IllegalArgumentException ex) {
                        // Do nothing
                    }
                }
                
                // Note: The "Hex separator" and "Hex lowercase" settings are disabled when NFC-V reading is disabled or the output format is not HEX
                if (key == null || key.equals(NfcScannerPreferenceKeys.NFC_V_READ_ENABLED) || key.equals(NfcScannerPreferenceKeys.NFC_V_OUTPUT_FORMAT)) {
                    // With reading on and format HEX, both options are enabled; with reading off,
                    // both are disabled whatever the format.
                    final boolean hexEnabled = isEnabled && (outputFormat == TagOutputFormat.HEX);
                    final Preference outputHexSeparator = findPreference(NfcScannerPreferenceKeys.NFC_V_OUTPUT_HEX_SEPARATOR);
                    final Preference outputHexLowercase = findPreference(NfcScannerPreferenceKeys.NFC_V_OUTPUT_HEX_LOWERCASE);
                    outputHexSeparator.setEnabled(hexEnabled);
                    outputHexLowercase.setEnabled(hexEnabled);
                }
            }
        }
    }
}
