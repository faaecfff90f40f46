package com.milerio.zxing.client.android.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.milerio.android.bluescanner.office.R;

import scanner.ZxingPreferences;

/**
 * The settings screen of the ZXing camera scanner: the scanner to use (built-in orientations or
 * an installed scanner app), barcode formats, data format, light, focus and batch settings.
 */
@SuppressWarnings("deprecation")
public class CameraScannerInternalExtendedPreferences extends PreferenceActivity {

    public ZxingPreferences preferences;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.camera_scanner_internal_activity);
        preferences = ZxingPreferences.getInstance(this);
        preferences.loadScanners(this, true);
        // installed scanner apps are found on the loader thread; the list is filled again then
        preferences.scannerRegistry.callback = () -> runOnUiThread(() -> {
            if (!isFinishing()) {
                preferences.bindPreferences(getPreferenceScreen());
            }
        });
        preferences.bindPreferences(getPreferenceScreen());
    }

    @Override
    protected void onDestroy() {
        preferences.scannerRegistry.callback = null;
        super.onDestroy();
    }
}
