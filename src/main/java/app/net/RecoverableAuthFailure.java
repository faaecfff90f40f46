/*
 * Narrows the cause one step further, to the GooglePlayServicesAvailabilityException that
 * intercept wraps here; each accessor reaches the stored cause through RecoverableAuthException's
 * getRecoverableAuthException and casts the result.
 */
package app.net;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;

import com.google.android.gms.auth.UserRecoverableAuthException;

public final class RecoverableAuthFailure extends RecoverableAuthException {
    @Override
    public UserRecoverableAuthException getRecoverableAuthException() {
        return (GooglePlayServicesAvailabilityException) super.getRecoverableAuthException();
    }

    @Override
    public GoogleAuthException getRecoverableCause() {
        // Going through the superclass method, not this class's override, reaches
        // CodedIoException's stored cause without calling back into these overrides.
        return (GooglePlayServicesAvailabilityException) super.getRecoverableAuthException();
    }

    @Override
    public Throwable getCause() {
        return (GooglePlayServicesAvailabilityException) super.getRecoverableAuthException();
    }

    public RecoverableAuthFailure(GoogleAuthException e) {
        super(e);
    }
    
}
