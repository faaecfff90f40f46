/*
 * Hardware scanner settings screen. It picks its XML layout by the detected hardware type, formats
 * the Unitech PA700 scan-duration summary, and toggles the PA700 scan service on the shared
 * HardwareScanners singleton. onPreferencesReady binds the duration and the service checkbox,
 * replays the stored duration through onPreferenceChange to set the initial summary, and syncs the
 * checkbox with hardwareSettings.active. A checkbox click writes the new state into the singleton
 * and restarts receiving, so a running scanner picks it up.
 */
package com.milerio.android.bluescanner.preferences.activity;

import app.config.AppConfiguration;
import app.config.ScannerPreferences;
import app.hardware.HardwareScanners;
import app.hardware.ScannerHardware;
import app.util.EnumResolver;

import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.milerio.android.activity.CommonPreferences;
import com.milerio.android.bluescanner.office.R;

public class PreferencesActivity_HardwareScanner extends CommonPreferences {

	public final AppConfiguration appSettings = AppConfiguration.getInstance();
	public final HardwareScanners hardwareSettings = HardwareScanners.getInstance();
	
	public PreferencesActivity_HardwareScanner() {
	    ScannerHardware hardwareType = HardwareScanners.getInstance().hardwareType;

		// The PA700 gets its own layout; every other hardware type shares the general one.
		preferencesResId = hardwareType == ScannerHardware.UNITECH_PA700
		   ? R.xml.preferences_scanner_hw_unitech_pa700
		   : R.xml.preferences_scanner_hardware;
	}
	
    @Override
    public void onPreferencesReady(PreferenceScreen prefscreen) {
        Preference scanDuration = bindPreference(
                prefscreen,
                ScannerPreferences.HW_UNITECH_PA700_SCAN_DURATION,
                false,
                this,
                true, this, true);
        // Replays the stored duration, read through prefs with the integer resource as its
        // default, so the summary is right before any edit.
        onPreferenceChange(
                scanDuration,
                appSettings.prefs.getInteger(
                        R.integer.bluescanner_preferences_HW_UNITECH_PA700_SCAN_DURATION,
                        ScannerPreferences.HW_UNITECH_PA700_SCAN_DURATION).intValue());
        
        CheckBoxPreference checkBoxPreference = (CheckBoxPreference) bindPreference(
                   prefscreen,
                   ScannerPreferences.HW_UNITECH_PA700_ENABLE_SCAN_SERVICE,
                   true,		      
                   this,
                   false, this, true);
         
        // The scan-service box starts in the scanner's current state.
        checkBoxPreference.setChecked(hardwareSettings.active);
    }
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
	    String key = preference.getKey();
	    
        if (ScannerPreferences.HW_UNITECH_PA700_SCAN_DURATION.equals(key)) {
            // An empty entry is rejected; returning false keeps the previously stored duration.
            if (!validateNotEmpty(newValue)) {
                return false;
            }
            // Zero is the fallback and selects a dedicated summary. For example, "0" shows the
            // zero text, while "500" shows the formatted summary with the raw value "500"
            // inserted.
            int scanDuration = EnumResolver.toInteger(
                    newValue,
                    Integer.valueOf(0));
            String summary = scanDuration == 0
                    ? getString(R.string.bluescanner_preferences_unitech_pa700_duration_summary_0)
                    : getString(R.string.bluescanner_preferences_unitech_pa700_duration_summary, newValue); 
            preference.setSummary(summary);
        } else {
            // Other keys go to the base class, but the change is accepted whatever the base
            // returns.
            super.onPreferenceChange(preference, newValue);
        }
        return true;
    }
    
    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        
        if (ScannerPreferences.HW_UNITECH_PA700_ENABLE_SCAN_SERVICE.equals(key)) {
            // By the time the click listener runs, a CheckBoxPreference has already toggled, so
            // isChecked is the state the user just chose.
            boolean enabled_scan_service = ((CheckBoxPreference) preference).isChecked();
            if (enabled_scan_service) {
                logger.info("PREF_HW_UNITECH_PA700_ENABLE_SCAN_SERVICE: enable_UnitechPA700_ScanService");
                // Only an actual change of state is acted on, so clicking to a state that is
                // already set leaves the scanner alone.
                if (!hardwareSettings.active) {
                    hardwareSettings.active = true;
                    // restart a running scanner so the change takes effect
                    if (hardwareSettings.receiving) {
                        hardwareSettings.stopReceiving();
                        hardwareSettings.startReceiving();
                    }
                }
            } else {
                logger.info("PREF_HW_UNITECH_PA700_ENABLE_SCAN_SERVICE: disable_UnitechPA700_ScanService");
                // Disabling mirrors enabling: clear the flag, then stop and restart only if the
                // scanner is currently receiving.
                if (hardwareSettings.active) {
                    hardwareSettings.active = false;
                    if (hardwareSettings.receiving) {
                        hardwareSettings.stopReceiving();
                        hardwareSettings.startReceiving();
                    }
                }
            }
            return true;
        } 

        return super.onPreferenceClick(preference);
    }
}
