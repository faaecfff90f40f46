package services;

import transport.BluetoothProvider;

/**
 * Holds the Bluetooth provider once the device list has asked for it.
 */
public final class ScanServiceHolder {
    public static BluetoothProvider service;

    private ScanServiceHolder() {
    }
}
