package com.milerio.android.activity;

import com.milerio.android.bluescanner.office.R;

/**
 * Common about preferences.
 */
public class CommonPreferences_About extends CommonPreferences {

    /**
     * Creates a {@link CommonPreferences_About} instance.
     */
    public CommonPreferences_About() {
        // Reuses the common click handling with the about XML; keys missing from it are skipped.
        super(R.xml.preferences_about);
    }
}
