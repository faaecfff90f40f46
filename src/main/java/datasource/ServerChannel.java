/*
 * Base for listening channels; needs a device at construction and reports status from the platform
 * network manager, as ClientChannel does.
 */
package datasource;

import device.Device;
import platform.PlatformCharacteristics;
import transport.TransportInfo;

public abstract class ServerChannel extends BaseDatasource {
  public ServerChannel(Device d) {
    super(d);
  }

  @Override
  public final TransportInfo getStatus() {
    return PlatformCharacteristics.getInstance().serviceRegistry.getManager().getNetworkStatus();
  }
}
