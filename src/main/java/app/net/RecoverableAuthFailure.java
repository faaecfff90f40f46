package app.net;

import app.auth.AuthException;
import app.auth.PlayServicesAvailabilityException;

import com.google.android.gms.auth.UserRecoverableAuthException;

public final class RecoverableAuthFailure extends RecoverableAuthException {
    @Override
    public UserRecoverableAuthException getRecoverableAuthException() {
        return (PlayServicesAvailabilityException) super.getRecoverableAuthException();
    }

    @Override
    public AuthException getRecoverableCause() {
        return (PlayServicesAvailabilityException) super.getRecoverableAuthException();
    }

    @Override
    public Throwable getCause() {
        return (PlayServicesAvailabilityException) super.getRecoverableAuthException();
    }

    public RecoverableAuthFailure(AuthException e) {
        super(e);
    }
    
}
