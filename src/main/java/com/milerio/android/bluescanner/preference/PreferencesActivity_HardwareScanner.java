/*
 * Hardware scanner settings screen whose layout depends on which scanner model the ScannerManager
 * reports. The duration entry gets a summary that shows the value, or a separate text for 0, and
 * values that isValidValue refuses are rejected. The scan-service checkbox is synced to
 * ScannerManager.scanServiceEnabled at setup. On a click the flag is updated, and a running
 * scanner is stopped and started again.
 */
package com.milerio.android.bluescanner.preference;

import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;

import appsettings.AppSettings;

import com.milerio.android.activity.CommonPreferences;
import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.scanner.ScannerManager;

import numbers.Numbers;

import prefs.PrefKeys;

import scanners.ScannerModel;

public class PreferencesActivity_HardwareScanner extends CommonPreferences {
    public final AppSettings appSettings;
    public final ScannerManager scannerManager;

    /**
     * Assigning preferencesResId in the constructor selects the layout: the model-specific one
     * when the manager reports that model available, otherwise the generic hardware layout.
     */
    public PreferencesActivity_HardwareScanner() {
        this.appSettings = AppSettings.getInstance();
        this.scannerManager = ScannerManager.getInstance();

        final int resid;

        if (ScannerManager.getInstance().isAvailable(ScannerModel.HW_UNITECH_PA700)) {
            resid = R.xml.preferences_scanner_hw_unitech_pa700;

        } else {
            resid = R.xml.preferences_scanner_hardware;
        }

        // --
        preferencesResId = resid;
    }

   
    @Override
    public final void onCreatePreferences(final PreferenceScreen screen) {
        
        // --- Setup Unitech PA700 Preferences
        String key = PrefKeys.PREF_HW_UNITECH_PA700_DURATION;
        Preference preference = setupPreference(screen, key, false, true);
        // Called directly to give the duration entry its first summary from the stored value.
        onPreferenceChange(preference, appSettings.getPa700Duration());

        key = PrefKeys.PREF_HW_UNITECH_PA700_ENABLE_SCAN_SERVICE;
        // The layout must declare this key as a checkbox, because the result is cast to one.
        TwoStatePreference keyPreference = (CheckBoxPreference) setupPreference(screen, key, true, false);
        // The scan service option starts in the scanner's current state
        keyPreference.setChecked(scannerManager.scanServiceEnabled);
        
    }
    
    @Override
    public final boolean onPreferenceChange(final Preference preference, final Object newValue) {
        final String key = preference.getKey();
        if (PrefKeys.PREF_HW_UNITECH_PA700_DURATION.equals(key)) {
            // Returning false rejects the edit, so the framework keeps the old value and the
            // summary is left unchanged.
            if (!isValidValue(newValue)) {
                return false;

            } else {
                // 0 is also the default passed to the conversion; a value of 0 gets its own
                // summary text, while any other value shows newValue as entered.
                final int timeout = Numbers.toInteger(newValue, 0).intValue();
                
                String summary;
                
                if (timeout == 0) {
                    summary = getString(R.string.bluescanner_preferences_unitech_pa700_duration_summary_0);
                    
                } else {
                    summary = getString(R.string.bluescanner_preferences_unitech_pa700_duration_summary, newValue);
                    
                }
                
                preference.setSummary(summary);            
            }
        } else {
            return super.onPreferenceChange(preference, newValue);
        }
        
        return true;
    }
        
    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        final String key = preference.getKey();
        
        if (PrefKeys.PREF_HW_UNITECH_PA700_ENABLE_SCAN_SERVICE.equals(key)) {
            // The checkbox state read here is taken as the requested setting.
            final boolean enabled = ((CheckBoxPreference) preference).isChecked();

            ScannerManager scanManager = this.scannerManager;

            if (enabled) {
                logger.debug("PREF_HW_UNITECH_PA700_ENABLE_SCAN_SERVICE: enable_UnitechPA700_ScanService");
                // Nothing happens when the flag already matches, so the scanner restarts only on a
                // real change.
                if (!scanManager.scanServiceEnabled) {
                    scanManager.scanServiceEnabled = true;
                    // Restart a running scanner so that the change takes effect
                    if (scanManager.running) {
                        scanManager.stop();
                        scanManager.start();
                    }
                }

                // Both checkbox branches report the click as handled; any other key returns the
                // base result.
                return true;
            }

            logger.debug("PREF_HW_UNITECH_PA700_ENABLE_SCAN_SERVICE: disable_UnitechPA700_ScanService");
            if (scanManager.scanServiceEnabled) {
                scanManager.scanServiceEnabled = false;
                // Restart a running scanner so that the change takes effect
                if (scanManager.running) {
                    scanManager.stop();
                    scanManager.start();
                }
            }

        } else{
            return super.onPreferenceClick(preference);
        }
        
        return true;
    }

}
