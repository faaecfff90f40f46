/*
 * Edits the Bluetooth server settings of one device by adding a service-name text entry to the
 * shared device screen. Binding and loading call the DevicePreferences versions first. The service
 * name is then read from the default SharedPreferences and replayed through onPreferenceChange.
 * That listener shows the name as the summary and stores it with the inherited persistValue, and
 * passes any other preference to the base listener.
 */
package com.milerio.stdio.android.preference.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.milerio.android.bluescanner.office.R;

public class BluetoothServerPreferences extends DevicePreferences
{
    /** The service name preference */
    public EditTextPreference serviceNamePreference;

    /**
     * Instantiates a new bluetooth server preferences.
     */
    public BluetoothServerPreferences()
    {
        // Nothing to do
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.milerio.stdio.android.preference.activity.DevicePreferences#addPreferencesFromXml()
     */
    @Override
    public final void addPreferencesFromXml()
    {
        addPreferencesFromResource(R.xml.pref_bluetooth_server);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.milerio.stdio.android.preference.activity.DevicePreferences#bindPreferences(android.os.Bundle,
     * android.preference.PreferenceScreen)
     */
    @Override
    public final void bindPreferences(Bundle savedInstanceState, PreferenceScreen screen)
    {
        super.bindPreferences(savedInstanceState, screen);

        serviceNamePreference = (EditTextPreference) findAndAttach(screen, "STDIO.SERVICE_NAME", this, null);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.milerio.stdio.android.preference.activity.DevicePreferences#loadPreferenceValues()
     */
    @Override
    public final void loadPreferenceValues()
    {
        super.loadPreferenceValues();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        if (serviceNamePreference != null)
        {
            // A missing value arrives as null; it becomes a null summary and is still passed on to
            // persistValue.
            onPreferenceChange(serviceNamePreference, sp.getString("STDIO.SERVICE_NAME", null));
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.preference.Preference.OnPreferenceChangeListener#onPreferenceChange(android.preference.Preference,
     * java.lang.Object)
     */
    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue)
    {
        boolean bValid = true;
        // The service name has no validation, unlike the device name in the base class, so an
        // empty name is accepted and bValid stays true.
        if (preference == serviceNamePreference)
        {
            preference.setSummary((String) newValue);
            persistValue(newValue, preference.getKey());
        }
        else
        {
            bValid = super.onPreferenceChange(preference, newValue);
        }
        return bValid;
    }
}
