/*
 * Turns device settings kept in an older layout into a DeviceSettings object, read from either
 * SharedPreferences or a Properties file. The JSON array under "IN-BLUETOOTH" gives the device
 * type and identity through parseConfigString and parseJsonDevice. The separate keyed values are
 * gathered into RawConfigValues and laid over that result by applyPreferenceValues. Both readers
 * return null when no legacy array is stored. After a read, the matching clear or remove method
 * deletes the same set of keys the readers use, and the key constants keep that set in one place.
 */
package app.bluetooth;

import android.content.SharedPreferences;

import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;

import datasource.BluetoothClient;
import datasource.BluetoothClientSettings;
import datasource.BluetoothServer;
import datasource.BluetoothServerSettings;

import device.DeviceSettings;

import device2.ConfigException;

import app.prefs.PreferenceException;

import app.prefs.PreferenceStore;

import app.util.NullSafeEquality;

import values.RawConfigValues;

/**
 * Get GetBlue settings, from STDIO.
 *
 */
public abstract class LegacyGetBlueSettings
{
    // PUBLIC ///////////////////////////////////////////////////////

    // Get legacy preferences

    public static DeviceSettings readLegacyPreferences(final PreferenceStore preferences) throws ConfigException {
        // The cast assumes the store is backed by SharedPreferences; anything else fails with
        // ClassCastException.
        final SharedPreferences sharedPreferences = (SharedPreferences)preferences.preferences;

        // Both the key and a non-null value are needed. Otherwise the method returns null and no
        // other key is read.
        if (sharedPreferences.contains("IN-BLUETOOTH"))
        {
            final String configString = sharedPreferences.getString("IN-BLUETOOTH", null);

            if(configString != null) {
                // Parsing first means a malformed array throws ConfigException before any other
                // value is read.
                final DeviceSettings result = parseConfigString(configString);

                try {
                    // Keeps the catch clause below valid
                    if (false) { throw (PreferenceException)null; }

                    final RawConfigValues configValues = new RawConfigValues();
                    configValues.connectionPause = sharedPreferences.getString(LegacyGetBlueSettings.connectionPauseKey, null);
                    configValues.connectionAttempts = sharedPreferences.getString(LegacyGetBlueSettings.connectionAttemptsKey, null);
                    // Booleans are stored as booleans here, so they are turned into "true" or
                    // "false" text to match what the Properties reader gets. An absent key gives
                    // null, not "false".
                    configValues.rawMode = sharedPreferences.contains(LegacyGetBlueSettings.rawModeKey) ? String.valueOf(sharedPreferences.getBoolean(LegacyGetBlueSettings.rawModeKey, false)) : null;
                    configValues.dataTimeout = sharedPreferences.getString(LegacyGetBlueSettings.dataTimeoutKey, null);
                    configValues.dataPacketSize = sharedPreferences.getString(LegacyGetBlueSettings.dataPacketSizeKey, null);
                    configValues.dataDelimiter = sharedPreferences.getString(LegacyGetBlueSettings.dataSeparatorKey, null);
                    configValues.includeDelimiter = sharedPreferences.contains(LegacyGetBlueSettings.includeSeparatorKey) ? String.valueOf(sharedPreferences.getBoolean(LegacyGetBlueSettings.includeSeparatorKey, false)) : null;
                    sharedPreferences.getString(LegacyGetBlueSettings.automaticBtRestartKey, null);
                    sharedPreferences.getString(LegacyGetBlueSettings.bluetoothDeviceTimeoutKey, null);
                    if (sharedPreferences.contains(LegacyGetBlueSettings.bluetoothDeviceDisableKey))
                    {
                        String.valueOf(sharedPreferences.getBoolean(LegacyGetBlueSettings.bluetoothDeviceDisableKey, false));
                    }

                    LegacyGetBlueSettings.applyPreferenceValues(result, configValues);
                }
                catch (PreferenceException e) {
                    throw new ConfigException("Import GetBlue common preferences: " + e.getMessage());
                }

                return result;
            }
        }

        return null;
    }

    public static DeviceSettings readLegacyProperties(final Properties properties) throws ConfigException
    {
        if(properties.containsKey("IN-BLUETOOTH"))
        {
            final String configString = properties.getProperty("IN-BLUETOOTH", null);

            if(configString != null)
            {
                final DeviceSettings result = parseConfigString(configString);

                final RawConfigValues configValues = new RawConfigValues();
                configValues.connectionPause = properties.getProperty(LegacyGetBlueSettings.connectionPauseKey, null);
                configValues.connectionAttempts = properties.getProperty(LegacyGetBlueSettings.connectionAttemptsKey, null);
                // Properties already hold booleans as text, so no conversion is needed; absent
                // keys give null.
                configValues.rawMode = properties.getProperty(LegacyGetBlueSettings.rawModeKey);
                configValues.dataTimeout = properties.getProperty(LegacyGetBlueSettings.dataTimeoutKey);
                configValues.dataPacketSize = properties.getProperty(LegacyGetBlueSettings.dataPacketSizeKey);
                configValues.dataDelimiter = properties.getProperty(LegacyGetBlueSettings.dataSeparatorKey);
                configValues.includeDelimiter = properties.getProperty(LegacyGetBlueSettings.includeSeparatorKey);
                properties.getProperty(LegacyGetBlueSettings.automaticBtRestartKey);
                properties.getProperty(LegacyGetBlueSettings.bluetoothDeviceTimeoutKey);
                properties.getProperty(LegacyGetBlueSettings.bluetoothDeviceDisableKey);

                LegacyGetBlueSettings.applyPreferenceValues(result, configValues);

                return result;
            }
        }

        return null;
    }

    // Delete legacy preferences

    public static void clearLegacyPreferences(final PreferenceStore preferences)
    {
        // One editor collects every removal so they all land together in a single apply.
        final SharedPreferences.Editor editor = ((SharedPreferences)preferences.preferences).edit();
        final SharedPreferences sharedPreferences = (SharedPreferences)preferences.preferences;

        // Each removal is guarded by contains, so only keys actually present are touched.
        if(sharedPreferences.contains("IN-BLUETOOTH")) { editor.remove("IN-BLUETOOTH"); }

        if(sharedPreferences.contains(LegacyGetBlueSettings.connectionPauseKey)) { editor.remove(LegacyGetBlueSettings.connectionPauseKey); }
        if(sharedPreferences.contains(LegacyGetBlueSettings.connectionAttemptsKey)) { editor.remove(LegacyGetBlueSettings.connectionAttemptsKey); }
        if(sharedPreferences.contains(LegacyGetBlueSettings.rawModeKey)) { editor.remove(LegacyGetBlueSettings.rawModeKey); }
        if(sharedPreferences.contains(LegacyGetBlueSettings.dataTimeoutKey)) { editor.remove(LegacyGetBlueSettings.dataTimeoutKey); }
        if(sharedPreferences.contains(LegacyGetBlueSettings.dataPacketSizeKey)) { editor.remove(LegacyGetBlueSettings.dataPacketSizeKey); }
        if(sharedPreferences.contains(LegacyGetBlueSettings.dataSeparatorKey)) { editor.remove(LegacyGetBlueSettings.dataSeparatorKey); }
        if(sharedPreferences.contains(LegacyGetBlueSettings.includeSeparatorKey)) { editor.remove(LegacyGetBlueSettings.includeSeparatorKey); }
        if(sharedPreferences.contains(LegacyGetBlueSettings.automaticBtRestartKey)) { editor.remove(LegacyGetBlueSettings.automaticBtRestartKey); }
        if(sharedPreferences.contains(LegacyGetBlueSettings.bluetoothDeviceTimeoutKey)) { editor.remove(LegacyGetBlueSettings.bluetoothDeviceTimeoutKey); }
        if(sharedPreferences.contains(LegacyGetBlueSettings.bluetoothDeviceDisableKey)) { editor.remove(LegacyGetBlueSettings.bluetoothDeviceDisableKey); }

        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    public static void removeLegacyProperties(final Properties properties)
    {
        // The Properties object is changed in place; the caller decides when to save it.
        if(properties.containsKey("IN-BLUETOOTH")) { properties.remove("IN-BLUETOOTH"); }

        if(properties.containsKey(LegacyGetBlueSettings.connectionPauseKey)) { properties.remove(LegacyGetBlueSettings.connectionPauseKey); }
        if(properties.containsKey(LegacyGetBlueSettings.connectionAttemptsKey)) { properties.remove(LegacyGetBlueSettings.connectionAttemptsKey); }
        if(properties.containsKey(LegacyGetBlueSettings.rawModeKey)) { properties.remove(LegacyGetBlueSettings.rawModeKey); }
        if(properties.containsKey(LegacyGetBlueSettings.dataTimeoutKey)) { properties.remove(LegacyGetBlueSettings.dataTimeoutKey); }
        if(properties.containsKey(LegacyGetBlueSettings.dataPacketSizeKey)) { properties.remove(LegacyGetBlueSettings.dataPacketSizeKey); }
        if(properties.containsKey(LegacyGetBlueSettings.dataSeparatorKey)) { properties.remove(LegacyGetBlueSettings.dataSeparatorKey); }
        if(properties.containsKey(LegacyGetBlueSettings.includeSeparatorKey)) { properties.remove(LegacyGetBlueSettings.includeSeparatorKey); }
        if(properties.containsKey(LegacyGetBlueSettings.automaticBtRestartKey)) { properties.remove(LegacyGetBlueSettings.automaticBtRestartKey); }
        if(properties.containsKey(LegacyGetBlueSettings.bluetoothDeviceTimeoutKey)) { properties.remove(LegacyGetBlueSettings.bluetoothDeviceTimeoutKey); }
        if(properties.containsKey(LegacyGetBlueSettings.bluetoothDeviceDisableKey)) { properties.remove(LegacyGetBlueSettings.bluetoothDeviceDisableKey); }
    }

    // KEYS /////////////////////////////////////////////////////////

    public static final String connectionPauseKey = "GBLU_DEVICE." + "CONNECTION_PAUSE";
    public static final String connectionAttemptsKey = "GBLU_DEVICE." + "CONNECTION_ATTEMPTS";
    public static final String rawModeKey = "GBLU_DEVICE." + "RAW_MODE";
    public static final String dataTimeoutKey = "GBLU_DEVICE." + "DATA_TIMEOUT";
    public static final String dataPacketSizeKey = "GBLU_DEVICE." + "DATA_PACKET_SIZE";
    public static final String dataSeparatorKey = "GBLU_DEVICE." + "DATA_SEPARATOR";
    public static final String includeSeparatorKey = "GBLU_DEVICE." + "INCLUDE_SEPARATOR";
    public static final String automaticBtRestartKey = "GBLU_DEVICE." + "AUTOMATIC_BT_RESTART";
    public static final String bluetoothDeviceTimeoutKey = "GBLU_DEVICE." + "BLUETOOTH_DEVICE_TIMEOUT";
    public static final String bluetoothDeviceDisableKey = "GBLU_DEVICE." + "BLUETOOTH_DEVICE_DISABLE";

    /**
     * Expects an array whose index 0 is "2" and whose index 1 is the connection type. Indexes 2 to
     * 4 must be an int and two booleans, and the device fields start at index 5. A ConfigException
     * from here carries one of three messages: unhandled type, unexpected format or unexpected
     * version.
     */
    public static DeviceSettings parseConfigString(final String configString) throws ConfigException
    {
        // result stays null unless the connection type matches and parseJsonDevice accepts the
        // device class.
        DeviceSettings result = null; try
        {
            // Get JSON array

            final JSONArray jsonArray = new JSONArray(configString);

            // Check device type

            if(!jsonArray.getString(0).equals("2"))
            {
                // For example, an array starting with "3" stops here, before the connection type
                // is read.
                throw new ConfigException("Import GetBlue device configuration: unhandled device type");
            }

            // Get connection type

            final String connectionType = jsonArray.getString(1);

            {
                // Skip unused fields

                jsonArray.getInt(2);

                // The typed getters throw JSONException when an element is missing or of the wrong
                // kind. So these reads check the layout even though their values are dropped.
                jsonArray.getBoolean(3);

                jsonArray.getBoolean(4);

                // Parse config string to get device info

                if(connectionType.equals("com.milerio.getblue.android.to.BluetoothClientTO"))
                {
                    // Any other connection type leaves result null.
                    result = LegacyGetBlueSettings.parseJsonDevice(jsonArray);
                }
            }
        }
        catch(final JSONException e)
        {
            // This covers every JSON failure, including an array too short for an index read here
            // or in parseJsonDevice.
            throw new ConfigException("Import GetBlue device configuration: unexpected JSON format");
        }

        if(result == null)
        {
          // Reached both for an unknown connection type and for a device class other than 4.
          throw new ConfigException("Import GetBlue device configuration: unexpected common version");
        }

        return result;
    }

    /**
     * Reads indexes 5 to 10: class, name, address, server flag, service id and a secure flag. Only
     * class 4 builds settings; any other class returns null. A JSONException from any read goes to
     * the caller.
     */
    public static DeviceSettings parseJsonDevice(final JSONArray jsonArray) throws JSONException
    {
        DeviceSettings result = null;

        // Only device class 4 is supported

        final int deviceClass = jsonArray.getInt(5);

        switch(deviceClass)
        {
            case 4:
            {
                // Get device info

                final String deviceName = jsonArray.getString(6);
                final String deviceAddress = jsonArray.getString(7);

                // Check connection type

                final boolean serverMode = jsonArray.getBoolean(8);
                final String serverUuid = jsonArray.getString(9);

                final boolean secureMode = jsonArray.getBoolean(10);

                // The server flag picks the settings type. A server keeps only the service name
                // from index 9, while a client keeps the address, name and flag from indexes 7, 6
                // and 10.
                if(serverMode)
                {
                    result = new DeviceSettings(BluetoothServer.TYPE);

                    // The cast relies on DeviceSettings having created a data source of the class
                    // that matches the type passed to it.
                    final BluetoothServerSettings settings = (BluetoothServerSettings)result.dataSource;
                    settings.serviceName = serverUuid == null ? "" : serverUuid;
                }
                else
                {
                    result = new DeviceSettings(BluetoothClient.TYPE);

                    final BluetoothClientSettings settings = (BluetoothClientSettings)result.dataSource;
                    settings.address = deviceAddress == null ? "" : deviceAddress;
                    settings.name = deviceName != null ? deviceName : "";
                    settings.insecure = secureMode;
                }

                // Set for both modes, so a server entry still carries the name from index 6.
                result.deviceName = deviceName == null ? "" : deviceName;

                break;
            }
        }

        return result;
    }

    /**
     * Each value is compared with its legacy default as text. Only values that differ, and for
     * numeric fields also parse as integers, override the DeviceSettings value, so "1000", "10",
     * "700" and "100" leave those fields untouched.
     */
    public static void applyPreferenceValues(final DeviceSettings device, final RawConfigValues configValues)
    {
        // Connection pause

        if(!"1000".equals((String)configValues.connectionPause) && isInteger((String)configValues.connectionPause))
        {
            // For example, "500" passes both checks and sets connectDelay and reconnectDelay to
            // 500. Null or "abc" fails isInteger and leaves both unchanged.
            device.connectDelay = Integer.parseInt((String)configValues.connectionPause);
            device.reconnectDelay = device.connectDelay;
        }

        // Connection attempts

        if(!"10".equals((String)configValues.connectionAttempts) && isInteger((String)configValues.connectionAttempts))
        {
            // The first connection and reconnection both get the same count.
            device.connectAttempts = Integer.parseInt((String)configValues.connectionAttempts);
            device.reconnectAttempts = Integer.parseInt((String)configValues.connectionAttempts);
        }

        // Raw mode

        if(!"false".equals((String)configValues.rawMode))
        {
            // The value is inverted, so "true" turns data assembly off. Null, "FALSE" or any text
            // other than "true" (ignoring case) makes parseBoolean return false, so assembly is
            // switched on.
            device.dataAssemblyEnabled = !Boolean.parseBoolean((String)configValues.rawMode);
        }

        // Data assembly timeout

        if(!"700".equals((String)configValues.dataTimeout) && isInteger((String)configValues.dataTimeout))
        {
            // For example, "250" sets dataTimeout to 250, while "2.5" fails isInteger and is
            // ignored.
            device.dataTimeout = Integer.parseInt((String)configValues.dataTimeout);
        }

        // Max data length

        if(!"100".equals((String)configValues.dataPacketSize) && isInteger((String)configValues.dataPacketSize))
        {
            // For example, "64" sets dataSize to 64; an empty or non-integer value keeps the
            // current size.
            device.dataSize = Integer.parseInt((String)configValues.dataPacketSize);
        }

        // Delimiter characters

        if(!"(\\n|\\r)".equals((String)configValues.dataDelimiter) && !NullSafeEquality.isNullOrEmpty((String)configValues.dataDelimiter))
        {
            // Any non-empty text other than the default replaces the delimiter as it is, for
            // example ",".
            device.dataDelimiter = (String)configValues.dataDelimiter;

            if(device.dataDelimiter == null) { device.dataDelimiter = ""; }
        }

        // Include delimiter

        if(!"false".equals((String)configValues.includeDelimiter))
        {
            // Null here gives false, and "TRUE" gives true because parseBoolean ignores case.
            device.dataIncludeDelimiter = Boolean.parseBoolean((String)configValues.includeDelimiter);
        }
    }

    /**
     * Returns true only when parseInt succeeds. Null, blank text, decimals and values beyond the
     * int range such as "3000000000" give false.
     */
    private static boolean isInteger(final String value)
    {
        try { Integer.parseInt(value); return true; }
        catch(final NumberFormatException e) { return false; }
    }
}
