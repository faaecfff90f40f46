/*
 * Base for a preferences filter that moves a list of device configurations between the preference
 * store and an exported property group, and upgrades older single-device settings. Devices are
 * stored as a count under numDevicesKey plus one JSON string per index under deviceKey(i). Export
 * reads each index into a child group named devicesKey. Import finds that child and writes the
 * count and every device back. The two migrate methods run only while the stored or file version
 * is below 1. They save the legacy device as index 0 with a count of 1 and then delete the legacy
 * keys.
 */
package app.bluetooth;

import java.util.Properties;

import feedback.PropertyGroup;

import device.DeviceSettings;

import device2.ConfigException;

import app.prefs.PreferencesFilterBase;

import app.scan4.Dispatcher;

import app.prefs.PreferenceStore;

import app.util.NullSafeEquality;

public abstract class StdIoSettingsHandler extends PreferencesFilterBase
{
    // PUBLIC ///////////////////////////////////////////////////////

    @Override
    public final void exportCustomFields(final PreferenceStore preferences, final PropertyGroup propertyGroup)
    {
        // Read stored device config

        final int numDevices = Dispatcher.readDeviceCount(preferences);

        // The stored count sizes the array, so a count of 0 exports a group that holds only the
        // count "0".
        final DeviceSettings[] devices = new DeviceSettings[numDevices];

        for(int i = 0; i < numDevices; i++)
        {
            DeviceSettings deviceSettings = null;

            // Any failure leaves this slot null instead of stopping the export, so later devices
            // are still exported.
            try
            {
                deviceSettings = Dispatcher.readJsonPreference(preferences, StdIoSettingsHandler.deviceKey(i));
            }
            catch(final Exception e)
            {
                // Skip
            }

            devices[i] = deviceSettings;
        }

        // Create stored devices config

        final PropertyGroup config = new PropertyGroup();

        // Write devices to config

        config.name = StdIoSettingsHandler.devicesKey;
        final Properties properties = config.properties;
        // The count is written as read, not as the number of devices that loaded.
        properties.setProperty(StdIoSettingsHandler.numDevicesKey, Integer.toString(numDevices));

        for(int i = 0; i < numDevices; i++)
        {
            final String deviceString = Dispatcher.toJsonString(devices[i]);

            properties.setProperty(StdIoSettingsHandler.deviceKey(i), deviceString);

            // The entry has already been written, so the index stays in place and only a warning
            // marks it.
            if(NullSafeEquality.isNullOrEmpty(deviceString))
            {
                PreferencesFilterBase.LOG.warn(String.format("Error exporting StdIO configuration (could not load settings for device %d)", i));
            }
        }

        // Add devices config to config bundle

        propertyGroup.children.add(config);
    }

    @Override
    public final void importCustomFields(final PreferenceStore preferences, final PropertyGroup config)
    {
        // Every child named devicesKey is applied in turn; all other children are ignored.
        for(int i = 0; i < config.children.size(); i++)
        {
            final PropertyGroup c = config.getChild(i);

            if(NullSafeEquality.areEqual(c.name, StdIoSettingsHandler.devicesKey))
            {
                // Read device config

                final Properties properties = c.properties;
                // A missing count reads as 0. Text that is not an integer throws
                // NumberFormatException out of this method.
                int numDevices = Integer.parseInt(properties.getProperty(StdIoSettingsHandler.numDevicesKey, "0"));
                final DeviceSettings[] devices = new DeviceSettings[numDevices];

                for(int j = 0; j < numDevices; j++)
                {
                    final String deviceKey = StdIoSettingsHandler.deviceKey(j);

                    DeviceSettings deviceSettings = null;

                    // A missing entry gives null, which parseJsonPreference receives as it is.
                    final String deviceString = properties.getProperty(deviceKey, null);

                    try { deviceSettings = Dispatcher.parseJsonPreference(deviceString); }
                    catch(final ConfigException e)
                    {
                        // The slot stays null and the loop goes on with the next index.
                        PreferencesFilterBase.LOG.warn(String.format("Error importing StdIO configuration (could not read settings for device %d)", j));
                    }

                    devices[j] = deviceSettings;
                }

                // Write device config to preferences

                preferences.putString(String.valueOf(numDevices), StdIoSettingsHandler.numDevicesKey);

                for(int j = 0; j < numDevices; j++)
                {
                    // Every index up to the count is written, null slots included, so the stored
                    // indexes match the count.
                    Dispatcher.putJsonPreference(preferences, StdIoSettingsHandler.deviceKey(j), devices[j]);
                }
            }
        }
    }

    @Override
    public final void migrateStorage(final PreferenceStore preferences)
    {
        // readStoredVersion comes from the superclass; once it reaches 1, this block is skipped.
        if(this.readStoredVersion(preferences) < StdIoSettingsHandler.STORAGE_VERSION_GETBLUE_RFCOMM)
        {
            try
            {
                // Get common settings

                DeviceSettings deviceSettings = LegacyGetBlueSettings.readLegacyPreferences(preferences);

                // Save device and delete legacy properties

                if(deviceSettings != null)
                {
                    preferences.putString(String.valueOf(1), StdIoSettingsHandler.numDevicesKey);
                    // The migrated device always becomes index 0.
                    Dispatcher.putJsonPreference(preferences, StdIoSettingsHandler.deviceKey(0), deviceSettings);

                    // Legacy keys are removed only after the new entries are written. When nothing
                    // is found or a ConfigException occurs, they stay.
                    LegacyGetBlueSettings.clearLegacyPreferences(preferences);
                }
            }
            catch(final ConfigException e)
            {
                PreferencesFilterBase.LOG.warn("Error migrating legacy GBLU settings: " + e.getMessage());
            }
        }
    }

    @Override
    public final void migrateFile(final Properties properties)
    {
        if(readFileVersion(properties) < StdIoSettingsHandler.FILE_VERSION_GETBLUE_RFCOMM)
        {
            try
            {
                // Get common settings

                DeviceSettings deviceSettings = LegacyGetBlueSettings.readLegacyProperties(properties);

                // Save device and delete legacy properties

                if(deviceSettings != null)
                {
                    properties.setProperty(StdIoSettingsHandler.numDevicesKey, String.valueOf(1));
                    // Same layout as the storage migration, written into the Properties object in
                    // place.
                    properties.setProperty(StdIoSettingsHandler.deviceKey(0), Dispatcher.toJsonString(deviceSettings));

                    LegacyGetBlueSettings.removeLegacyProperties(properties);
                }
            }
            catch(final ConfigException e)
            {
                PreferencesFilterBase.LOG.warn("Error migrating legacy GBLU settings: " + e.getMessage());
            }
        }
    }

    public static final String deviceKey(int id)
    {
        // The key joins "STDIO" with "DEVICE" followed by the index, so deviceKey(3) joins "STDIO"
        // and "DEVICE3".
        return PreferencesFilterBase.join("STDIO", StdIoSettingsHandler.DEVICE_KEY + String.valueOf(id));
    }

    // CONSTRUCTOR //////////////////////////////////////////////////

    public StdIoSettingsHandler(final String configName, int version, final String type) { super(configName, version, type); }

    // STORAGE CONSTANTS ////////////////////////////////////////////

    // IDs

    public static final String versionKey = PreferencesFilterBase.join("STDIO", "VERSION");

    public static final String numDevicesKey = PreferencesFilterBase.join("STDIO", "NUM_DEVICES");
    public static final String devicesKey = PreferencesFilterBase.join("STDIO", "DEVICES");

    // Device key prefix

    private static final String DEVICE_KEY = "DEVICE";

    // Storage format versions
    private static final int STORAGE_VERSION_GETBLUE_RFCOMM = 1;

    /**
     * Kept apart from the storage version so that files and stored preferences are upgraded
     * independently.
     */
    private static final int FILE_VERSION_GETBLUE_RFCOMM = 1;
}
