/*
 * Base for outbound channels; status comes from the platform's network manager, the same source
 * ServerChannel uses.
 */
package datasource;

import device.Device;
import platform.PlatformCharacteristics;
import transport.TransportInfo;

public abstract class ClientChannel extends BaseDatasource {
  public ClientChannel() {
    super();
  }

  public ClientChannel(Device d) {
    super(d);
  }

  @Override
  public final TransportInfo getStatus() {
    return PlatformCharacteristics.getInstance().serviceRegistry.getManager().getNetworkStatus();
  }
}
