package transport;

/**
 * Gives the Bluetooth data sources the local adapter and its state.
 */
public interface BluetoothProvider {
    TransportInfo getStatus();
}
