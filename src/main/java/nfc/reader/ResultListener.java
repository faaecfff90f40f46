/*
 * Single-method callback that receives a TagResult.
 */
package nfc.reader;

public interface ResultListener
{
    void onResult(final TagResult p_result);
}
