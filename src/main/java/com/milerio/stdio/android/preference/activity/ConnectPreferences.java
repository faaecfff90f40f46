/*
 * Edits the connection settings of one device: connect attempts, timeout and delay, plus the
 * reconnect switch, attempts and delay. onCreate reads the device key and the data-source type
 * from the launching intent first. The type decides whether the timeout entry is editable and
 * whether the reconnect category is shown. On load, stored values are replayed through
 * onPreferenceChange so that summaries appear. Every edit passes through that same listener, which
 * range-checks numbers, sets the summary and hands the value to persistValue together with
 * deviceKey.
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

import device.DeviceSettings;

import app.scan.datawedge.SummaryFormatter;

import datasource.DatasourceType;

public class ConnectPreferences extends PreferenceActivitySkeleton implements Preference.OnPreferenceChangeListener
{
    /**
     * The key of the device whose settings are edited.
     */
    public String deviceKey;

    /** The type of the data source */
    public DatasourceType connectionType;

    /** The connect attempts EditText preference */
    public EditTextPreference attemptsPreference;

    /** The connect timeout EditText preference */
    public EditTextPreference timeoutPreference;

    /** The delay between the connections EditText preference */
    public EditTextPreference delayPreference;

    /** The reconnect enabled CheckBox preference */
    public CheckBoxPreference reconnectEnabledPreference;

    /** The reconnect attempts EditText preference */
    public EditTextPreference reconnectAttemptsPreference;

    /** The reconnect delay EditText preference */
    public EditTextPreference reconnectDelayPreference;

    /** The reconnect category */
    public Preference reconnectCategory;

    /**
     * Instantiates a new connect preferences.
     */
    public ConnectPreferences()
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
        addPreferencesFromResource(R.xml.pref_device_connect);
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
        attemptsPreference =
            (EditTextPreference) findAndAttach(screen, "STDIO.CONNECT_ATTEMPTS", this, null);

        timeoutPreference = (EditTextPreference) findAndAttach(screen, "STDIO.CONNECT_TIMEOUT", this, null);

        if (timeoutPreference != null)
        {
            // The timeout entry is present for every type but is editable only for TCP_CLIENT; for
            // any other type it is greyed out.
            timeoutPreference.setEnabled(connectionType == DatasourceType.TCP_CLIENT);
        }

        delayPreference = (EditTextPreference) findAndAttach(screen, "STDIO.CONNECT_DELAY", this, null);

        reconnectCategory = getPreferenceScreen().findPreference("CATEGORY_RECONNECT");
        // connectionType is dereferenced here, so onCreate must already have set it. For server
        // types the whole reconnect category is removed, so servers get no reconnect settings.
        if (reconnectCategory != null && connectionType.isServer())
        {
            // Remove reconnect options for servers
            getPreferenceScreen().removePreference(reconnectCategory);
        }

        reconnectEnabledPreference =
            (CheckBoxPreference) findAndAttach(screen, "STDIO.RECONNECT_ENABLED", this, null);

        reconnectAttemptsPreference =
            (EditTextPreference) findAndAttach(screen, "STDIO.RECONNECT_ATTEMPTS", this, null);

        if (reconnectAttemptsPreference != null)
        {
            // Ties the attempts field to the reconnect checkbox, so Android disables it while
            // reconnect is unchecked; the delay field below gets the same link.
            reconnectAttemptsPreference.setDependency("STDIO.RECONNECT_ENABLED");
        }

        reconnectDelayPreference =
            (EditTextPreference) findAndAttach(screen, "STDIO.RECONNECT_DELAY", this, null);

        if (reconnectDelayPreference != null)
        {
            reconnectDelayPreference.setDependency("STDIO.RECONNECT_ENABLED");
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
        // Only the five text entries are replayed. Each stored string goes through
        // onPreferenceChange, which sets its summary and writes it back via persistValue; a value
        // failing validation gets no summary.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        String val = null;

        if (attemptsPreference != null)
        {
            val = sp.getString("STDIO.CONNECT_ATTEMPTS", null);
            onPreferenceChange(attemptsPreference, val);
        }

        if (timeoutPreference != null)
        {
            val = sp.getString("STDIO.CONNECT_TIMEOUT", null);
            onPreferenceChange(timeoutPreference, val);
        }

        if (delayPreference != null)
        {
            val = sp.getString("STDIO.CONNECT_DELAY", null);
            onPreferenceChange(delayPreference, val);
        }

        if (reconnectAttemptsPreference != null)
        {
            val = sp.getString("STDIO.RECONNECT_ATTEMPTS", null);
            onPreferenceChange(reconnectAttemptsPreference, val);
        }

        if (reconnectDelayPreference != null)
        {
            val = sp.getString("STDIO.RECONNECT_DELAY", null);
            onPreferenceChange(reconnectDelayPreference, val);
        }
    }

    /**
     * Persist val.
     * 
     * @param newValue
     *            the new value
     * @param key
     *            the key
     */
    public final void persistValue(Object newValue, String key)
    {
        // Values are written through StdioDevicePreferences.saveSetting with the deviceKey taken
        // from the intent. loadPreferenceValues reads the plain keys from this same default
        // SharedPreferences.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        // persist properties
        StdioDevicePreferences.saveSetting(sp, deviceKey, key, newValue);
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
        // bValid starts true, so the reconnect checkbox and any preference matched by neither
        // chain are accepted without checks. A false result makes Android discard the edit.
        boolean bValid = true;

        if (preference == attemptsPreference)
        {
            // Attempts are checked against 1..Integer.MAX_VALUE. On failure nothing is shown or
            // stored and false is returned.
            bValid = validateInRange(1, Integer.MAX_VALUE, newValue);
            if (bValid)
            {
                attemptsPreference.setSummary((String) newValue);
                persistValue(newValue, preference.getKey());
            }
        }
        else if (preference == timeoutPreference)
        {
            String summary = null;
            bValid = validateInRange(0, Integer.MAX_VALUE, newValue);
            if (bValid)
            {
                String value = (String) newValue;
                // A timeout of exactly "0" shows the default-summary string instead of a count.
                // For example, "1500" is substituted into the millisecond summary string.
                if (value.equals("0"))
                {
                    summary = String.format(getString(R.string.stdio_preferences_item_summary_default));
                }
                else
                {
                    summary = String.format(getString(R.string.stdio_preferences_item_summary_ms), value);
                }
                timeoutPreference.setSummary(summary);

                persistValue(newValue, preference.getKey());
            }
        }
        else if (preference == delayPreference)
        {
            bValid = validateInRange(0, Integer.MAX_VALUE, newValue);
            if (bValid)
            {
                delayPreference.setSummary(SummaryFormatter.formatMilliseconds(this, (String) newValue));
                persistValue(newValue, preference.getKey());
            }
        }

        // This is a second, separate if chain, not an else-if continuation. Because a preference
        // is identical to at most one field, only one branch across both chains runs.
        if (preference == reconnectEnabledPreference)
        {
            persistValue(newValue, preference.getKey());
        }
        else if (preference == reconnectAttemptsPreference)
        {
            bValid = validateInRange(1, Integer.MAX_VALUE, newValue);
            if (bValid)
            {
                reconnectAttemptsPreference.setSummary((String) newValue);
                persistValue(newValue, preference.getKey());
            }
        }
        else if (preference == reconnectDelayPreference)
        {
            // Like the connect delay, the reconnect delay accepts 0 and is summarised by
            // SummaryFormatter.formatMilliseconds.
            bValid = validateInRange(0, Integer.MAX_VALUE, newValue);
            if (bValid)
            {
                reconnectDelayPreference.setSummary(SummaryFormatter.formatMilliseconds(this, (String) newValue));
                persistValue(newValue, preference.getKey());
            }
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

        // Read the device key and type
        deviceKey = intent.getStringExtra("PARAM_DEVICE_KEY");
        // A missing extra defaults to ordinal 0, the first DatasourceType constant.
        // DevicePreferences sends type.ordinal(), so values()[ordinal] maps it back to the same
        // constant. An ordinal outside the enum throws ArrayIndexOutOfBoundsException.
        int ordinal = intent.getIntExtra("PARAM_DEVICE_TYPE", 0);
        connectionType = DatasourceType.values()[ordinal];

        // Both fields are assigned before super.onCreate, so they are already set if the base
        // class binds or loads preferences during creation.
        super.onCreate(savedInstanceState);
    }
}
