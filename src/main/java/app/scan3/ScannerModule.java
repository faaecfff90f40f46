package app.scan3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.milerio.android.bluescanner.TApplicationBase;
import com.milerio.android.bluescanner.preferences.activity.PreferencesActivity;

import app.prefs.PreferenceFilter;

/**
 * A scanner module providing its scan intent and its preferences.
 */
public interface ScannerModule
{
    /**
     * @return Human-readable name of this module.
     */
    String getModuleName();

    /**
     * @param _settings The application
     * @return The preference filter of this module
     */
    PreferenceFilter createController(TApplicationBase _settings);

    /**
     * Creates an intent that starts the component doing the scanning.
     * @param _context The calling context
     * @param _intentExtras additional current settings
     * @return The intent to start
     */
    Intent createIntent(Context _context, Bundle _intentExtras);

    /**
     * Creates the intent for the preferences of this module.
     */
    Intent createPreferencesIntent(PreferencesActivity _activity);

}
