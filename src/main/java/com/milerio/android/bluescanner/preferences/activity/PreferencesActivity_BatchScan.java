/*
 * Batch-scan settings fragment that writes each accepted change straight into the shared scanner
 * settings object held by AppConfiguration. onCreatePreferences inflates the XML, looks up three
 * preferences and registers the fragment as their change listener. It then replays the stored
 * values of the enable switch and the pause through onPreferenceChange, so the settings fields and
 * the enabled states match before any edit. The enable switch decides which dependent entry is
 * usable: the pause, or the duplicate-scan mode when software button 1 uses the ML Kit barcode
 * scanner. The activity only supplies the fragment.
 */
package com.milerio.android.bluescanner.preferences.activity;

import app.config.AppConfiguration;
import app.config.HistoryMode;
import app.config.ScanListenerRegistry;
import app.config.ScannerPreferences;
import android.text.InputType;
import app.hardware.ScanButton;
import app.hardware.ScanType;
import app.hardware.ScannerType;
import app.util.EnumResolver;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;

import com.milerio.android.bluescanner.office.R;
import com.milerio.androidx.preference.TPreferencesActivity;

import androidx.preference.Preference.OnPreferenceChangeListener;
import com.milerio.androidx.preference.PreferenceFragmentBase;

public class PreferencesActivity_BatchScan extends TPreferencesActivity {

    public static class BatchScanPreferences
            extends PreferenceFragmentBase
            implements OnPreferenceChangeListener {

        /**
         * Shared scanner settings; this fragment writes their active, state and listeners fields.
         */
        public final ScanListenerRegistry settings = AppConfiguration.getInstance().scannerSettings;

        public TwoStatePreference enabledPreference;

        public ListPreference scanModePreference;

        public EditTextPreference pausePreference;

        @Override
        public void onCreatePreferences(String rootKey) {
            setPreferencesFromResource(R.xml.preferences_scanner_batch, rootKey);

            enabledPreference = (TwoStatePreference) findPreference(ScannerPreferences.BATCH_SCAN_ENABLED);
            pausePreference = (EditTextPreference) findPreference(ScannerPreferences.BATCH_SCAN_PAUSE);
            scanModePreference = (ListPreference) findPreference(ScannerPreferences.AVOID_DUPLICATE_SCANS);

            if (enabledPreference != null) {
                enabledPreference.setOnPreferenceChangeListener(this);
                // The replay must come after all three lookups above, because the enable branch
                // enables or disables the pause and scan-mode entries and skips them while they
                // are still null.
                onPreferenceChange(enabledPreference, enabledPreference.isChecked());
            }
            if (pausePreference != null) {
                // Limits the pause dialog's keyboard to digits.
                pausePreference.setOnBindEditTextListener(editText -> editText.setInputType(InputType.TYPE_CLASS_NUMBER));
                pausePreference.setOnPreferenceChangeListener(this);
                // Replays the stored pause text so settings.state and the summary are set on open.
                onPreferenceChange(pausePreference, pausePreference.getText());
            }
            if (scanModePreference != null) {
                // The scan mode is not replayed, so settings.listeners keeps its previous value
                // until the user picks a mode.
                scanModePreference.setOnPreferenceChangeListener(this);
            }
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (preference == enabledPreference) {
                boolean batchMode = (Boolean) newValue;
                settings.active = batchMode;

                ScanType scanType = settings.getScanType(ScanButton.SoftwareButton1);
                ScannerType scannertype = (ScannerType) settings.source;

                if (pausePreference != null) {
                    // nonDecode is the exact negation of decode below, so with batch mode on
                    // exactly one of pause and scan mode is enabled. For example, BARCODE_SCANNER
                    // with MLKIT_BARCODE_SCANNER enables only the scan mode; any other pair
                    // enables only the pause. With batch mode off, both are disabled.
                    boolean nonDecode = scanType != ScanType.BARCODE_SCANNER || scannertype != ScannerType.MLKIT_BARCODE_SCANNER;
                    pausePreference.setEnabled(batchMode && nonDecode);
                }

                if (null != scanModePreference) {
                    boolean decode = (scanType == ScanType.BARCODE_SCANNER && scannertype == ScannerType.MLKIT_BARCODE_SCANNER);
                    scanModePreference.setEnabled(batchMode && decode);
                }
            } else if (preference == pausePreference) {
                // The integer resource is passed to toInteger as its fallback argument.
                int pause = EnumResolver.toInteger(
                        newValue,
                        getResources().getInteger(R.integer.bluescanner_preferences_BATCH_SCAN_PAUSE));

                settings.state = pause;
                // The summary shows the parsed number, not the raw text that was typed.
                pausePreference.setSummary(getString(R.string.bluescanner_preferences_batch_scan_pause_summary, String.valueOf(pause)));
            } else if (preference == scanModePreference) {
                // A value that doesn't name a HistoryMode is passed with OFF as the fallback
                // argument.
                HistoryMode scanDuplicates = EnumResolver.parseEnum(
                        HistoryMode.class,
                        (String) newValue,
                        HistoryMode.OFF);
                settings.listeners = scanDuplicates;
            } else {
                // For an unknown preference, returning false tells the framework not to persist
                // the new value.
                return false;
            }
            return true;
        }
    }

    @Override
    public PreferenceFragmentBase createPreferenceFragment() {
        return new BatchScanPreferences();
    }
}
