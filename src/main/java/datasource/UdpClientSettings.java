package datasource;

import app.util.AbstractDatasource;

public final class UdpClientSettings extends NetworkDatasource
{
	public static final DatasourceType type = UdpClientChannel.TYPE;

	public UdpClientSettings()
	{
		super();
	}

	public UdpClientSettings(String serverAddress, int serverPort)
	{
		super(serverAddress, serverPort);
	}

	@Override
	public boolean matches(AbstractDatasource other)
	{
		// Only another UdpClientSettings can match; a different NetworkDatasource type with the
		// same address and port does not.
		return !(other instanceof UdpClientSettings) ? false : super.matches(other);
	}

	@Override
	public AbstractDatasource copy()
	{
		return new UdpClientSettings(address, port);
	}

	@Override
	public DatasourceType getType()
	{
		return type;
	}
}
