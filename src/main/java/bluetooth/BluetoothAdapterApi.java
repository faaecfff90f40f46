package bluetooth;

import app.common.TaggedHolder;
import sockets.ServerSocketWrapper;

/**
 * The local Bluetooth adapter as the data sources use it: RFCOMM servers and remote devices.
 */
public interface BluetoothAdapterApi {
    ServerSocketWrapper createServerSocket(String connectionString) throws BluetoothException;

    TaggedHolder createRemoteDevice(String address, boolean insecure) throws BluetoothException;

    boolean isEnabled();
}
