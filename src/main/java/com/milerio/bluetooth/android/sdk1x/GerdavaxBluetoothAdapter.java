/*
 * Adapts the Bluetooth system service, reached through reflection, to BluetoothAdapterApi. The
 * first construction builds a process-wide DelegatingHandler, stores the service object and its
 * class in static fields of DelegatingHandler, and registers a BluetoothStateReceiver. Later
 * constructions reuse that handler and register the existing receiver with the new context. Remote
 * devices are cached per address in the handler's delegate table, and isEnabled calls the
 * service's isEnabled method reflectively.
 */
package com.milerio.bluetooth.android.sdk1x;

import android.content.Context;
import android.util.Log;

import bluetooth.BluetoothException;
import bluetooth.BluetoothLog;

import com.milerio.bluetooth.android.AndroidBluetoothAdapter;

import app.common.TaggedHolder;

import java.util.ArrayList;
import java.util.Hashtable;

import legacy.BluetoothStateReceiver;
import legacy.RemoteDeviceImpl;

import libraries.DelegatingHandler;

import sockets.ServerSocketWrapper;

import util.StringUtils;

public class GerdavaxBluetoothAdapter extends AndroidBluetoothAdapter {

	public final DelegatingHandler	handler;

	public GerdavaxBluetoothAdapter(final Context context) {
		super(context);
		// The branch is decided by static state, so every instance in the process shares one
		// handler and one receiver.
		if (DelegatingHandler.instance == null) {
			Log.d("LocalBluetoothDevice", "_localDevice is null");
			Class serviceClass = DelegatingHandler.targetClass = (DelegatingHandler.lock = context.getSystemService("bluetooth")).getClass();
			// Probe the scan mode constants of the bluetooth service via reflection
			try {
				serviceClass.getField("SCAN_MODE_NONE").getInt(null);
				DelegatingHandler.targetClass.getField("SCAN_MODE_CONNECTABLE").getInt(null);
				DelegatingHandler.targetClass.getField("SCAN_MODE_CONNECTABLE_DISCOVERABLE").getInt(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			DelegatingHandler localDevice = new DelegatingHandler();
			new ArrayList<>();
			localDevice.delegate = new Hashtable<>();
			new Hashtable<>();
			DelegatingHandler.instance = localDevice;
			BluetoothStateReceiver oldReceiver = DelegatingHandler.receiver;
			if (oldReceiver != null) {
				// Unregistering a receiver that is not registered with this context throws
				// IllegalArgumentException; it is swallowed so that a stale receiver cannot stop
				// setup.
				try {
					context.unregisterReceiver(oldReceiver);
				} catch (Exception e) {}
			}
			BluetoothStateReceiver newReceiver = new BluetoothStateReceiver();
			newReceiver.registered = false;
			newReceiver.register(context);
			DelegatingHandler.receiver = newReceiver;
		} else {
			Log.d("LocalBluetoothDevice", "_localDevice is NOT null");
			DelegatingHandler.receiver.register(context);
		}
		this.handler = DelegatingHandler.instance;
	}

	@Override
	public final ServerSocketWrapper createServerSocket(final String connectionString)
			throws BluetoothException {
		throw new BluetoothException("Not yet supported");
	}

	@Override
	public final TaggedHolder createRemoteDevice(final String address, final boolean writeLog)
			throws BluetoothException {
		try {
			final RemoteDeviceImpl device;
			Hashtable<String, RemoteDeviceImpl> map = (Hashtable<String, RemoteDeviceImpl>) handler.delegate;
			// The same address gives the same RemoteDeviceImpl each time, wrapped in a new
			// TaggedHolder. The address is used as the key exactly as given, so addresses that
			// differ only in letter case get separate entries.
			if (map.containsKey(address)) {
				device = map.get(address);
			} else {
				device = new RemoteDeviceImpl(handler, address);
				map.put(address, device);
			}
			return new TaggedHolder(device);
		} catch (Exception e) {
			// Any failure, including a failed cast of the delegate table, is rethrown as a
			// BluetoothException that names the address.
			throw new BluetoothException(StringUtils.concat("Failed create remote device ", address), e);
		}
	}

	@Override
	public final boolean isEnabled() {
		try {
			return (Boolean) (DelegatingHandler.targetClass.getMethod("isEnabled").invoke(DelegatingHandler.lock));
		} catch (Exception e) {
			// A missing method, a failed invocation or a null result all read as disabled, after
			// being logged; the null case fails when the result is unboxed inside the try.
			BluetoothLog.LOG.logThrowable("isEnabled() failed", e);
			return false;
		}
	}

}
