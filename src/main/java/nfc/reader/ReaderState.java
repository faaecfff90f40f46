package nfc.reader;

/**
 * Enumeration of states the NfcReader can be in.
 */
public enum ReaderState
{
    /**
     * The ordinal is dispatched with TAG_PROGRESS_CHANGED, so reordering these constants changes
     * the values listeners receive.
     */
    INIT,           // untouched or tag absent again

    WRONG_TECH,     // tag technology not matched at all
    TRANSCEIVING,   // tag interaction currently running
    FAILED,         // tag interaction error
    DONE            // tag read
}
