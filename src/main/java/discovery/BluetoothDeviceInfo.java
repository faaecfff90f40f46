package discovery;

/**
 * A Bluetooth device as the device list shows it.
 */
public final class BluetoothDeviceInfo {
    public String address;
    public String name;
    public int deviceClass;
}
