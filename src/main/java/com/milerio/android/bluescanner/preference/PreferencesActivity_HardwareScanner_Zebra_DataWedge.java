/*
 * Settings screen built around the shared ZebraScanner_DataWedge instance; construction throws if
 * that static instance has not been created yet. It offers two actions: one creates a default
 * profile through the instance, and the other opens an external activity that lists profiles.
 * Other clicks go to the base class, and every change is accepted.
 */
package com.milerio.android.bluescanner.preference;

import android.content.ComponentName;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import appsettings.AppSettings;

import com.milerio.android.activity.CommonPreferences;
import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.scanner.ScannerManager;
import com.milerio.android.bluescanner.scanner.zebra.ZebraScanner_DataWedge;

import prefs.PrefKeys;

public class PreferencesActivity_HardwareScanner_Zebra_DataWedge extends CommonPreferences {
    public final ZebraScanner_DataWedge dataWedge;

    /**
     * Throws a NullPointerException when ZebraScanner_DataWedge.instance is null, so the screen
     * cannot be built before the scanner object exists.
     */
    public PreferencesActivity_HardwareScanner_Zebra_DataWedge() {
        AppSettings.getInstance();
        ScannerManager.getInstance();

        final ZebraScanner_DataWedge instance = ZebraScanner_DataWedge.instance;
        if (instance == null) {
            throw new NullPointerException("Internal Error: ZebraScanner_DataWedge instance must be created before use!");
        }
        this.dataWedge = instance;

        // --
        int res;

        // This screen always uses the same layout.
        res = R.xml.preferences_scanner_hw_zebra_datawedge;

        // --
        this.preferencesResId = res;
    }

    @Override
    public final void onCreatePreferences(final PreferenceScreen screen) {
        if (this.dataWedge != null) {
            // --- Setup ZEBRA Datawedge Preferences

            String key = PrefKeys.PREF_HW_ZEBRA_DATAWEDGE_CREATE_DEFAULT_PROFILE;
            setupPreference(screen, key, true, false);

            key = PrefKeys.PREF_HW_ZEBRA_DATAWEDGE_OPEN_PROFILES;
            setupPreference(screen, key, true, false);
        }
    }

    @Override
    public final boolean onPreferenceChange(final Preference preference, final Object newValue) {
        // The base result is ignored, so every change is accepted.
        super.onPreferenceChange(preference, newValue);
        return true;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        final String key = preference.getKey();
        if (PrefKeys.PREF_HW_ZEBRA_DATAWEDGE_CREATE_DEFAULT_PROFILE.equals(key)) {
            logger.debug("PREF_HW_ZEBRA_DATAWEDGE_CREATE_DEFAULT_PROFILE: createDefaultProfile");
            // Passes this activity as the context for creating the profile.
            dataWedge.createDefaultProfile(this);

            return true;

        } else if (PrefKeys.PREF_HW_ZEBRA_DATAWEDGE_OPEN_PROFILES.equals(key)) {
            logger.debug("PREF_HW_ZEBRA_DATAWEDGE_OPEN_PROFILES: openProfiles");
            // Open the DataWedge profile list; failures are ignored
            try {
                final Intent intent = new Intent();
                // The target is named by explicit package and class, so only that activity can
                // receive the intent; the click counts as handled even if the launch fails.
                intent.setComponent(new ComponentName("com.symbol.datawedge", "com.symbol.datawedge.dwProfiles"));
                startActivity(intent);
            } catch (Exception e) {
            }

            return true;
        }

        return super.onPreferenceClick(preference);
    }

}
