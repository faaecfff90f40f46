/*
 * Abstract base for the Android adapter types; its constructor accepts a Context and keeps nothing
 * from it.
 */
package com.milerio.bluetooth.android;

import android.content.Context;

import bluetooth.BluetoothAdapterApi;

public abstract class AndroidBluetoothAdapter implements BluetoothAdapterApi {		

	public AndroidBluetoothAdapter(final Context context) {
	}
		
}
