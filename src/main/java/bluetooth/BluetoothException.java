package bluetooth;

/**
 * A Bluetooth adapter, device or socket operation failed.
 */
public class BluetoothException extends Exception {

    public BluetoothException(String message) {
        super(message);
    }

    public BluetoothException(String message, Throwable cause) {
        super(message, cause);
    }
}
