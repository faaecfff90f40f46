/*
 * Datalogic scanner settings screen. The constructor requires DatalogicScanner.instance to exist
 * and throws otherwise, then selects the Datalogic XML layout; onPreferencesReady binds the
 * scan-image option to this activity's listeners.
 */
package com.milerio.android.bluescanner.preferences.activity;

import app.config.ScannerPreferences;
import app.datalogic.DatalogicScanner;

import android.preference.PreferenceScreen;

import com.milerio.android.activity.CommonPreferences;
import com.milerio.android.bluescanner.office.R;

public class PreferencesActivity_HardwareScanner_Datalogic extends CommonPreferences {

    public final DatalogicScanner scanner;

    public PreferencesActivity_HardwareScanner_Datalogic() {
       scanner = DatalogicScanner.instance;
       // Without a scanner instance the activity cannot be constructed at all.
       if (scanner == null) {
           throw new NullPointerException("Internal Error: DatalogicScanner instance must be created before use!");
       }
       preferencesResId = R.xml.preferences_scanner_hw_datalogic;
    }
    
    @Override
    public void onPreferencesReady(PreferenceScreen prefscreen) {
        if (scanner != null) {
            bindPreference(prefscreen, ScannerPreferences.HW_DATALOGIC_GET_SCAN_IMAGE, false, this, false, this, true);
        }
    }
}
