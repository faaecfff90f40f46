/*
 * Same adapter as its parent, except that createRemoteDevice returns a RemoteDeviceV10 built from
 * the adapter, the device looked up by address and the insecure flag.
 */
package com.milerio.bluetooth.android.sdk2x;

import android.annotation.SuppressLint;
import android.content.Context;

import bluetooth.BluetoothException;

import app.common.TaggedHolder;

import sockets.RemoteDeviceV10;

@SuppressLint("NewApi")
public class OfficialBluetoothAdapterV10 extends OfficialBluetoothAdapter {

	public OfficialBluetoothAdapterV10(final Context context) throws BluetoothException {
		super(context);
	}

	/**
	 * Unlike the base class, this passes the insecure flag on, through RemoteDeviceV10.
	 */
	@Override
	public final TaggedHolder createRemoteDevice(final String address, final boolean insecure) {
		return new RemoteDeviceV10(adapter, adapter.getRemoteDevice(address), insecure);
	}

}
