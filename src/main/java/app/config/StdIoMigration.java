/*
 * Runs a follow-up migration of the first StdIO device's JSON settings after the base handler
 * upgrades or imports preferences. Both entry points take the version from
 * ScannerPreferences.migrationVersion, or read it themselves when that is still -1, and call
 * migrate for any value other than 403. migrate loads device slot 0 through Dispatcher, replaces a
 * placeholder host in OFFICE mode for versions below 34, and saves the settings back with the
 * device count set to one. The public context field must be set before either entry point runs,
 * because migrate and getAppMode both use it.
 */
package app.config;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;

import com.milerio.android.bluescanner.office.R;

import java.util.Properties;

import app.bluetooth.StdIoSettingsHandler;
import app.logging.Logger;
import app.logging.LoggerProvider;
import app.prefs.PreferenceException;
import app.scan4.Dispatcher;
import app.util.EnumResolver;
import datasource.NetworkDatasource;
import device.DeviceSettings;
import device2.ConfigException;
import device2.ConfigParseException;
import device2.ErrorCode;
import feedback.PropertyGroup;
import app.prefs.PreferenceStore;
import util.StringUtils;

/**
 * Migrates the StdIO device settings whenever the stored preferences version
 * differs from the current one.
 * 
 * - below 34: the default host is replaced, depending on app mode
 */
public final class StdIoMigration extends StdIoSettingsHandler 
{
	public static final Logger LOG2 = LoggerProvider.getLogger("PreferencesFilterStdIO");
	
	public Context context;
	
	/**
	 * Create a new Stdio Migration
	 */
	public StdIoMigration(String resourcesPreference, int numDeviceCount, String numDevicesKey) 
	{
		super(resourcesPreference, numDeviceCount, numDevicesKey);
	}
	
	@Override
	public void upgrade(PreferenceStore store) 
	{
		super.upgrade(store);
		
		// Uses the version that ScannerPreferences found, so that class's migration is expected to
		// run first. Otherwise the stored VERSION string is parsed, giving -1 for missing or
		// non-numeric text.
		int version = ScannerPreferences.migrationVersion;
		if (version == -1)
		{
			version = EnumResolver.parseInteger(store.preferences.getString(ScannerPreferences.VERSION, null), -1);
		}
		
		if (version != 403)
		{
			migrate(version);
		}
	}
	
	@Override
	public void importPreferences(PreferenceStore store, PropertyGroup props) throws PreferenceException
	{
		super.importPreferences(store, props);
		
		final Properties properties = props.properties;
		
		int version = ScannerPreferences.migrationVersion;
		if (version == -1)
		{
			try
			{
				// A missing key yields "-1", and unparsable text is caught below. Either way -1
				// marks an unknown version, which migrate treats as older than 34.
				version = Integer.parseInt(properties.getProperty(ScannerPreferences.VERSION, "-1"));
			}
			catch (NumberFormatException e)
			{
				version = -1;
			}
		}
		
		if (version != 403)
		{
			migrate(version);
		}	
	}
	
	/**
	 * Get current app mode
	 * 
	 * @return AppMode
	 */
	public AppMode getAppMode()
	{
		Resources resources = context.getResources();
		TypedValue v = new TypedValue();
		return EnumResolver.parseEnum(AppMode.class, resources.getString(R.string.bluescanner_param_appmode), AppMode.WIRELESS);
	}

	/**
	 * Migrate version
	 */
	public void migrate(int oldVersion) 
	{
		Throwable cause;
		
		try
		{
			DeviceSettings settings;
			
			PreferenceStore store = new PreferenceStore(this.context);
			
			// A device count of zero or less stops the migration before slot 0 is read, through
			// the ConfigException that is logged at the end.
			if (Dispatcher.readDeviceCount(store) <= 0)
			{
				throw new ConfigException(ErrorCode.WRONG_OR_MISSING_DEVICE_COUNT);
			}	
			
			settings = Dispatcher.readJsonPreference(store, deviceKey(0));
			
			if (oldVersion < 34)
			{
				AppMode appMode = getAppMode();

				switch (appMode)
				{
				case OFFICE :
					replaceDefaultHost(settings);
					break;

				default : // Nothing to do in case of WIRELESS mode
					break;
				}
			}	
			
			// Apply collected migrated setting to storage
			
			store.putString(String.valueOf(1), numDevicesKey);

			Dispatcher.putJsonPreference(store, deviceKey(0), settings);			
			
			return;
		}
		catch (ConfigParseException e)
		{
			cause = e;
		}
		catch (ConfigException e)
		{
			cause = e;
		}

		// Parse and config failures are logged and swallowed, so upgrade and importPreferences
		// still complete normally.
		LOG2.warn(StringUtils.format("Error migrating StdIO configuration: ", cause.getMessage()));
	}
	
	/**
	 * Replace the default host with the app-dependent host 
	 */
	public void replaceDefaultHost(DeviceSettings settings) 
	{
		switch (settings.deviceType) 
		{
		case TCP_CLIENT:
		case UDP_CLIENT:
		case WEBSOCKET_CLIENT:
		case HTTP_CLIENT:
			final NetworkDatasource ds = (NetworkDatasource) settings.dataSource;
			final String addr = ds.address;
			
			// Only the placeholder address is replaced; any other address is kept.
			// TextUtils.equals also accepts a null address and treats it as a mismatch.
			if (TextUtils.equals(addr, "stdio-server.example"))
			{
				ds.setAddress(context.getString(R.string.bluescanner_preferences_HOST_NAME));
			}
			break;
		default:
			break;
		}
	}

}
