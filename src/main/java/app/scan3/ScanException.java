/*
 * Checked exception for scan errors that carries only a message.
 */
package app.scan3;

public final class ScanException extends Exception
{
    public ScanException(String _message) {
        super(_message);
    }
}
