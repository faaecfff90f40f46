/*
 * Client network settings that match only other instances of this class, leaving the address and
 * port comparison to the base class; copy rebuilds from address and port.
 */
package datasource;

import app.util.AbstractDatasource;

public final class TcpClientSettings extends NetworkDatasource
{
	public static final DatasourceType type = UdpClientChannel.TYPE;

	public TcpClientSettings()
	{
		super();
	}

	public TcpClientSettings(String serverAddress, int serverPort)
	{
		super(serverAddress, serverPort);
	}

	@Override
	public boolean matches(AbstractDatasource other)
	{
		return !(other instanceof TcpClientSettings) ? false : super.matches(other);
	}

	@Override
	public AbstractDatasource copy()
	{
		return new TcpClientSettings(address, port);
	}

	@Override
	public DatasourceType getType()
	{
		return type;
	}
}
