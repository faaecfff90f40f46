/*
 * Bluetooth adapter for emulation that holds three fixed fake devices, built once in the
 * constructor. Index 0 is a VoyagerBehavior device that feeds sampleSerials starting at position 0
 * with a 1000 ms delay. The other two are DummyBehavior devices with a 500 ms delay, each named
 * after an address built from its index.
 */
package com.milerio.bluetooth.emulator;

import bluetooth.BluetoothAdapterApi;

import emulation.DummyBehavior;
import emulation.VoyagerBehavior;

import app.common.TaggedHolder;

import sockets.ServerSocketWrapper;

import util.StringUtils;

public class DummyBluetoothAdapter implements BluetoothAdapterApi {

	public final TaggedHolder[] devices	= new TaggedHolder[3];

	public DummyBluetoothAdapter() {
		super();
		for (int i = 0; i < devices.length; i++) {

			if (i == 0) {
				final VoyagerBehavior device = new VoyagerBehavior();
				device.serials = sampleSerials;
				device.position = 0;
				device.delay = 1000L;
				devices[i] = new TaggedHolder("VoyagerBT 5605430688", "00:0C:A7:01:CE:DE", device);
			} else {
				final String macAddress = StringUtils.concatNumber("0", i, ":11:22:33:AA:BB");
				final String deviceName = StringUtils.concat("Dummy device ", macAddress);
				final DummyBehavior device = new DummyBehavior();
				device.delay = 500L;
				devices[i] = new TaggedHolder(deviceName, macAddress, device);
			}
		}
	}

	/**
	 * Static, so it is filled when the class loads, before any constructor reads it, even though
	 * it is declared after the constructor.
	 */
	public static final String[]	sampleSerials	= new String[] {
		"S440010300010340",
		"PQ53278987",
		"53287986436436909786",
		"FNHGD678798532",
		"55748798",
		"FZUFDO888886353",
		"N808916"
	};

	@Override
	public final ServerSocketWrapper createServerSocket(final String connectionString) {
		throw null;
	}

	@Override
	public final TaggedHolder createRemoteDevice(final String address, final boolean writeLog) {
		throw null;
	}

	@Override
	public final boolean isEnabled() {
		throw null;
	}

}
