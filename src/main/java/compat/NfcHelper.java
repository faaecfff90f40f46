package compat;

import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;

/**
 * NFC calls that newer API levels offer.
 */
public final class NfcHelper {

    private NfcHelper() {
    }

    /**
     * Asks the adapter to report when the tag leaves the field (API 24+); returns false when it
     * cannot be asked.
     */
    public static boolean setOnTagRemovedListener(final NfcAdapter adapter, final Tag tag, final NfcAdapter.OnTagRemovedListener listener) {
        if (adapter == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        return adapter.ignore(tag, 1000, listener, null);
    }
}
