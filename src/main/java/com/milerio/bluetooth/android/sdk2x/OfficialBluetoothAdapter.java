/*
 * Wraps the platform's default BluetoothAdapter. Construction fails with BluetoothException on
 * hardware without Bluetooth, so every method can use adapter without a null check. Server sockets
 * listen over RFCOMM under the Serial Port Profile UUID. Remote devices are returned inside a
 * TaggedHolder together with the adapter.
 */
package com.milerio.bluetooth.android.sdk2x;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.content.Context;

import bluetooth.BluetoothException;

import com.milerio.bluetooth.android.AndroidBluetoothAdapter;

import app.common.TaggedHolder;

import java.util.UUID;

import sockets.ServerSocketWrapper;

@SuppressLint("NewApi")
public class OfficialBluetoothAdapter extends AndroidBluetoothAdapter {

	public final BluetoothAdapter	adapter;
	/**
	 * The standard Serial Port Profile UUID; a client must connect with this UUID to reach the
	 * server socket.
	 */
	public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public OfficialBluetoothAdapter(final Context context) throws BluetoothException {
		super(context);
		adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			throw new BluetoothException("Bluetooth is not supported on this hardware platform");
		}
	}

	@Override
	public final ServerSocketWrapper createServerSocket(final String connectionString)
			throws BluetoothException {
		try {
			BluetoothServerSocket socket = adapter.listenUsingRfcommWithServiceRecord(
					connectionString, SPP_UUID);
			ServerSocketWrapper wrapper = new ServerSocketWrapper();
			wrapper.serverSocket = socket;
			return wrapper;
		} catch (Exception e) {
			throw new BluetoothException("Error while creating bluetooth server", e);
		}
	}

	@Override
	public TaggedHolder createRemoteDevice(final String address, final boolean insecure) {
		BluetoothDevice device;
		// getRemoteDevice throws IllegalArgumentException for a malformed address, and it is not
		// caught here.
		device = adapter.getRemoteDevice(address);
		return new TaggedHolder(21, adapter, device);
	}


	@Override
	public final boolean isEnabled() {
		return adapter.isEnabled();
	}

}
