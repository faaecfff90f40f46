package config;

import android.content.SharedPreferences;

import app.config.AppConfiguration;
import app.config.ScannerPreferences;

/**
 * The key code that submits the form page, parsed again after its preference changes.
 */
public final class KeyCodeSetting implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final Object configuration;
    public int keyCode = 0;
    /** Set while the stored key code has not been parsed yet. */
    public boolean dirty = true;

    public KeyCodeSetting(AppConfiguration configuration) {
        this.configuration = configuration;
        configuration.prefs.sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if (ScannerPreferences.INPUTFORM_KEYCODE_SEND.equals(key)) {
            dirty = true;
        }
    }
}
