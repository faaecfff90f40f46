/*
 * Shows the external scanner settings by passing its XML layout to the CommonPreferences base,
 * which does everything else.
 */
package com.milerio.android.bluescanner.preferences.activity;

import com.milerio.android.activity.CommonPreferences;
import com.milerio.android.bluescanner.office.R;

public class PreferencesActivity_ExternalScanner extends CommonPreferences {

    public PreferencesActivity_ExternalScanner() {
        super(R.xml.preferences_scanner_external);
    }
}
