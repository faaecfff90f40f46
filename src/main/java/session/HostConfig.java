package session;

import app.bluetooth.StdIoSettingsHandler;
import app.prefs.PreferenceStore;
import app.scan4.Dispatcher;

import dallanix.HostType;

import datasource.DatasourceType;
import datasource.HttpDatasource;
import datasource.NetworkDatasource;
import datasource.SslConnectionConfig;

import device.DeviceSettings;

import ssl.SslSettings;

/**
 * The connection of the app to its host: the StdIO settings of device 0 as stored (JSON) in the
 * preference store, with the host address, port and SSL settings of its data source.
 */
public final class HostConfig {

    /** The key the settings of device 0 are stored under. */
    public static final String KEY = StdIoSettingsHandler.deviceKey(0);

    public final PreferenceStore preferences;
    /** The stored settings, null when none are stored or they cannot be read. */
    public DeviceSettings settings;
    /** Same object as {@link #settings}; both names are read. */
    public DeviceSettings deviceSettings;

    public HostConfig(PreferenceStore preferences) {
        this.preferences = preferences;
        DeviceSettings stored;
        try {
            stored = Dispatcher.readJsonPreference(preferences, KEY);
        } catch (Exception e) {
            stored = null;
        }
        this.settings = stored;
        this.deviceSettings = stored;
    }

    /** Stores the default relay (a websocket client to HostType.DEFAULT) when none are stored yet. */
    public void initialize() {
        if (this.settings == null) {
            applySettings(new DeviceSettings(DatasourceType.WEBSOCKET_CLIENT));
            setHostName(HostType.DEFAULT.getHostName());
            setPort(HostType.DEFAULT.getPort());
        }
    }

    /** Stores the given settings as the settings of device 0. */
    public void applySettings(DeviceSettings newSettings) {
        this.settings = newSettings;
        this.deviceSettings = newSettings;
        Dispatcher.putJsonPreference(this.preferences, KEY, newSettings);
    }

    private NetworkDatasource network() {
        return this.settings != null && this.settings.dataSource instanceof NetworkDatasource
                ? (NetworkDatasource) this.settings.dataSource : null;
    }

    /** The host address, null when the data source has none. */
    public String getAddress() {
        final NetworkDatasource ds = network();
        return ds != null ? ds.address : null;
    }

    public String getServer() {
        return getAddress();
    }

    public String getHostName() {
        return getAddress();
    }

    /** The host port, 0 when the data source has none. */
    public int getPort() {
        final NetworkDatasource ds = network();
        return ds != null ? ds.port : 0;
    }

    /** The port, which tells the kind of server (see HostType). */
    public int getServerType() {
        return getPort();
    }

    public void setHostName(String hostName) {
        final NetworkDatasource ds = network();
        if (ds != null) {
            ds.setAddress(hostName);
            applySettings(this.settings);
        }
    }

    public void setPort(int port) {
        final NetworkDatasource ds = network();
        if (ds != null) {
            ds.port = port;
            applySettings(this.settings);
        }
    }

    /** Switches message assembly of the device on or off. */
    public void setAssemblyMode(boolean enabled) {
        if (this.settings != null && this.settings.dataAssemblyEnabled != enabled) {
            this.settings.dataAssemblyEnabled = enabled;
            applySettings(this.settings);
        }
    }

    /** The SSL settings of the data source, null when it has none. */
    public SslSettings getSslSettings() {
        final Object ds = this.settings != null ? this.settings.dataSource : null;
        if (ds instanceof SslConnectionConfig)
            return ((SslConnectionConfig) ds).sslSettings;
        if (ds instanceof HttpDatasource)
            return ((HttpDatasource) ds).sslConfig;
        return null;
    }
}
