package bluetooth;

import app.logging.Logger;
import app.logging.LoggerProvider;

/**
 * The log of the Bluetooth adapters.
 */
public final class BluetoothLog {
    public static final Logger LOG = LoggerProvider.getLogger("Bluetooth");

    private BluetoothLog() {
    }
}
