/*
 * Port-only settings for a UDP server that match only other instances of this class, leaving the
 * port comparison to the base class; copy keeps just the port.
 */
package datasource;

import app.util.AbstractDatasource;

public final class UdpServerSettings extends PortDatasource {
	public static final DatasourceType TYPE = UdpServer.TYPE;

	public UdpServerSettings() {
		super();
	}

	public UdpServerSettings(int port) {
		super(port);
	}

	@Override
	public boolean matches(AbstractDatasource other) {
		return !(other instanceof UdpServerSettings) ? false : super.matches(other);
	}

	@Override
	public AbstractDatasource copy() {
		return new UdpServerSettings(port);
	}

	@Override
	public DatasourceType getType() {
		return TYPE;
	}
}
