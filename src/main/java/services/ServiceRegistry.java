package services;

import android.content.Context;
import device.DeviceSettings;
import libraries.DelegatingHandler;
import transport.BluetoothProvider;
import transport.TransportInfo;

/**
 * The platform services of the application: its context, the Bluetooth provider (created on first
 * use) and the network status; also caches the default device settings read from the resources.
 */
public final class ServiceRegistry {
    public static DeviceSettings defaultDeviceSettings;

    public Context context;
    public BluetoothProvider provider;
    public Object callback;

    public synchronized BluetoothProvider getBluetoothProvider() {
        if (provider == null) {
            provider = new BluetoothProviderImpl(context);
        }
        return provider;
    }

    /** The connectivity service, which tells the network status. */
    public DelegatingHandler getManager() {
        return new DelegatingHandler(context.getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    public TransportInfo getNetworkStatus() {
        return getManager().getNetworkStatus();
    }
}
