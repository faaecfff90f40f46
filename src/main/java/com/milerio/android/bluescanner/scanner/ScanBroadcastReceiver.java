/*
 * Receives scan broadcasts whose action names a ScanAction and whose extras carry a ScanData, and
 * hands the data to a ScanManager.ScanListener. When no listener is set, received data is kept in
 * pendingData and a cancel is only logged.
 */
package com.milerio.android.bluescanner.scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.logging.Logger;

import scan.ScanData;
import scan.ScanLogging;

import util.IntentNames;

public class ScanBroadcastReceiver extends BroadcastReceiver {

    public static final Logger LOG = ScanLogging.logger;

    public enum ScanAction {
        DATA_RECEIVED, CANCELED
    }

    public ScanData pendingData;
    public ScanManager.ScanListener listener;
    public Context context;

    // Intent extras

    public static final String extraScanData = IntentNames.qualify(ScanManager.class, "EXTRA_SCAN_DATA");

    /**
     * Throws IllegalArgumentException naming the key when the extra is absent.
     */
    public final ScanData getScanData(Bundle bundle) {
        if (bundle.containsKey(extraScanData)) {
            return bundle.getParcelable(extraScanData);
        }
        throw new IllegalArgumentException(String.format("Internal Error: missing extra parameter: %s", extraScanData));

    }

    @Override
    public final void onReceive(Context context, Intent intent) {

        ScanAction action = IntentNames.fromAction(ScanAction.class, intent.getAction());
        Bundle extras = intent.getExtras();
        // An intent without extras is dropped before its action is examined.
        if (null == extras) {
            // ignore
            return;
        }

        switch (action) {
            case DATA_RECEIVED:
                ScanData data = getScanData(extras);
                if (null != listener) {
                    listener.onDataReceived(data);
                } else {
                    LOG.warn("ScanBroadcastReceiver.onReceive: listener = null, (action= %s, data=%s), ", action, data);
                    // Only the latest data is held, so a later arrival while there is still no
                    // listener overwrites it.
                    pendingData = data;
                }
                break;

            case CANCELED:
                // A cancel must also carry ScanData; without it getScanData throws.
                data = getScanData(extras);
                if (null != listener) {
                    listener.onCanceled(data);
                } else {
                    LOG.info("ScanBroadcastReceiver.onReceive: listener = null, (action= %s), ", action);
                }
                break;
            default:
                LOG.info("ScanBroadcastReceiver.onReceive: unhandled action '%s'", action);
        }

    }

}
