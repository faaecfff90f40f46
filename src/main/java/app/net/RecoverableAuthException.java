package app.net;

import app.auth.AuthException;

import com.google.android.gms.auth.UserRecoverableAuthException;

public class RecoverableAuthException extends CodedIoException {

    public UserRecoverableAuthException getRecoverableAuthException() {
        return (UserRecoverableAuthException) super.getRecoverableCause();
    }

    @Override
    public AuthException getRecoverableCause() {
        return getRecoverableAuthException();
    }

    @Override
    public Throwable getCause() {
        return getRecoverableAuthException();
    }

    public RecoverableAuthException(AuthException e) {
        super(e);
    }
}
