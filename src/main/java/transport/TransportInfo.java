package transport;

/**
 * State of the transport a data source runs on (the network or the Bluetooth adapter). A device
 * starts only when its transport is READY; another state is reported by its ordinal.
 */
public enum TransportInfo {
    UNKNOWN,
    READY,
    NOT_AVAILABLE,
    ERROR,
    BT_DEVICE_NOT_FOUND,
    BT_DEVICE_NOT_PAIRED
}
