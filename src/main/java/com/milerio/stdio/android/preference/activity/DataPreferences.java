/*
 * Edits how incoming data is assembled for one device: a master assembly switch, plus size,
 * timeout and delimiter rules, each with its own enable checkbox and value. Binding wires a
 * two-level dependency tree, so Android greys out whatever sits below an unchecked switch. Loading
 * replays the three stored values through onPreferenceChange to fill their summaries. Every edit
 * passes through that listener, which validates where needed and stores the value with
 * persistValue under the device key from the intent. Leaving with Back turns assembly off when no
 * rule is enabled.
 */
package com.milerio.stdio.android.preference.activity;

import android.content.Intent;
import app.bluetooth.StdioDevicePreferences;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.milerio.android.bluescanner.office.R;

import app.scan.datawedge.SummaryFormatter;

import device.DeviceSettings;

public class DataPreferences extends PreferenceActivitySkeleton implements Preference.OnPreferenceChangeListener
{
    /**
     * The key of the device whose settings are edited.
     */
    public String deviceKey;

    /** The Assembly enabled/disabled CheckBox preference */
    public CheckBoxPreference assemblyEnabledPreference;

    /** The Size enabled/disabled CheckBox preference */
    public CheckBoxPreference sizeEnabledPreference;

    /** The Size EditText preference */
    public EditTextPreference sizePreference;

    /** The Timeout enabled/disabled CheckBox preference */
    public CheckBoxPreference timeoutEnabledPreference;

    /** The Timeout EditText preference */
    public EditTextPreference timeoutPreference;

    /** The Delimiter enabled/disabled CheckBox preference */
    public CheckBoxPreference delimiterEnabledPreference;

    /** The Delimiter EditText preference */
    public EditTextPreference delimiterPreference;

    /** The Include Delimiter enabled/disabled CheckBox preference */
    public CheckBoxPreference includeDelimiterPreference;

    /**
     * Instantiates a new data preferences.
     */
    public DataPreferences()
    {
        // Nothing to do
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.milerio.stdio.android.preference.activity.PreferenceActivitySkeleton#addPreferencesFromXml()
     */
    @Override
    public final void addPreferencesFromXml()
    {
        addPreferencesFromResource(R.xml.pref_device_data);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.milerio.stdio.android.preference.activity.PreferenceActivitySkeleton#bindPreferences(android.os.Bundle,
     * android.preference.PreferenceScreen)
     */
    @Override
    public final void bindPreferences(Bundle savedInstanceState, PreferenceScreen screen)
    {
        assemblyEnabledPreference =
            (CheckBoxPreference) findAndAttach(screen, "STDIO.DATA_ASSEMBLY_ENABLED", this, null);

        sizeEnabledPreference = (CheckBoxPreference) findAndAttach(screen, "STDIO.DATA_SIZE_ENABLED", this, null);
        if (sizeEnabledPreference != null)
        {
            // The three rule switches depend on the assembly switch, and each value entry depends
            // on its rule switch. Unchecking assembly therefore disables the switches and, through
            // them, the size, timeout, delimiter and include-delimiter entries.
            sizeEnabledPreference.setDependency("STDIO.DATA_ASSEMBLY_ENABLED");
        }
        sizePreference = (EditTextPreference) findAndAttach(screen, "STDIO.DATA_SIZE", this, null);
        if (sizePreference != null)
        {
            sizePreference.setDependency("STDIO.DATA_SIZE_ENABLED");
        }

        timeoutEnabledPreference =
            (CheckBoxPreference) findAndAttach(screen, "STDIO.DATA_TIMEOUT_ENABLED", this, null);
        if (timeoutEnabledPreference != null)
        {
            timeoutEnabledPreference.setDependency("STDIO.DATA_ASSEMBLY_ENABLED");
        }
        timeoutPreference = (EditTextPreference) findAndAttach(screen, "STDIO.DATA_TIMEOUT", this, null);
        if (timeoutPreference != null)
        {
            timeoutPreference.setDependency("STDIO.DATA_TIMEOUT_ENABLED");
        }

        delimiterEnabledPreference =
            (CheckBoxPreference) findAndAttach(screen, "STDIO.DATA_DELIMITER_ENABLED", this, null);
        if (delimiterEnabledPreference != null)
        {
            delimiterEnabledPreference.setDependency("STDIO.DATA_ASSEMBLY_ENABLED");
        }
        delimiterPreference = (EditTextPreference) findAndAttach(screen, "STDIO.DATA_DELIMITER", this, null);
        if (delimiterPreference != null)
        {
            delimiterPreference.setDependency("STDIO.DATA_DELIMITER_ENABLED");
        }
        includeDelimiterPreference =
            (CheckBoxPreference) findAndAttach(screen, "STDIO.DATA_INCLUDE_DELIMITER", this, null);
        if (includeDelimiterPreference != null)
        {
            includeDelimiterPreference.setDependency("STDIO.DATA_DELIMITER_ENABLED");
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.milerio.stdio.android.preference.activity.PreferenceActivitySkeleton#loadPreferenceValues()
     */
    @Override
    public final void loadPreferenceValues()
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        String val = null;

        // Checkbox states are not replayed. Only the size, timeout and delimiter strings go
        // through onPreferenceChange, which sets their summaries and stores them again under
        // deviceKey.
        if (sizePreference != null)
        {
            val = sp.getString("STDIO.DATA_SIZE", null);
            onPreferenceChange(sizePreference, val);
        }

        if (timeoutPreference != null)
        {
            val = sp.getString("STDIO.DATA_TIMEOUT", null);
            onPreferenceChange(timeoutPreference, val);
        }

        if (delimiterPreference != null)
        {
            val = sp.getString("STDIO.DATA_DELIMITER", null);
            onPreferenceChange(delimiterPreference, val);
        }
    }

    /**
     * Writes one value through StdioDevicePreferences.saveSetting, scoped by the deviceKey that
     * onCreate read from the intent.
     */
    public final void persistValue(Object newValue, String key)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        // persist properties
        StdioDevicePreferences.saveSetting(sp, deviceKey, key, newValue);
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue)
    {
        // Checkbox branches store the Boolean as it is and keep bValid true. Only the three text
        // entries can reject a value, and a false result makes Android discard the edit.
        boolean bValid = true;

        if (preference == assemblyEnabledPreference)
        {
            persistValue(newValue, preference.getKey());

        }
        else if (preference == sizeEnabledPreference)
        {
            persistValue(newValue, preference.getKey());
        }
        else if (preference == sizePreference)
        {
            // Size must fall in 1..Integer.MAX_VALUE. An accepted value such as "64" is shown
            // through the bytes summary string with 64 substituted.
            bValid = validateInRange(1, Integer.MAX_VALUE, newValue);
            if (bValid)
            {
                String summary = String.format(getString(R.string.stdio_preferences_item_summary_bytes), (String) newValue);
                sizePreference.setSummary(summary);
                persistValue(newValue, preference.getKey());
            }
        }
        else if (preference == timeoutEnabledPreference)
        {
            persistValue(newValue, preference.getKey());
        }
        else if (preference == timeoutPreference)
        {
            // Timeout allows 0 and up, and its summary comes from
            // SummaryFormatter.formatMilliseconds.
            bValid = validateInRange(0, Integer.MAX_VALUE, newValue);
            if (bValid)
            {
                timeoutPreference.setSummary(SummaryFormatter.formatMilliseconds(this, (String) newValue));
                persistValue(newValue, preference.getKey());
            }
        }
        else if (preference == delimiterEnabledPreference)
        {
            persistValue(newValue, preference.getKey());
        }
        else if (preference == delimiterPreference)
        {
            // The delimiter only has to be non-empty, and the raw string becomes the summary.
            bValid = validateNotEmpty(newValue);
            if (bValid)
            {
                String summary = (String) newValue;
                delimiterPreference.setSummary(summary);
                persistValue(newValue, preference.getKey());
            }
        }
        else if (preference == includeDelimiterPreference)
        {
            persistValue(newValue, preference.getKey());
        }

        return bValid;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        Intent intent = getIntent();

        // Read the device key
        deviceKey = intent.getStringExtra("PARAM_DEVICE_KEY");

        // deviceKey is set before super.onCreate, so it is already available if the base class
        // persists values during creation.
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onBackPressed()
    {
        // This check runs on Back only, so leaving the screen another way skips it. If assembly is
        // on but size, timeout and delimiter are all unchecked, assembly is switched off.
        if (assemblyEnabledPreference.isChecked())
        {
            // If all services are disabled, disable data assembly preference
            boolean anyServiceEnabled =
                sizeEnabledPreference.isChecked() || timeoutEnabledPreference.isChecked()
                    || delimiterEnabledPreference.isChecked();

            if (!anyServiceEnabled)
            {
                // setChecked does not invoke the change listener, so the false value would not
                // reach persistValue by itself. It is stored explicitly before the activity
                // finishes.
                assemblyEnabledPreference.setChecked(false);
                // Persist false in this situation
                persistValue(Boolean.FALSE, assemblyEnabledPreference.getKey());
            }
        }

        // super.onBackPressed runs last, so the correction is stored before the screen closes and
        // the caller's onActivityResult rebuilds the data summary.
        super.onBackPressed();
    }
}
