package com.milerio.android.mlkitocrscanner.activity;

import com.milerio.android.activity.CommonPreferences;
import com.milerio.android.bluescanner.office.R;

/**
 * Settings Activity for the OCR Scanners
 */
public class OCRSettingsActivity_Legacy extends CommonPreferences {

    /**
     * Default constructor
     */
    public OCRSettingsActivity_Legacy() {
        // All entries come from the legacy OCR XML, and this class adds no handlers of its own.
        super(R.xml.mlkitocr_root_preferences_legacy);
    }
}
