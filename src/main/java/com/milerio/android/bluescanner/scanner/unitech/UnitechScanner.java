package com.milerio.android.bluescanner.scanner.unitech;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.util.Log;

import app.hardware.HardwareScanners;
import app.hardware.ScanButton;
import app.hardware.ScannerType;
import app.hardware.ScanResult;

import app.scan3.ScanResultType;
import app.scan3.ScanResultDataType;
import app.scan3.ScanResultData;
import app.scan3.ScanData;

/**
 * Broadcast receiver for the scan data sent by the <em>Unitech</em> scan service.
 */
public class UnitechScanner extends BroadcastReceiver {

    // ------------------------------------------------------------------------

    /** Maintain the last barcode. */
    public String lastData = "";

    /** Maintain the last symbology */
    public int lastSymbology = 0;

    // ------------------------------------------------------------------------

    /** Receives scan data and symbology broadcasts of the scan service. */
    @Override
    public final void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();
        if (action.equals("unitech.scanservice.data")) {

            // New scan data
            final BaseBundle bundle = intent.getExtras();
            // Without extras, lastData keeps the previous scan and the log below shows that old
            // value.
            if (bundle != null) {
                // Save scan result data
                lastData = bundle.getString("text");

                app.scan3.ScanResult scanResult = new app.scan3.ScanResult(ScanResultType.UNKNOWN, new ScanData(new ScanResultData(ScanResultDataType.UNKNOWN, lastData)));
                // Reported as SoftwareButton2, unlike ScanDevice_UnitechPA700, which uses
                // HardwareButton.
                HardwareScanners.getInstance().deliverResult(ScanResult.create(ScannerType.HARDWARE, ScanButton.SoftwareButton2, scanResult));
            }

            Log.e("UnitechScanner", "ScanData: " + lastData);
        } else if (action.equals("unitech.scanservice.datatype")) {
            // New symbology type
            final BaseBundle bundle = intent.getExtras();
            if (bundle != null) {
                // Save scan result symbology
                lastSymbology = bundle.getInt("text");
            }

            Log.e("UnitechScanner", "ScanDataSymbology: " + lastSymbology);

        }
    }

}
