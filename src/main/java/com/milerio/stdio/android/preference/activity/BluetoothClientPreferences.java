/*
 * Edits the Bluetooth client settings of one device by adding a paired-device picker and an
 * insecure RFCOMM checkbox to the shared device screen. Each override calls the DevicePreferences
 * version first, so the name, data-page and connect-page entries are bound and loaded before the
 * two Bluetooth entries. Both Bluetooth entries are stored through the inherited persistValue
 * under the edited device's key. Any other preference is handed to the base listener. On resume,
 * an open picker dialog has its device list refilled.
 */
package com.milerio.stdio.android.preference.activity;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.milerio.android.bluescanner.office.R;
import com.milerio.stdio.android.preference.BluetoothDevicePreference;

import app.bluetooth.BluetoothDeviceAdapter;

public class BluetoothClientPreferences extends DevicePreferences implements Preference.OnPreferenceChangeListener
{
    /** The Device picker preference */
    public BluetoothDevicePreference devicePreference;

    /** The Bluetooth client RfComm insecure preference */
    public CheckBoxPreference insecurePreference;

    /**
     * Instantiates a new bluetooth client preferences.
     */
    public BluetoothClientPreferences()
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
        addPreferencesFromResource(R.xml.pref_bluetooth_client);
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

        // Both entries pass this activity in the same listener position that DevicePreferences
        // uses for its change-handled name entry, so their edits arrive in onPreferenceChange
        // below.
        devicePreference = (BluetoothDevicePreference) findAndAttach(screen, "STDIO.BLUETOOTH_DEVICE", this, null);

        insecurePreference = (CheckBoxPreference) findAndAttach(screen, "STDIO.RFCOMM_INSECURE", this, null);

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

        if (devicePreference != null)
        {
            // Only the device choice is replayed on load. A missing value arrives as null and is
            // passed on unchanged, and feeding it through onPreferenceChange writes it back under
            // the device key.
            String firstConfigUsbDevice = sp.getString("STDIO.BLUETOOTH_DEVICE", null);

            onPreferenceChange(devicePreference, firstConfigUsbDevice);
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
        // Neither Bluetooth entry is validated: any new value is persisted and accepted with true.
        // Other preferences get the base class verdict, which rejects only an empty device name.
        if (preference == devicePreference)
        {
            persistValue(newValue, preference.getKey());
        }
        else if (preference == insecurePreference)
        {
            persistValue(newValue, preference.getKey());
        }
        else
        {
            return super.onPreferenceChange(preference, newValue);
        }

        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onResume()
     */
    @Override
    public final void onResume()
    {
        super.onResume();

        // Reload the bonded devices shown in the device picker dialog
        if (devicePreference.getDialog() != null)
        {
            final BluetoothDevicePreference dp = devicePreference;

            AlertDialog ad = (AlertDialog) dp.getDialog();
            if (ad == null)
            {
                return;
            }
            ListView lv = (ListView) ad.findViewById(R.id.bluetooth_devices_list);
            TextView tv = (TextView) ad.findViewById(R.id.bluetooth_devices_text);

            // Clear devices
            BluetoothDeviceAdapter deviceAdapter = (BluetoothDeviceAdapter) lv.getAdapter();
            // Clearing before loadPairedDevices means a device that was already listed is not
            // shown twice after the reload.
            deviceAdapter.clear();
            deviceAdapter.loadPairedDevices();

            // Exactly one of the two views is shown. With an empty adapter the list is GONE and
            // the text VISIBLE; with one or more devices it is the reverse.
            lv.setVisibility((dp.adapter.isEmpty() ? View.GONE : View.VISIBLE));
            tv.setVisibility((dp.adapter.isEmpty() ? View.VISIBLE : View.GONE));
        }
    }
}
