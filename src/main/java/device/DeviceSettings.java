/*
 * Holds one device's connection, reconnection, data-assembly and read-buffer settings and moves
 * them between memory and a key-value ConfigStore. Defaults come from application resources, built
 * once into a shared DeviceSettings kept in ServiceRegistry and copied field by field by
 * applyDefaults. save clears the store, writes every field under fixed keys with a format version,
 * then lets the data source write its own keys before committing. load reads that version, fills
 * each field with the stored value or the default copy, and rebuilds the data source from the
 * stored type; unknown versions or types raise ConfigException.
 */
package device;

import android.content.res.Resources;

import com.milerio.android.bluescanner.office.R;

import app.util.AbstractDatasource;
import app.util.DataSourceFactory;

import platform.PlatformCharacteristics;

import datasource.DatasourceType;

import device2.ConfigException;
import device2.ErrorCode;

import config.ConfigStore;
import config.QueueMode;

import services.ServiceRegistry;

public final class DeviceSettings
{
    /**
     * Format number written by save under DEVICE_SETTINGS_VERSION; load also uses it as the
     * fallback when that key is absent, so a store without the key is read as this version.
     */
    static final int VERSION = 2;
    /**
     * Passed to the data source's save and written beside it; load falls back to it when the
     * stored key is missing.
     */
    static final int DATASOURCE_SETTINGS_VERSION = 1;

    public String deviceName;
    public boolean deviceEnabled;

    public int connectAttempts;
    public int connectTimeout;
    public int connectDelay;

    public boolean reconnectEnabled;
    public int reconnectAttempts;
    public int reconnectDelay;

    public boolean dataAssemblyEnabled;
    public boolean dataTimeoutEnabled;
    public int dataTimeout;
    public boolean dataSizeEnabled;
    public int dataSize;
    public boolean dataDelimiterEnabled;
    public String dataDelimiter;
    public boolean dataIncludeDelimiter;

    /**
     * save calls name() on readBufferPolicy, so it must be set before saving.
     */
    public QueueMode readBufferPolicy;
    public int readBufferCapacity;

    public DatasourceType deviceType;
    /**
     * Created by DataSourceFactory from deviceType in applyDefaults and load; it saves and loads
     * its own keys in the same store.
     */
    public AbstractDatasource dataSource;

    /**
     * Fully initialised settings for the given type, or the default type when null, with a
     * matching data source.
     */
    public DeviceSettings(final DatasourceType type)
    {
        applyDefaults(type);
    }

    /**
     * Leaves every field at its Java default (null, 0, false); load and the shared defaults build
     * fill it in afterwards, and save would fail on the null policy, type and data source until
     * they are set.
     */
    public DeviceSettings()
    {
    }

    /**
     * True only when assembly is switched on and at least one end condition (size, timeout or
     * delimiter) is enabled; for example assembly on with all three off yields false.
     */
    public final boolean isAssemblyRequired()
    {
        return this.dataAssemblyEnabled && (this.dataSizeEnabled || this.dataTimeoutEnabled || this.dataDelimiterEnabled);
    }

    /**
     * Resets this object to the shared defaults, creating them on first call, and picks a data
     * source for newType or, when null, the default type. Because the shared object lives in a
     * static field of ServiceRegistry, later calls reuse it without rereading resources.
     */
    public final void applyDefaults(final DatasourceType newType)
    {
        final ServiceRegistry registry = PlatformCharacteristics.getInstance().serviceRegistry;
        if (ServiceRegistry.defaultDeviceSettings == null)
        {
            // Build the shared default settings from the application resources once
            final Resources resources = registry.context.getResources();
            // valueOf throws IllegalArgumentException if the resource names no DatasourceType
            // constant; the same holds for the read buffer policy below.
            final DatasourceType defaultType = DatasourceType.valueOf(resources.getString(R.string.stdio_preferences_DEFAULT_DEVICE_TYPE));
            // Built with the no-argument constructor, so this shared copy never gets a data
            // source; callers copy its values and create their own.
            final DeviceSettings builtDefaults = new DeviceSettings();
            builtDefaults.deviceType = defaultType;
            // The remaining lines fill in the object already stored in the static field, so all
            // later readers see this same instance.
            ServiceRegistry.defaultDeviceSettings = builtDefaults;
            final String defaultName = resources.getString(R.string.stdio_preferences_DEFAULT_DEVICE_NAME);
            builtDefaults.deviceName = (defaultName == null) ? "" : defaultName;
            builtDefaults.deviceEnabled = resources.getBoolean(R.bool.stdio_preferences_DEFAULT_DEVICE_ENABLED);
            builtDefaults.connectAttempts = resources.getInteger(R.integer.stdio_preferences_DEFAULT_CONNECT_ATTEMPTS);
            builtDefaults.connectTimeout = resources.getInteger(R.integer.stdio_preferences_DEFAULT_CONNECT_TIMEOUT);
            builtDefaults.connectDelay = resources.getInteger(R.integer.stdio_preferences_DEFAULT_CONNECT_DELAY);
            builtDefaults.reconnectAttempts = resources.getInteger(R.integer.stdio_preferences_DEFAULT_RECONNECT_ATTEMPTS);
            builtDefaults.reconnectDelay = resources.getInteger(R.integer.stdio_preferences_DEFAULT_RECONNECT_DELAY);
            builtDefaults.dataAssemblyEnabled = resources.getBoolean(R.bool.stdio_preferences_DEFAULT_DEVICE_ENABLED);
            builtDefaults.dataTimeoutEnabled = resources.getBoolean(R.bool.stdio_preferences_DEFAULT_DATA_TIMEOUT_ENABLED);
            builtDefaults.dataTimeout = resources.getInteger(R.integer.stdio_preferences_DEFAULT_DATA_TIMEOUT);
            builtDefaults.dataSizeEnabled = resources.getBoolean(R.bool.stdio_preferences_DEFAULT_DATA_SIZE_ENABLED);
            builtDefaults.dataSize = resources.getInteger(R.integer.stdio_preferences_DEFAULT_DATA_SIZE);
            builtDefaults.dataDelimiterEnabled = resources.getBoolean(R.bool.stdio_preferences_DEFAULT_DATA_DELIMITER_ENABLED);
            final String defaultDelimiter = resources.getString(R.string.stdio_preferences_DEFAULT_DATA_DELIMITER);
            builtDefaults.dataDelimiter = (defaultDelimiter == null) ? "" : defaultDelimiter;
            builtDefaults.dataIncludeDelimiter = resources.getBoolean(R.bool.stdio_preferences_DEFAULT_DATA_INCLUDE_DELIMITER);
            final String defaultPolicy = resources.getString(R.string.stdio_preferences_DEFAULT_READ_BUFFER_POLICY);
            final int defaultCapacity = resources.getInteger(R.integer.stdio_preferences_DEFAULT_READ_BUFFER_CAPACITY);
            builtDefaults.readBufferPolicy = QueueMode.valueOf(defaultPolicy);
            builtDefaults.readBufferCapacity = defaultCapacity;
        }

        final DeviceSettings defaultSettings = ServiceRegistry.defaultDeviceSettings;
        // A null newType falls back to the default type; load relies on this when building its
        // defaults with applyDefaults(null).
        final DatasourceType type = (newType != null) ? newType : defaultSettings.deviceType;
        this.deviceName = (defaultSettings.deviceName == null) ? "" : defaultSettings.deviceName;
        this.deviceEnabled = defaultSettings.deviceEnabled;

        this.connectAttempts = defaultSettings.connectAttempts;
        this.connectTimeout = defaultSettings.connectTimeout;
        this.connectDelay = defaultSettings.connectDelay;

        this.reconnectEnabled = defaultSettings.reconnectEnabled;
        this.reconnectAttempts = defaultSettings.reconnectAttempts;
        this.reconnectDelay = defaultSettings.reconnectDelay;

        // HTTP clients never assemble data
        if (type == DatasourceType.HTTP_CLIENT)
        {
            this.dataAssemblyEnabled = false;
        }
        else
        {
            // Other types get assembly only if the defaults make it effective, so the copied flag
            // is false when no end condition is enabled even if the default assembly flag is true.
            this.dataAssemblyEnabled = defaultSettings.isAssemblyRequired();
        }
        this.dataTimeoutEnabled = defaultSettings.dataTimeoutEnabled;
        this.dataTimeout = defaultSettings.dataTimeout;
        this.dataSizeEnabled = defaultSettings.dataSizeEnabled;
        this.dataSize = defaultSettings.dataSize;
        this.dataDelimiterEnabled = defaultSettings.dataDelimiterEnabled;
        this.dataDelimiter = (defaultSettings.dataDelimiter != null) ? defaultSettings.dataDelimiter : "";
        this.dataIncludeDelimiter = defaultSettings.dataIncludeDelimiter;

        this.readBufferPolicy = defaultSettings.readBufferPolicy;
        this.readBufferCapacity = defaultSettings.readBufferCapacity;

        this.deviceType = type;
        // A new data source is made on every call, replacing any previous one along with its
        // settings.
        this.dataSource = DataSourceFactory.create(type);
    }

    /**
     * Clears the store first so keys left by an earlier data source type do not linger, writes
     * every field under fixed keys, lets the data source add its own, and commits last.
     */
    public final void save(final ConfigStore store)
    {
        // Always start with cleared settings data
        store.clear();
        store.putInt(VERSION, "DEVICE_SETTINGS_VERSION");
        store.putString("DEVICE_NAME", this.deviceName);
        store.putBoolean("DEVICE_ENABLED", this.deviceEnabled);

        store.putInt(this.connectAttempts, "CONNECT_ATTEMPTS");
        store.putInt(this.connectTimeout, "CONNECT_TIMEOUT");
        store.putInt(this.connectDelay, "CONNECT_DELAY");

        store.putBoolean("RECONNECT_ENABLED", this.reconnectEnabled);
        store.putInt(this.reconnectAttempts, "RECONNECT_ATTEMPTS");
        store.putInt(this.reconnectDelay, "RECONNECT_DELAY");

        store.putBoolean("DATA_ASSEMBLY_ENABLED", this.dataAssemblyEnabled);
        store.putBoolean("DATA_TIMEOUT_ENABLED", this.dataTimeoutEnabled);
        store.putInt(this.dataTimeout, "DATA_TIMEOUT");
        store.putBoolean("DATA_SIZE_ENABLED", this.dataSizeEnabled);
        store.putInt(this.dataSize, "DATA_SIZE");
        store.putBoolean("DATA_DELIMITER_ENABLED", this.dataDelimiterEnabled);
        store.putString("DATA_DELIMITER", this.dataDelimiter);
        store.putBoolean("DATA_INCLUDE_DELIMITER", this.dataIncludeDelimiter);

        store.putString("READ_BUFFER_POLICY", this.readBufferPolicy.name());
        store.putInt(this.readBufferCapacity, "READ_BUFFER_CAPACITY");

        // The type is stored by toString and read back with valueOf, so both must agree on the
        // constant name.
        store.putString("DATASOURCE_TYPE", this.deviceType.toString());
        store.putInt(DATASOURCE_SETTINGS_VERSION, "DATASOURCE_SETTINGS_VERSION");
        this.dataSource.save(store, DATASOURCE_SETTINGS_VERSION);

        store.commit();
    }

    /**
     * Builds settings from the store, falling back field by field to a freshly built defaults
     * object; each stored key that is absent takes the default value.
     */
    public static DeviceSettings load(final ConfigStore store) throws ConfigException
    {
        final DeviceSettings settings = new DeviceSettings();
        final DeviceSettings defaults = new DeviceSettings();
        defaults.applyDefaults(null);

        // getInt takes the fallback first and the key second; with the key absent the version
        // reads as VERSION, so the store is loaded as version 2.
        final int version = store.getInt(VERSION, "DEVICE_SETTINGS_VERSION");
        switch (version)
        {
            // Version 1 stores are read the same as version 2 except that connectTimeout is always
            // taken from the defaults rather than the store.
            case 1:
                settings.deviceName = store.getString("DEVICE_NAME", defaults.deviceName);
                settings.deviceEnabled = store.getBoolean("DEVICE_ENABLED", defaults.deviceEnabled);

                settings.connectAttempts = store.getInt(defaults.connectAttempts, "CONNECT_ATTEMPTS");
                settings.connectTimeout = defaults.connectTimeout;
                settings.connectDelay = store.getInt(defaults.connectDelay, "CONNECT_DELAY");

                settings.reconnectEnabled = store.getBoolean("RECONNECT_ENABLED", defaults.reconnectEnabled);
                settings.reconnectAttempts = store.getInt(defaults.reconnectAttempts, "RECONNECT_ATTEMPTS");
                settings.reconnectDelay = store.getInt(defaults.reconnectDelay, "RECONNECT_DELAY");

                settings.dataAssemblyEnabled = store.getBoolean("DATA_ASSEMBLY_ENABLED", defaults.dataAssemblyEnabled);
                settings.dataTimeoutEnabled = store.getBoolean("DATA_TIMEOUT_ENABLED", defaults.dataTimeoutEnabled);
                settings.dataTimeout = store.getInt(defaults.dataTimeout, "DATA_TIMEOUT");
                settings.dataSizeEnabled = store.getBoolean("DATA_SIZE_ENABLED", defaults.dataSizeEnabled);
                settings.dataSize = store.getInt(defaults.dataSize, "DATA_SIZE");
                settings.dataDelimiterEnabled = store.getBoolean("DATA_DELIMITER_ENABLED", defaults.dataDelimiterEnabled);
                settings.dataDelimiter = store.getString("DATA_DELIMITER", defaults.dataDelimiter);
                settings.dataIncludeDelimiter = store.getBoolean("DATA_INCLUDE_DELIMITER", defaults.dataIncludeDelimiter);

                settings.loadReadBufferPolicy(store, defaults.readBufferPolicy, defaults.readBufferCapacity);

                final String value = store.getString("DATASOURCE_TYPE", defaults.deviceType.toString());
                // Any IllegalArgumentException raised in this block, whether from valueOf, the
                // factory or the data source's load, becomes UNKNOWN_DATASOURCE_TYPE.
                try
                {
                    settings.deviceType = DatasourceType.valueOf(value);
                    settings.dataSource = DataSourceFactory.create(settings.deviceType);
                    settings.dataSource.load(store, store.getInt(DATASOURCE_SETTINGS_VERSION, "DATASOURCE_SETTINGS_VERSION"));
                }
                catch (final IllegalArgumentException iae)
                {
                    throw new ConfigException(ErrorCode.UNKNOWN_DATASOURCE_TYPE);
                }
                break;
            // Current format: every field, including connectTimeout, comes from the store.
            case VERSION:
                settings.deviceName = store.getString("DEVICE_NAME", defaults.deviceName);
                settings.deviceEnabled = store.getBoolean("DEVICE_ENABLED", defaults.deviceEnabled);

                settings.connectAttempts = store.getInt(defaults.connectAttempts, "CONNECT_ATTEMPTS");
                settings.connectTimeout = store.getInt(defaults.connectTimeout, "CONNECT_TIMEOUT");
                settings.connectDelay = store.getInt(defaults.connectDelay, "CONNECT_DELAY");

                settings.reconnectEnabled = store.getBoolean("RECONNECT_ENABLED", defaults.reconnectEnabled);
                settings.reconnectAttempts = store.getInt(defaults.reconnectAttempts, "RECONNECT_ATTEMPTS");
                settings.reconnectDelay = store.getInt(defaults.reconnectDelay, "RECONNECT_DELAY");

                settings.dataAssemblyEnabled = store.getBoolean("DATA_ASSEMBLY_ENABLED", defaults.dataAssemblyEnabled);
                settings.dataTimeoutEnabled = store.getBoolean("DATA_TIMEOUT_ENABLED", defaults.dataTimeoutEnabled);
                settings.dataTimeout = store.getInt(defaults.dataTimeout, "DATA_TIMEOUT");
                settings.dataSizeEnabled = store.getBoolean("DATA_SIZE_ENABLED", defaults.dataSizeEnabled);
                settings.dataSize = store.getInt(defaults.dataSize, "DATA_SIZE");
                settings.dataDelimiterEnabled = store.getBoolean("DATA_DELIMITER_ENABLED", defaults.dataDelimiterEnabled);
                settings.dataDelimiter = store.getString("DATA_DELIMITER", defaults.dataDelimiter);
                settings.dataIncludeDelimiter = store.getBoolean("DATA_INCLUDE_DELIMITER", defaults.dataIncludeDelimiter);

                settings.loadReadBufferPolicy(store, defaults.readBufferPolicy, defaults.readBufferCapacity);

                final String newValue = store.getString("DATASOURCE_TYPE", defaults.deviceType.toString());
                try
                {
                    settings.deviceType = DatasourceType.valueOf(newValue);
                    settings.dataSource = DataSourceFactory.create(settings.deviceType);
                    settings.dataSource.load(store, store.getInt(DATASOURCE_SETTINGS_VERSION, "DATASOURCE_SETTINGS_VERSION"));
                }
                catch (final IllegalArgumentException iae)
                {
                    throw new ConfigException(ErrorCode.UNKNOWN_DATASOURCE_TYPE);
                }
                break;
            // Any other version number, such as 0 or 3, is rejected rather than guessed at.
            default:
                throw new ConfigException(ErrorCode.UNKNOWN_DEVICE_VERSION);
        }

        return settings;
    }

    /**
     * Reads the policy name and capacity together and applies them as a pair: if the stored name
     * is not a QueueMode constant, both fall back. For example a stored name matching no constant
     * with capacity 50 yields defaultMode and defaultCapacity, not 50.
     */
    public final void loadReadBufferPolicy(final ConfigStore store, final QueueMode defaultMode, final int defaultCapacity)
    {
        final String policyPropertyStr = store.getString("READ_BUFFER_POLICY", defaultMode.name());
        final int readBufferCapacity = store.getInt(defaultCapacity, "READ_BUFFER_CAPACITY");
        try
        {
            this.readBufferPolicy = QueueMode.valueOf(policyPropertyStr);
            this.readBufferCapacity = readBufferCapacity;
        }
        catch (final IllegalArgumentException e)
        {
            this.readBufferPolicy = defaultMode;
            this.readBufferCapacity = defaultCapacity;
        }
    }
}
