package com.milerio.android.bluescanner.preferences.activity;

import app.config.AppConfiguration;
import app.config.HistoryMode;
import app.config.ScanListenerRegistry;
import app.config.ScannerPreferences;
import input.InputConfigurator;
import app.hardware.ScanButton;
import app.hardware.ScanType;
import app.hardware.ScannerType;
import app.util.EnumAndNumberParser;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;

import com.milerio.android.bluescanner.office.R;
import com.milerio.androidx.preference.TPreferencesActivity;

import preference.PreferenceChangeHandler;
import preference.PreferenceFragmentBase;

/**
 * Batch-scan settings screen. The fragment writes each accepted value straight into the shared
 * scanner settings object.
 */
public class PreferencesActivity_BatchScan extends TPreferencesActivity {

    public static class BatchScanPreferences
            extends PreferenceFragmentBase
            implements PreferenceChangeHandler {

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

            // Replaying the stored values through onPreferenceChange brings the settings object
            // and the dependent preferences in line before the user touches anything.
            if (enabledPreference != null) {
                enabledPreference.Q = this;
                onPreferenceChange(enabledPreference, enabledPreference.G0);
            }
            if (pausePreference != null) {
                pausePreference.N0 = new InputConfigurator(3);
                pausePreference.Q = this;
                onPreferenceChange(pausePreference, pausePreference.M0);
            }
            if (scanModePreference != null) {
                scanModePreference.Q = this;
            }
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (preference == enabledPreference) {
                boolean batchMode = (Boolean) newValue;
                settings.active = batchMode;

                // Only the source used by SoftwareButton1 decides which of the two follow-up
                // preferences applies.
                ScanType scanType = settings.toScannerType(ScanButton.SoftwareButton1);
                ScannerType scannertype = (ScannerType) settings.source;

                if (pausePreference != null) {
                    // nonDecode and decode below are exact complements. With batch mode on,
                    // exactly one of the pause and duplicate-scan preferences receives true; with
                    // it off, both receive false.
                    boolean nonDecode = scanType != ScanType.BARCODE_SCANNER || scannertype != ScannerType.MLKIT_BARCODE_SCANNER;
                    pausePreference.v(batchMode && nonDecode);
                }

                if (null != scanModePreference) {
                    boolean decode = (scanType == ScanType.BARCODE_SCANNER && scannertype == ScannerType.MLKIT_BARCODE_SCANNER);
                    scanModePreference.v(batchMode && decode);
                }
            } else if (preference == pausePreference) {
                // Input that cannot be read as an integer falls back to the resource default, and
                // the summary shows the parsed number, not the raw text.
                int pause = EnumAndNumberParser.toInteger(
                        newValue,
                        getResources().getInteger(R.integer.bluescanner_preferences_BATCH_SCAN_PAUSE));

                settings.state = pause;
                pausePreference.x(getString(R.string.bluescanner_preferences_batch_scan_pause_summary, String.valueOf(pause)));
            } else if (preference == scanModePreference) {
                // Unrecognised strings map to HistoryMode.OFF.
                HistoryMode scanDuplicates = EnumAndNumberParser.parseEnum(
                        HistoryMode.class,
                        (String) newValue,
                        HistoryMode.OFF);
                settings.listeners = scanDuplicates;
            } else {
                // Preferences this fragment does not own are not accepted here.
                return false;
            }
            return true;
        }
    }

    @Override
    public PreferenceFragmentBase createFragment() {
        return new BatchScanPreferences();
    }
}
