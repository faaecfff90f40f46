/*
 * Zebra DataWedge settings screen. The constructor requires ZebraScanner_DataWedge.instance and
 * throws without it. onPreferencesReady binds two action entries, and onPreferenceClick handles
 * them: one asks the scanner to create the default profile, the other launches DataWedge's profile
 * list through an explicit component intent. Any other click goes to the base class.
 */
package com.milerio.android.bluescanner.preferences.activity;

import app.config.AppConfiguration;
import app.config.ScannerPreferences;
import app.hardware.HardwareScanners;

import android.content.ComponentName;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.milerio.android.activity.CommonPreferences;
import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.scanner.zebra.ZebraScanner_DataWedge;

public class PreferencesActivity_HardwareScanner_Zebra_DataWedge extends CommonPreferences {

    public final ZebraScanner_DataWedge scanner;

    @SuppressWarnings("unused")
    private final AppConfiguration appSettings = AppConfiguration.getInstance();
    
    @SuppressWarnings("unused")
    private final HardwareScanners hardwareSettings = HardwareScanners.getInstance();
    
    public PreferencesActivity_HardwareScanner_Zebra_DataWedge() {
       scanner = ZebraScanner_DataWedge.instance;
       if (scanner == null) {
           throw new NullPointerException("Internal Error: ZebraScanner_DataWedge instance must be created before use!");
       }
       preferencesResId = R.xml.preferences_scanner_hw_zebra_datawedge;
    }
    
    @Override
    public void onPreferencesReady(PreferenceScreen prefscreen) {
        if (scanner != null) {
            bindPreference(prefscreen, ScannerPreferences.HW_ZEBRA_DATAWEDGE_CREATE_DEFAULT_PROFILE, true, this, false, this, true);
            bindPreference(prefscreen, ScannerPreferences.HW_ZEBRA_DATAWEDGE_OPEN_PROFILES, true, this, false, this, true);
        }
    }
    
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The base result is ignored, so every change is accepted and persisted.
        super.onPreferenceChange(preference, newValue);
        return true;
    }
    
    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        
        if (ScannerPreferences.HW_ZEBRA_DATAWEDGE_CREATE_DEFAULT_PROFILE.equals(key)) {
            logger.info("PREF_HW_ZEBRA_DATAWEDGE_CREATE_DEFAULT_PROFILE: createDefaultProfile");
            // The activity is passed as the context for creating the profile.
            scanner.createProfile(this);
            return true;
        } 
        else if (ScannerPreferences.HW_ZEBRA_DATAWEDGE_OPEN_PROFILES.equals(key)) {
            logger.info("PREF_HW_ZEBRA_DATAWEDGE_OPEN_PROFILES: openProfiles");
            try {
                Intent intent = new Intent();
                // The explicit component names the profile list screen inside the DataWedge
                // package. If it is not installed or cannot start, the exception is swallowed and
                // the click still counts as handled.
                intent.setComponent(new ComponentName("com.symbol.datawedge", "com.symbol.datawedge.dwProfiles"));
                startActivity(intent);
            } catch (Exception e) {
                // the profiles screen could not be opened
            }
            return true;
        }

        return super.onPreferenceClick(preference);
    }
}
