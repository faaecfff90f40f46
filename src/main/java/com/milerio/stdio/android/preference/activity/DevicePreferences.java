/*
 * Serves as the shared device settings screen that the Bluetooth client and server screens extend.
 * It edits the device name and shows two page entries that open the data and connection
 * sub-screens. deviceKey from the launching intent scopes every value written by persistValue and
 * is forwarded to both sub-screens. Page clicks start DataPreferences with request code 1 or
 * ConnectPreferences with code 2. onActivityResult uses that code to rebuild the matching page
 * summary from the stored device configuration.
 */
package com.milerio.stdio.android.preference.activity;

import android.content.Intent;
import app.bluetooth.StdioDevicePreferences;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.milerio.android.bluescanner.office.R;

import app.logging.Logger;

import app.logging.LoggerProvider;

import app.scan.datawedge.SummaryFormatter;

import datasource.DatasourceType;


import device.DeviceSettings;

public class DevicePreferences extends PreferenceActivitySkeleton implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener
{
    /**
     * The logger.
     */
    public static final Logger logger = LoggerProvider.getLogger("StdIO DevicePreferences");

    /**
     * The key of the device whose settings are edited.
     */
    public String deviceKey;

    /** The Device name EditText preference */
    public EditTextPreference deviceNamePreference;

    /** The Data setting PreferenceScreen preference */
    public Preference dataPagePreference;

    /** The Connectivity setting PreferenceScreen preference */
    public Preference connectPagePreference;

    /**
     * Default constructor.
     */
    public DevicePreferences()
    {
        // Nothing to do
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.milerio.stdio.android.preference.activity.PreferenceActivitySkeleton#addPreferencesFromXml()
     */
    @Override
    public void addPreferencesFromXml()
    {
        // Subclasses load their own preference resources
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.milerio.stdio.android.preference.activity.PreferenceActivitySkeleton#bindPreferences(android.os.Bundle,
     * android.preference.PreferenceScreen)
     */
    @Override
    public void bindPreferences(Bundle savedInstanceState, PreferenceScreen screen)
    {
        deviceNamePreference = (EditTextPreference) findAndAttach(screen, "STDIO.DEVICE_NAME", this, null);

        // The page entries pass this activity in the other listener position than the name entry,
        // and their taps are handled in onPreferenceClick.
        dataPagePreference = findAndAttach(screen, "STDIO.DATA_PAGE", null, this);

        connectPagePreference = findAndAttach(screen, "STDIO.CONNECT_PAGE", null, this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.milerio.stdio.android.preference.activity.PreferenceActivitySkeleton#loadPreferenceValues()
     */
    @Override
    public void loadPreferenceValues()
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        String val = null;

        if (deviceNamePreference != null)
        {
            val = sp.getString("STDIO.DEVICE_NAME", null);
            onPreferenceChange(deviceNamePreference, val);
        }

        if (dataPagePreference != null)
        {
            // Page summaries are not stored under their own keys; both are rebuilt from the whole
            // device configuration.
            updateDataSummary();
        }

        if (connectPagePreference != null)
        {
            updateConnectSummary();
        }
    }

    public final void persistValue(Object newValue, String key)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        // persist properties
        StdioDevicePreferences.saveSetting(sp, deviceKey, key, newValue);
    }

    public final void updateConnectSummary()
    {
        if (connectPagePreference == null)
        {
            return;
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        DeviceSettings deviceConfig = StdioDevicePreferences.readDeviceConfig(sp);
        // When readDeviceConfig yields null, a warning is logged and the previous summary stays in
        // place.
        if (deviceConfig == null)
        {
            logger.warn("Error updating connect summary (cannot retrieve editor values).", new Object[0]);
            return;
        }

        // Assemble value list
        String[] valuesArr =
            new String[] {
                String.format(
                    getString(R.string.stdio_preferences_device_connect_summary),
                    Integer.toString(deviceConfig.connectAttempts),
                    SummaryFormatter.formatMilliseconds(this, Integer.toString(deviceConfig.connectDelay))),
                SummaryFormatter.formatConnectDetails(this, deviceConfig) };
        // Format summary
        String summary = SummaryFormatter.join(" | ", valuesArr);

        // The summary is two parts joined by " | ". The first is the connect text with the attempt
        // count and the formatted delay; the second is the connect details. For example, 3
        // attempts and a delay of 500 give the connect string filled with "3" and the formatted
        // 500, then the separator, then the details.
        connectPagePreference.setSummary(summary);
    }

    public final void updateDataSummary()
    {
        if (dataPagePreference == null)
        {
            return;
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        DeviceSettings deviceConfig = StdioDevicePreferences.readDeviceConfig(sp);
        if (deviceConfig == null)
        {
            logger.warn("Error updating data summary (cannot retrieve editor values).", new Object[0]);
            return;
        }

        // Assemble value list
        String summary = SummaryFormatter.formatDataSummary(this, deviceConfig);

        dataPagePreference.setSummary(summary);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // resultCode is ignored, so the summary is rebuilt however the sub-screen was closed,
        // including by Back. Request codes other than 1 and 2 do nothing.
        if (requestCode == 1)
        {
            updateDataSummary();
        }
        else if (requestCode == 2)
        {
            updateConnectSummary();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without the extra, deviceKey is null. It is assigned only after super.onCreate returns.
        if (getIntent().hasExtra("PARAM_DEVICE_KEY"))
        {
            deviceKey = getIntent().getStringExtra("PARAM_DEVICE_KEY");
        }
        else
        {
            deviceKey = null;
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        boolean bValid = true;

        if (preference == deviceNamePreference)
        {
            // The name must be non-empty, and a rejected value returns false so Android keeps the
            // old name. Any other preference is accepted unchanged, which is the fallback
            // subclasses get when they delegate here.
            bValid = validateNotEmpty(newValue);
            if (bValid)
            {
                deviceNamePreference.setSummary((String) newValue);
                persistValue(newValue, preference.getKey());
            }
        }

        return bValid;
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        String key = preference.getKey();
        if (key.equals("STDIO.DATA_PAGE"))
        {
            Intent intent = new Intent(this, DataPreferences.class);
            intent.putExtra("PARAM_DEVICE_KEY", deviceKey);
            startActivityForResult(intent, 1);
            return true;
        }
        else if (key.equals("STDIO.CONNECT_PAGE"))
        {
            // The connection screen needs the data-source type, which is sent as the enum ordinal
            // and mapped back through values() in ConnectPreferences. With no stored type nothing
            // opens, yet the click still counts as handled.
            DatasourceType type = StdioDevicePreferences.readDataSourceType(this);
            if (type != null)
            {
                Intent intent = new Intent(this, ConnectPreferences.class);
                intent.putExtra("PARAM_DEVICE_KEY", deviceKey);
                intent.putExtra("PARAM_DEVICE_TYPE", type.ordinal());
                startActivityForResult(intent, 2);
            }
            return true;
        }

        // Keys other than the two pages return false, leaving the click to default handling.
        return false;
    }
}
