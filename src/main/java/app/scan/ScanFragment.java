/*
 * Keeps an NfcReader across fragment recreation through the saved-state Bundle. saveState always
 * writes the reader's config. Unless the reader is still INIT, it also writes the progress ordinal
 * and tag result. create rebuilds the reader from these keys. It then gives the restored result,
 * and its NDEF and NfcV parts, the reader's restored config.
 */
package app.scan;

import android.os.Bundle;

import app.nfc.settings.NfcSettings;
import fragment.BaseFragment;
import nfc.reader.NfcReader;
import nfc.reader.ReaderState;
import nfc.reader.TagResult;
import app.nfc.tech.NdefData;
import app.nfc.tech.NfcVData;

public class ScanFragment extends BaseFragment {
    public NfcReader state = null;

    @Override
    public final void create(final Bundle bundle) {
        super.create(bundle);
        this.prepare();
        // On a fresh start the bundle is null and state stays null until set elsewhere.
        if (bundle != null) {
            final NfcReader state = new NfcReader();
            final NfcSettings s = bundle.getParcelable("SETTINGS");
            state.config = s;
            // If PROGRESS was not saved, getInt yields 0, so the first ReaderState constant is
            // used and the result is null.
            final int int1 = bundle.getInt("PROGRESS");
            state.state = ReaderState.values()[int1];
            final TagResult result = bundle.getParcelable("TAG_RESULT");
            state.result = result;
            // Each part is parcelled separately, so they are pointed back at the one restored
            // config object.
            if (result != null) {
                result.config = state.config;
                final NdefData ndefData = result.ndefData;
                if (ndefData != null) {
                    ndefData.config = state.config;
                }
                final NfcVData nfcVData = state.result.nfcVData;
                if (nfcVData != null) {
                    nfcVData.config = state.config;
                }
            }
            this.state = state;
        }
    }

    @Override
    public final void saveState(final Bundle bundle) {
        final NfcReader state = this.state;
        if (state != null) {
            bundle.putParcelable("SETTINGS", state.config);
            final ReaderState state2 = state.state;
            // In INIT, progress and tag result are not written.
            if (state2 != ReaderState.INIT) {
                bundle.putInt("PROGRESS", state2.ordinal());
                bundle.putParcelable("TAG_RESULT", state.result);
            }
        }
    }
}
