/*
 * Checked exception that carries an integer code with a message that must be non-empty. The
 * wrapping constructor always sets code 13, while the other constructor takes the code from its
 * caller.
 */
package app.failure;

import com.google.android.gms.common.internal.Preconditions;

public final class MessageException extends Exception
{
    public final int code;

    public MessageException(final String message, final Exception ex) {
        super(message, ex);
        // The check runs after the superclass is built, so a null or empty message is rejected
        // only at this point.
        Preconditions.checkNotEmpty(message, "Provided message must not be empty.");
        this.code = 13;
    }

    public MessageException(final String message, final int code) {
        super(message);
        Preconditions.checkNotEmpty(message, "Provided message must not be empty.");
        this.code = code;
    }
}
