/*
 * Bridges Android's tag-removed callback to an NfcReader: on removal it clears the reader's
 * tag-present flag, then dispatches tag-lost.
 */
package nfc.reader;

import android.nfc.NfcAdapter;

public final class TagRemovedListener implements NfcAdapter.OnTagRemovedListener
{
    public final NfcReader reader;


    public TagRemovedListener(final NfcReader p_reader)
    {
        reader = p_reader;
    }

    @Override
    public final void onTagRemoved()
    {
        final NfcReader r = reader;

        r.setTagPresent( false );
        r.notifier.dispatchTagLost();
    }

}
