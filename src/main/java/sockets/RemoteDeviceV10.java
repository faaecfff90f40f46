package sockets;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import app.common.TaggedHolder;
import com.milerio.bluetooth.android.sdk2x.OfficialBluetoothAdapter;
import java.io.IOException;

/**
 * A remote device (holder kind 21) that can also connect without authentication, as API level 10
 * allows.
 */
public final class RemoteDeviceV10 extends TaggedHolder {
    public final boolean insecure;

    public RemoteDeviceV10(BluetoothAdapter adapter, BluetoothDevice device, boolean insecure) {
        super(21, adapter, device);
        this.insecure = insecure;
    }

    @Override
    public void connect() throws IOException {
        if (!insecure || primary != null) {
            super.connect();
            return;
        }
        try {
            ((BluetoothAdapter) tertiary).cancelDiscovery();
        } catch (SecurityException ignored) {
            // connecting still works while discovery runs
        }
        BluetoothSocket socket = ((BluetoothDevice) secondary).createInsecureRfcommSocketToServiceRecord(OfficialBluetoothAdapter.SPP_UUID);
        try {
            socket.connect();
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // the connect failure is the one reported
            }
            throw e;
        }
        primary = socket;
    }
}
