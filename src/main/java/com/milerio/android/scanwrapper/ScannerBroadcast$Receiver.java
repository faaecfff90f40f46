package com.milerio.android.scanwrapper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.scan3.ScanResult;

/**
 * Receives broadcasts that carry a scan result in the SCAN_RESULT extra.
 */
public class ScannerBroadcast$Receiver extends BroadcastReceiver {
    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        // The scan result is read from the intent but not used any further.
        ScanResult scanResult = intent.getParcelableExtra("SCAN_RESULT");
    }
}
