/*
 * Preference screen that only supplies the external-scanner layout to the shared preference base
 * class.
 */
package com.milerio.android.bluescanner.preference;

import com.milerio.android.activity.CommonPreferences;
import com.milerio.android.bluescanner.office.R;

public class PreferencesActivity_ExternalScanner extends CommonPreferences {

    public PreferencesActivity_ExternalScanner() {
        super(R.xml.preferences_scanner_external);
    }

}
