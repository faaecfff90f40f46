package services;

import android.content.Context;
import app.logging.Logger;
import app.logging.LoggerProvider;
import app.common.MultiHandler;
import bluetooth.BluetoothAdapterApi;
import transport.BluetoothProvider;
import transport.TransportInfo;

/**
 * The Bluetooth provider of the device: the adapter that MultiHandler selects for the SDK level,
 * or none where Bluetooth is missing.
 */
public final class BluetoothProviderImpl implements BluetoothProvider {
    public static final Logger log = LoggerProvider.getLogger("BluetoothService");

    public final BluetoothAdapterApi factory;

    public BluetoothProviderImpl(Context context) {
        BluetoothAdapterApi adapter;
        try {
            adapter = new MultiHandler(0, context).createBluetoothAdapter();
        } catch (Exception e) {
            adapter = null;
        }
        factory = adapter;
    }

    /** READY when the adapter is on, ERROR when it is off, NOT_AVAILABLE without one. */
    @Override
    public TransportInfo getStatus() {
        if (factory == null) return TransportInfo.NOT_AVAILABLE;
        try {
            return factory.isEnabled() ? TransportInfo.READY : TransportInfo.ERROR;
        } catch (SecurityException e) {
            return TransportInfo.UNKNOWN;
        }
    }
}
