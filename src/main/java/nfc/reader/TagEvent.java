/*
 * Event kinds that NfcReader passes to its EventDispatcher as tag status changes.
 */
package nfc.reader;

public enum TagEvent
{
    TAG_CONNECTED,
    TAG_LOST,
    TAG_PROGRESS_CHANGED,
    TAG_RESULT_FINISHED;
}
