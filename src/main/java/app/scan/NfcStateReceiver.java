/*
 * Handles broadcasts for three purposes, chosen by the integer kind given at construction, with
 * the target cast per kind. Kind 0 follows NFC adapter state changes for an NFCReaderActivityBase.
 * It enables foreground dispatch when the adapter turns on and records whether NFC is enabled.
 * Kind 1 only tells an NfcSession that a broadcast arrived. Any other kind reads battery-changed
 * broadcasts and tells an InactivityTimer whether power is plugged in.
 */
package app.scan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.logging.Logger;
import com.milerio.android.nfcscanner.activity.NFCReaderActivityBase;
import timer.InactivityTimer;
import session.NfcSession;

public final class NfcStateReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object target;

    public NfcStateReceiver(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        final int kind = this.kind;
        final Object target = this.target;
        switch (kind) {
            default: {
                if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
                    // The plugged extra is 0 on battery and positive for a power source; a missing
                    // extra defaults to -1, which also counts as unplugged.
                    final int intExtra = intent.getIntExtra("plugged", -1);
                    final InactivityTimer batteryMonitor = (InactivityTimer) target;
                    if (intExtra <= 0) {
                        batteryMonitor.onUnplugged();
                    } else {
                        batteryMonitor.onPluggedIn();
                    }
                }
                return;
            }
            case 1: {
                ((NfcSession) target).handleBroadcast();
                return;
            }
            case 0: {
                final int intExtra2 = intent.getIntExtra("android.nfc.extra.ADAPTER_STATE", -1);
                // 1 = adapter off, 3 = adapter on
                if (intExtra2 == 1 || intExtra2 == 3) {
                    final NFCReaderActivityBase nfcReaderActivityBase = (NFCReaderActivityBase) target;
                    // On adapter-on, the flag ensures foreground dispatch is enabled only once
                    // even if the broadcast repeats.
                    if (intExtra2 == 3) {
                        final Logger log = NFCReaderActivityBase.LOG;
                        if (!nfcReaderActivityBase.foregroundDispatchEnabled) {
                            nfcReaderActivityBase.foregroundDispatchEnabled = true;
                            nfcReaderActivityBase.nfcAdapter.enableForegroundDispatch(nfcReaderActivityBase, nfcReaderActivityBase.pendingIntent, nfcReaderActivityBase.techFilters, null);
                        }
                    }
                    final Logger log2 = NFCReaderActivityBase.LOG;
                    // The enabled state is re-read from the adapter for both states rather than
                    // taken from the extra; onNfcDisabled runs whenever it reports off.
                    final boolean enabled = nfcReaderActivityBase.nfcAdapter.isEnabled();
                    nfcReaderActivityBase.nfcEnabled = enabled;
                    if (!enabled) {
                        nfcReaderActivityBase.onNfcDisabled();
                    }
                }
                return;
            }
        }
    }
}
