/*
 * Holds a network datasource's address and port together with SSL settings, and stores and
 * restores them through a ConfigStore under fixed keys. load accepts only config version 1: it
 * fills the base fields first and then the three SSL values, each with a default when the key is
 * missing. save writes the same keys after the base fields. matches and copy extend the base
 * behaviour so that the SSL settings take part in comparison and duplication.
 */
package datasource;

import config.ConfigStore;
import device2.ConfigException;
import device2.ErrorCode;
import ssl.SslSettings;
import app.util.AbstractDatasource;

public final class SslConnectionConfig extends NetworkDatasource {
	/**
	 * Reports the WebSocket client's type instead of a type of its own.
	 */
	public static final DatasourceType TYPE = WebSocketClient.TYPE;
	public static final SslSettings DEFAULT = new SslSettings();
	public SslSettings sslSettings = new SslSettings();

	public SslConnectionConfig() {
		super();
	}

	public SslConnectionConfig(String address, int port) {
		super(address, port);
	}

	@Override
	public final DatasourceType getType() {
		return TYPE;
	}

	@Override
	public final void load(ConfigStore store, int configVersion)
			throws ConfigException {
		// Any version other than 1 throws UNKNOWN_DATASOURCE_VERSION before any field is read.
		switch (configVersion) {
		case 1: {
			super.load(store, configVersion);
			SslSettings settings = sslSettings;
			settings.enabled = store.getBoolean("SSL_ENABLED", false);
			settings.keystoreEnabled = store.getBoolean(
					"SSL_KEYSTORE_ENABLED", false);
			settings.keystoreFile = store.getString("SSL_KEYSTORE_FILE",
					"/sdcard/download/keystore.bks");
			break;
		}
		default:
			throw new ConfigException(ErrorCode.UNKNOWN_DATASOURCE_VERSION);
		}
	}

	@Override
	public final void save(ConfigStore store, int configVersion) {
		super.save(store, configVersion);
		SslSettings settings = sslSettings;
		store.putBoolean("SSL_ENABLED", settings.enabled);
		store.putBoolean("SSL_KEYSTORE_ENABLED", settings.keystoreEnabled);
		store.putString("SSL_KEYSTORE_FILE", settings.keystoreFile);
	}

	@Override
	public final boolean matches(AbstractDatasource datasource) {
		// The instanceof test runs first, so the cast in the last clause cannot fail.
		return (datasource instanceof SslConnectionConfig)
				&& super.matches(datasource)
				&& sslSettings.matches(((SslConnectionConfig) datasource).sslSettings);
	}

	@Override
	public final AbstractDatasource copy() {
		SslConnectionConfig copy = new SslConnectionConfig(address, port);
		// Gives the copy its own SslSettings instance, so replacing one object's settings field
		// leaves the other's alone.
		copy.sslSettings = new SslSettings(sslSettings);
		return copy;
	}
}
