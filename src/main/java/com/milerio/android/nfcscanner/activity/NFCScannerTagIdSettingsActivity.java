/*
 * Builds the TagID settings page and updates two parts of it from stored values. The activity only
 * supplies a TagIdSettingsFragment. While resumed, the fragment listens for shared preference
 * changes and forwards each key to updateEnabledState, and onResume forces a full pass with a null
 * key. That method rewrites the reversed output summary from the technologies read for it. It also
 * enables the hex separator and lowercase options only when TagID reading is on and the output
 * format is HEX.
 */
package com.milerio.android.nfcscanner.activity;

import app.nfc.settings.TagOutputFormat;
import app.nfc.settings.NfcScannerPreferenceKeys;
import app.nfc.settings.NfcSettings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.preference.Preference;

import com.milerio.android.bluescanner.office.R;
import com.milerio.androidx.preference.TPreferencesActivity;

import java.util.AbstractCollection;

import com.milerio.androidx.preference.PreferenceFragmentBase;

/**
 * This class is the Android Activity, that displays the "TagID settings" page.
 */
public class NFCScannerTagIdSettingsActivity extends TPreferencesActivity {

    /**
     * {@inheritDoc}
     * 
     * @see TPreferencesActivity#createPreferenceFragment()
     */
    @Override
    public final PreferenceFragmentBase createPreferenceFragment() {
        // Each call creates a fresh fragment, and the page logic lives there.
        return new TagIdSettingsFragment();
    }

    // ----------------------------------
    // === TagIdSettingsPreferencesActivity PreferenceFragment ===
    // ----------------------------------

    /**
     * This class is the Android Preferences fragment, used to display the "TagID Settings" page.
     */
    public static class TagIdSettingsFragment extends PreferenceFragmentBase implements SharedPreferences.OnSharedPreferenceChangeListener {

        // ----------------------------------
        // === TagIdSettingsFragment Lifecycle methods ===
        // ----------------------------------

        @Override
        public final void onPause() {
            super.onPause();
            // This undoes the registration made in onResume, so callbacks come only while the
            // fragment is resumed.
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public final void onResume() {
            super.onResume();
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
            // The null key recomputes both the summary and the enabled state, covering changes
            // made while the listener was unregistered.
            updateEnabledState(null);
        }

        @Override
        public final void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
            // No filtering is done here; updateEnabledState ignores keys it does not handle.
            updateEnabledState(key);
        }

        @Override
        public final void onCreatePreferences(final String rootKey) {
            // Only the XML is loaded here; the summaries and enabled states are set later, on
            // resume.
            setPreferencesFromResource(R.xml.nfc_preferences_tagid, rootKey);
        }

        // Updates the reversed output summary and enables the hex output options
        public final void updateEnabledState(final String key) {
            // A null key recomputes everything. When getContext() returns null, nothing happens.
            final Context context = getContext();
            if (context != null) {
                final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

                final boolean isEnabled = sharedPreferences.getBoolean(NfcScannerPreferenceKeys.TAGID_READ_ENABLED, context.getResources().getBoolean(R.bool.nfcscanner_default_tagid_read_enabled));
                final String formatText = sharedPreferences.getString(NfcScannerPreferenceKeys.TAGID_OUTPUT_FORMAT, context.getResources().getString(R.string.nfcscanner_default_tagid_output_format));
                // HEX is kept when the stored text is null or names no enum constant, since
                // valueOf throws and the catch keeps the fallback.
                TagOutputFormat outputFormat = TagOutputFormat.HEX;
                if (formatText != null) {
                    try {
                        outputFormat = TagOutputFormat.valueOf(formatText);
                    }
                    catch (final IllegalArgumentException ex) {
                        // Do nothing
                    }
                }

                // These technologies feed only the reversed output summary, yet they are read on
                // every call regardless of key.
                final AbstractCollection technologies = NfcSettings.readTagIdOutputTechnologies(context, sharedPreferences);
                
                // Reversed TagID output
                if (key == null || key.equals(NfcScannerPreferenceKeys.TAGID_OUTPUT_REVERSED)) {
                    final Preference preference = findPreference(NfcScannerPreferenceKeys.TAGID_OUTPUT_REVERSED);
                    if (preference != null) {
                        // An empty collection shows the off text; otherwise the joined list, for
                        // example "A, B", goes into the on text.
                        if (technologies.isEmpty()) {
                            preference.setSummary(getString(R.string.nfcscanner_preferences_tagid_output_reversed_summary_off));
                        }
                        else {
                            preference.setSummary(getString(R.string.nfcscanner_preferences_tagid_output_reversed_summary_on, TextUtils.join(", ", technologies)));
                        }
                    }
                }

                // Note: The "Hex separator" and "Hex lowercase" settings are disabled when reading the tag ID is disabled or the output format is not HEX
                if (key == null || key.equals(NfcScannerPreferenceKeys.TAGID_READ_ENABLED) || key.equals(NfcScannerPreferenceKeys.TAGID_OUTPUT_FORMAT)) {
                    // Reading on with HEX enables both options; reading off or any other format
                    // disables both.
                    final boolean hexEnabled = isEnabled && (outputFormat == TagOutputFormat.HEX);
                    final Preference outputHexSeparator = findPreference(NfcScannerPreferenceKeys.TAGID_OUTPUT_HEX_SEPARATOR);
                    final Preference outputHexLowercase = findPreference(NfcScannerPreferenceKeys.TAGID_OUTPUT_HEX_LOWERCASE);
                    // Both options always receive the same flag, so they are never enabled
                    // independently.
                    outputHexSeparator.setEnabled(hexEnabled);
                    outputHexLowercase.setEnabled(hexEnabled);
                }
            }
        }
    }
}
