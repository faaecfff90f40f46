/*
 * Receives broadcasts from the Unitech scan service. Symbology broadcasts are only logged. Data
 * broadcasts are passed to HardwareScanners as a hardware-button scan result with unknown types.
 */
package com.milerio.android.bluescanner.scanner.unitech;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.hardware.HardwareScanners;
import app.hardware.ScanButton;
import app.hardware.ScannerType;
import app.hardware.ScanResult;

import app.logging.Logger;
import app.logging.LoggerProvider;

import app.scan3.ScanResultType;
import app.scan3.ScanResultDataType;
import app.scan3.ScanResultData;
import app.scan3.ScanData;

public class ScanDevice_UnitechPA700 extends BroadcastReceiver {

	public static final Logger logger = LoggerProvider.getLogger("TEC-IT ScanDevice_UnitechPA700");
	
	@Override
	public final void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		// A broadcast without an action is ignored.
		if (action != null) {

			if (action.equals("unitech.scanservice.datatype")) {
				
				// If the extra is missing, the logged symbology is 0.
				int dataType = intent.getIntExtra("text", 0);
				logger.debug("Symbology: %d", (Object)dataType);
				
			} else if (action.equals("unitech.scanservice.data")) {

				// getStringExtra returns null when the extra is missing; that null is passed on as
				// the barcode text.
				String barcodeData = intent.getStringExtra("text");

				ScanButton button = ScanButton.HardwareButton;
				// The symbology from the datatype broadcast is not kept, so both the result type
				// and the data type are UNKNOWN.
				app.scan3.ScanResult scanResult = new app.scan3.ScanResult(ScanResultType.UNKNOWN, new ScanData(new ScanResultData(ScanResultDataType.UNKNOWN, barcodeData)));

				HardwareScanners.getInstance().deliverResult(ScanResult.create(ScannerType.HARDWARE, button, scanResult));
			}
		}
	}

}
