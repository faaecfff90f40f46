/*
 * Builds the scan-device settings screen from the XML resource given to the super constructor. It
 * then fills each entry's summary by calling onPreferenceChange itself with the current stored
 * value, and disables entries that depend on a hardware scanner when ScannerHardware reports none.
 * Later edits come back through onPreferenceChange, which rewrites the summary for its own keys
 * and hands every other key to the base class. Clicks on the camera, hardware and external scanner
 * entries open their own settings activities.
 */
package com.milerio.android.bluescanner.preference;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;

import com.milerio.android.activity.CommonPreferences;
import com.milerio.android.bluescanner.office.R;
import com.milerio.zxing.client.android.activity.CameraScannerInternalExtendedPreferences;

import buttons.ButtonSlot;
import hardware.ScannerHardware;
import prefkeys.PreferenceKeys;
import scansettings.PreferenceSummaryUpdater;
import scansettings.ScanSettings;

/**
 * Top level preferences for all scanning actions.
 */
public class PreferencesActivity_ScanDevice extends CommonPreferences {

    /**
     * Shared ScanSettings instance, read by both onCreatePreferences and onPreferenceChange for
     * its summaryUpdater, stored values, prefix and suffix.
     */
    public ScanSettings settings;

    /**
     * Default constructor
     */
    public PreferencesActivity_ScanDevice() {
        super(R.xml.preferences_scan_device);
        // Set in the constructor so it is ready before onCreatePreferences dereferences it.
        this.settings = ScanSettings.getInstance();
    }

    /**
     * @see CommonPreferences#onCreatePreferences(Bundle, PreferenceScreen)
     */
    @Override
    @SuppressWarnings("deprecation")
    public void onCreatePreferences(Bundle savedInstanceState, PreferenceScreen prefScreen) {
        PreferenceSummaryUpdater updater = this.settings.summaryUpdater;

        // Software Button 1
        Preference softButton1 = bindPreference(
                prefScreen,
                PreferenceKeys.SOFTWARE_BUTTON_1,
                false,
                true
                );
        // The slot is bound before the first summary update so the updater knows which button slot
        // this entry represents.
        updater.bindSlot(softButton1, ButtonSlot.SoftwareButton1);
        // Calls the change handler directly with a null value so the summary is filled at
        // creation. updateSlot receives that null rather than a newly chosen value.
        onPreferenceChange(softButton1, null);

        // Software Button 2
        Preference softButton2 = bindPreferenceIfPresent(
                prefScreen,
                PreferenceKeys.SOFTWARE_BUTTON_2,
                false,
                true,
                false
                );
        // bindPreferenceIfPresent can return null, so the second button is set up only when the
        // entry exists on the screen.
        if (softButton2 != null) {
            updater.bindSlot(softButton2, ButtonSlot.SoftwareButton2);
            onPreferenceChange(softButton2, null);
            // The second button can be used only when a hardware scanner is reported available.
            softButton2.setEnabled(ScannerHardware.getInstance().isAvailable());
        }

        // Camera scanner
        bindPreference(prefScreen, PreferenceKeys.CAMERA_SCANNER, true, false);

        // Hardware Scanner
        Preference hardwareScanner = bindPreferenceIfPresent(
                prefScreen,
                PreferenceKeys.HARDWARE_SCANNER,
                true,
                false,
                false
                );
        if (hardwareScanner != null) {
            boolean hwAvailable = ScannerHardware.getInstance().isAvailable();

            // The summary and enabled state follow hardware availability. For example, with no
            // scanner installed the entry shows the no-scanner text and is greyed out.
            hardwareScanner.setSummary(hwAvailable
                    ? R.string.bluescanner_preferences_scan_device_hardware_detail_summary
                    : R.string.bluescanner_preferences_scan_device_summary_no_hw_scanner_installed);
            hardwareScanner.setEnabled(hwAvailable);
        }

        // External scanner
        bindPreferenceIfPresent(
                prefScreen,
                PreferenceKeys.EXTERNAL_SCANNER,
                true,
                false,
                false
                );

        // Batch scan pause
        Preference batchScanPause = bindPreference(
                prefScreen,
                PreferenceKeys.BATCH_SCAN_PAUSE,
                false,
                true
                );
        if (batchScanPause != null) {
            // Reads the stored pause in milliseconds, falling back to the integer resource when
            // nothing is stored. The value is passed to the change handler, which formats it into
            // the summary.
            Integer ms = this.settings.values.getInteger(
                    PreferenceKeys.BATCH_SCAN_PAUSE,
                    R.integer.bluescanner_preferences_BATCH_SCAN_PAUSE
                    );
            onPreferenceChange(batchScanPause, ms.intValue());
        }

        Preference prefix = bindPreference(
                prefScreen,
                PreferenceKeys.PREFIX,
                false,
                true
                );
        if (prefix != null) {
            // The current prefix is pushed through the change handler so the summary shows it from
            // the start.
            String prefixValue = this.settings.getPrefix();
            onPreferenceChange(prefix, prefixValue);
        }

        Preference suffix = bindPreference(
                prefScreen,
                PreferenceKeys.SUFFIX,
                false,
                true
                );
        if (suffix != null) {
            String suffixValue = this.settings.getSuffix();
            onPreferenceChange(suffix, suffixValue);
        }
    }

    /**
     * @see CommonPreferences#onPreferenceChange(Preference, Object)
     */
    @Override
    public boolean onPreferenceChange(Preference pref, Object oValue) {
        // Summaries are chosen by key. Keys not handled here fall through to the base class.
        String key = pref.getKey();
        PreferenceSummaryUpdater updater = this.settings.summaryUpdater;

        if (PreferenceKeys.SOFTWARE_BUTTON_1.equals(key)) {
            updater.updateSlot(pref, ButtonSlot.SoftwareButton1, oValue);
        } else if (PreferenceKeys.SOFTWARE_BUTTON_2.equals(key)) {
            updater.updateSlot(pref, ButtonSlot.SoftwareButton2, oValue);
        } else if (PreferenceKeys.BATCH_SCAN_PAUSE.equals(key)) {
            // oValue becomes the argument of the summary format string, whether it is the Integer
            // from creation or a value from a later edit.
            pref.setSummary(getString(R.string.bluescanner_preferences_batch_scan_pause_summary, oValue));
        } else if (PreferenceKeys.PREFIX.equals(key)) {
            String sNewValue = (String) oValue;
            // For a value of "AB" the summary becomes the prefix label followed by ": AB". An
            // empty or null value leaves the label alone, since TextUtils.isEmpty treats null as
            // empty.
            pref.setSummary(getString(R.string.bluescanner_preferences_prefix_summary) + (!TextUtils.isEmpty(sNewValue) ? (": " + oValue) : ""));
        } else if (PreferenceKeys.SUFFIX.equals(key)) {
            String sNewValue = (String) oValue;
            // Same pattern as the prefix, using the suffix label.
            pref.setSummary(getString(R.string.bluescanner_preferences_suffix_summary) + (!TextUtils.isEmpty(sNewValue) ? (": " + oValue) : ""));
        } else {
            super.onPreferenceChange(pref, oValue);
        }
        // Returning true tells the preference framework to accept and store the new value for
        // every key.
        return true;
    }

    /**
     * @see CommonPreferences#onPreferenceClick(Preference)
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean onPreferenceClick(Preference pref) {
        String prefKey = pref.getKey();

        // Each of the three scanner keys opens its own settings activity.
        if (PreferenceKeys.CAMERA_SCANNER.equals(prefKey)) {
            Intent intent = new Intent(this, CameraScannerInternalExtendedPreferences.class);
            startActivity(intent);
        } else if (PreferenceKeys.HARDWARE_SCANNER.equals(prefKey)) {
            Intent intent = new Intent(this, PreferencesActivity_HardwareScanner.class);
            startActivity(intent);
        } else if (PreferenceKeys.EXTERNAL_SCANNER.equals(prefKey)) {
            Intent intent = new Intent(this, PreferencesActivity_ExternalScanner.class);
            startActivity(intent);
        } else {
            // Other clicks return whatever the base class decides.
            return super.onPreferenceClick(pref);
        }

        // True marks the click as handled after one of the activities has been started.
        return true;
    }
}
