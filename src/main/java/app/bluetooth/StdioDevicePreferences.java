/*
 * Reads the selected data source type and saves single settings while keeping a JSON copy of the
 * whole device configuration up to date. saveSetting stores the raw value, then reloads the full
 * DeviceSettings from the same preferences through readDeviceConfig. It writes that
 * configuration's JSON under a second key. readDeviceConfig logs and returns null when loading
 * fails.
 */
package app.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.Nullable;

import java.util.Set;

import app.iab.IabClient;

import datasource.DatasourceType;

import device.DeviceSettings;

import app.logging.LoggerProvider;

import device2.ConfigException;

import app.logging.Logger;

import app.scan4.Dispatcher;

import config.PreferenceConfigStore;

import app.util.NullSafeEquality;

abstract public class StdioDevicePreferences
{
    // PUBLIC ///////////////////////////////////////////////////////

    public static @Nullable DatasourceType readDataSourceType(@Nullable final Context context) {
        DatasourceType result = null;

        try {
            if(context != null) { context.getApplicationContext(); }
            // A null context gives null.
            if(context == null) { return null; }
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            new IabClient(context, 2);
            final String typeName = sharedPreferences.getString("STDIO.DATASOURCE_TYPE", null);
            if(typeName != null) {
                // valueOf throws IllegalArgumentException for a name that is not a constant; it is
                // caught below and null is returned.
                result = DatasourceType.valueOf(typeName);
            }
        }
        catch(IllegalArgumentException ignored) { }

        return result;
    }

    public static void saveSetting(final SharedPreferences sharedPreferences, final String key, final String storedKey, final Object value)
    {
        // With a null or empty key nothing is written, not even the value under storedKey.
        if(!NullSafeEquality.isNullOrEmpty(key)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Boolean and Set values keep their types. Every other value is cast to String, so an
            // Integer, for example, throws ClassCastException.
            if(value instanceof Boolean) {
                editor.putBoolean(storedKey, (Boolean)value);
            }
            else {
                if(value instanceof Set) {
                    editor.putStringSet(storedKey, (Set<String>)value);
                }
                else {
                    editor.putString(storedKey, (String)value);
                }
            }
            // commit is synchronous, so the reload below already sees the new value.
            editor.commit();

            final DeviceSettings deviceSettings = readDeviceConfig(sharedPreferences);
            if(deviceSettings != null) {
                String json = Dispatcher.toJsonString(deviceSettings);

                editor = sharedPreferences.edit();
                // The JSON goes under key, apart from the raw value under storedKey.
                editor.putString(key, json);
                editor.commit();
            }
            else {
                // The raw value stays saved even though the JSON copy is not updated.
                StdioDevicePreferences.log.warn("Error updating device configuration.");
            }
        }
    }

    public static DeviceSettings readDeviceConfig(final SharedPreferences sharedPreferences)
    {
        DeviceSettings deviceSettings = null;

        try
        {
            deviceSettings = DeviceSettings.load(new PreferenceConfigStore(sharedPreferences));
        }
        catch(ConfigException e)
        {
            StdioDevicePreferences.log.warn("Error retrieving editor values (" + e.getMessage() + ")");
        }

        return deviceSettings;
    }

    // CONSTANTS ////////////////////////////////////////////////////

    /**
     * LOGGER
     */
    public static final Logger log = LoggerProvider.getLogger("StdIO");
}
