/*
 * Holds the configuration of a bluetooth client connection: target address, display name, device
 * class and whether an insecure RFCOMM socket is used. load and save keep address, name and class
 * together as one JSON array string under a single store key, built by serializeDevice and split
 * back by parseDevicePref, with the insecure flag stored under its own key. matches and copy
 * compare and duplicate all four fields, and isConfigured tells whether an address other than the
 * load default is set.
 */
package datasource;

import org.json.JSONArray;
import org.json.JSONException;

import app.logging.Logger;
import app.util.AbstractDatasource;
import app.util.NullSafeEquality;
import config.ConfigStore;
import app.logging.LoggerProvider;
import device2.ConfigException;
import device2.ErrorCode;

// ********************
// BluetoothClientSettings
// ********************

/**
 * Datasource holding the settings for a bluetooth client.
 * Settings include the bluetooth address and rfcomm socket type (secure / insecure).
 */

public final class BluetoothClientSettings extends AbstractDatasource
{
	public static final Logger LOG = LoggerProvider.getLogger("BluetoothClientSettings");

	public static final DatasourceType TYPE = BluetoothClient.TYPE;

	// connection fields
	public String address;
	public String name;
	public int deviceClass;

	public boolean insecure;

	/**
	 * The array order is address, name, class, unlike the parameter order; for example ("AA", 7,
	 * "X") gives ["AA","X",7].
	 */
	public static String serializeDevice(String address, int deviceClass, String name)
	{
		JSONArray jsonArray = new JSONArray();
		jsonArray.put(address);
		jsonArray.put(name);
		jsonArray.put(deviceClass);
		return jsonArray.toString();
	}

	public static String[] parseDevicePref(String devicePref)
	{
		// Slots stay null when devicePref is null; on a JSON error, the slots filled before the
		// failing element are kept. After a full parse the class slot holds the number as decimal
		// text.
		String[] parts = new String[3];

		if (devicePref != null)
		{
			try
			{
				JSONArray jsonArray = new JSONArray(devicePref);
				parts[0] = jsonArray.getString(0);
				parts[1] = jsonArray.getString(1);
				parts[2] = Integer.toString(jsonArray.getInt(2));
			}
			catch (JSONException e)
			{
				LOG.logThrowable("BluetoothClientSettings.parseDevicePref() failed", e, new Object[0]);
			}
		}

		return parts;
	}

	@Override
	public boolean matches(AbstractDatasource other)
	{
		if (!(other instanceof BluetoothClientSettings))
		{
			return false;
		}

		final BluetoothClientSettings btSettings = (BluetoothClientSettings) other;

		return NullSafeEquality.equal(address, btSettings.address) &&
				NullSafeEquality.equal(name, btSettings.name) &&
				deviceClass == btSettings.deviceClass &&
				insecure == btSettings.insecure;
	}

	@Override
	public AbstractDatasource copy()
	{
		BluetoothClientSettings copy = new BluetoothClientSettings();
		// Null strings are copied as empty strings.
		copy.address = address != null ? address : "";
		copy.name = name != null ? name : "";

		copy.deviceClass = deviceClass;

		copy.insecure = insecure;
		return copy;
	}

	@Override
	public DatasourceType getType()
	{
		return TYPE;
	}

	@Override
	public void load(ConfigStore store, int version) throws ConfigException
	{
		String stringValue;

		if (version != 1)
		{
			throw new ConfigException(ErrorCode.UNKNOWN_DATASOURCE_VERSION);
		}

		stringValue = store.getString("BLUETOOTH_DEVICE", serializeDevice("00:00:00:00:00:00", 0x1F00, "Unknown"));
		// A missing flag selects the insecure socket.
		insecure = store.getBoolean("RFCOMM_INSECURE", true);

		String[] values = BluetoothClientSettings.parseDevicePref(stringValue);

		address = values[0] != null ? values[0] : "";
		name = values[1] != null ? values[1] : "";

		deviceClass = Integer.parseInt(values[2]);
	}

	@Override
	public void save(ConfigStore store, int version)
	{
		// save configuration
		store.putString("BLUETOOTH_DEVICE", BluetoothClientSettings.serializeDevice(address, deviceClass, name));
		store.putBoolean("RFCOMM_INSECURE", insecure);
	}

	/**
	 * Returns whether the address of the client device has been changed from its default value.
	 *
	 * @return whether the datasource represents a bluetooth client configuration that has been changed from its nil state.
	 */
	@Override
	public boolean isConfigured()
	{
		// This is the same address literal that load falls back to, so a store without a device
		// entry reads as unconfigured.
		return !NullSafeEquality.equal(address, "00:00:00:00:00:00");
	}
}
