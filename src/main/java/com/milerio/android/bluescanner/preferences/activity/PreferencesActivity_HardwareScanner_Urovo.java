/*
 * Urovo scanner settings screen. The constructor requires UrovoScanner.instance to exist and
 * throws otherwise, then selects the Urovo XML layout. onPreferencesReady binds three options to
 * this activity's listeners: sound on good scan, vibrate on good scan and scan image.
 */
package com.milerio.android.bluescanner.preferences.activity;

import app.config.ScannerPreferences;

import android.preference.PreferenceScreen;

import com.milerio.android.activity.CommonPreferences;
import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.scanner.urovo.UrovoScanner;

public class PreferencesActivity_HardwareScanner_Urovo extends CommonPreferences {

    public final UrovoScanner scanner;

    public PreferencesActivity_HardwareScanner_Urovo() {
        scanner = UrovoScanner.instance;
        // Without a scanner instance the activity cannot be constructed at all.
        if (scanner == null) {
            throw new NullPointerException("Internal Error: UrovoScanner instance must be created before use!");
        }
        preferencesResId = R.xml.preferences_scanner_hw_urovo;
    }

    @Override
    public void onPreferencesReady(PreferenceScreen prefscreen) {
        if (scanner != null) {
            bindPreference(prefscreen, ScannerPreferences.HW_UROVO_SOUND_ON_GOOD_SCAN, false, this, false, this, true);
            bindPreference(prefscreen, ScannerPreferences.HW_UROVO_VIBRATE_ON_GOOD_SCAN, false, this, false, this, true);
            bindPreference(prefscreen, ScannerPreferences.HW_UROVO_GET_SCAN_IMAGE, false, this, false, this, true);
        }
    }
}
