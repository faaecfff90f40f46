package app.bluetooth;

/**
 * A client RFCOMM socket of the legacy adapter: the device and port it connects to, and the
 * reflected socket object with its class, through which the socket's methods are invoked.
 */
public final class BluetoothSocketWrapper {
    public Object device;
    public int port;
    public Class<?> socketClass;
    public Object socket;
}
