/*
 * Holds the service name that a bluetooth server registers its socket under. A default applies
 * when the object is created plainly or loaded from a store lacking the key, and only store
 * version 1 is accepted.
 */
package datasource;

import app.util.AbstractDatasource;
import app.util.NullSafeEquality;
import config.ConfigStore;
import device2.ConfigException;
import device2.ErrorCode;

public final class BluetoothServerSettings extends AbstractDatasource
{
	public static final DatasourceType TYPE = BluetoothServer.TYPE;

	// connection fields
	public String serviceName;

    public BluetoothServerSettings()
    {
        serviceName = "Datalink SPP";
    }

	@Override
	public boolean matches(AbstractDatasource other)
	{
		if (!(other instanceof BluetoothServerSettings))
		{
			return false;
		}

		final BluetoothServerSettings btSettings = (BluetoothServerSettings) other;

		// Only the service name decides a match.
		return NullSafeEquality.equal(serviceName, btSettings.serviceName);
	}

	@Override
	public AbstractDatasource copy()
	{
		// The int constructor skips the default, and a null name becomes an empty string in the
		// copy.
		BluetoothServerSettings copy = new BluetoothServerSettings(0);
		copy.serviceName = serviceName != null ? serviceName : "";
		return copy;
	}

	// creates an instance without the default service name
	public BluetoothServerSettings(int noDefaults)
	{
	}

	@Override
	public DatasourceType getType()
	{
		return TYPE;
	}

	@Override
	public void load(ConfigStore store, int version) throws ConfigException
	{
		if (version != 1)
		{
			throw new ConfigException(ErrorCode.UNKNOWN_DATASOURCE_VERSION);
		}

		// Same default as the no-argument constructor, under the key that save writes.
		serviceName = store.getString("SERVICE_NAME", "Datalink SPP");
	}

	@Override
	public void save(ConfigStore store, int version)
	{
		// save configuration
		store.putString("SERVICE_NAME", serviceName);
	}
}
