/*
 * Narrows the GoogleAuthException cause of CodedIoException to UserRecoverableAuthException, with
 * all three accessors returning the same cast object; construction goes through the kind-0
 * wrapping constructor.
 */
package app.net;

import com.google.android.gms.auth.GoogleAuthException;

import com.google.android.gms.auth.UserRecoverableAuthException;

public class RecoverableAuthException extends CodedIoException {

    public UserRecoverableAuthException getRecoverableAuthException() {
        // Calls the superclass accessor directly, because this class's getRecoverableCause calls
        // back into this method and would loop.
        return (UserRecoverableAuthException) super.getRecoverableCause();
    }

    @Override
    public GoogleAuthException getRecoverableCause() {
        return getRecoverableAuthException();
    }

    @Override
    public Throwable getCause() {
        return getRecoverableAuthException();
    }

    public RecoverableAuthException(GoogleAuthException e) {
        super(e);
    }
}
