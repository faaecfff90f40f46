/*
 * Moves sign-in and sign-out events onto the main thread. Each callback method packs the event's
 * ordinal and payload into a Message, and handleMessage decodes it and forwards it to the
 * DriveService listener. On the two success events it first records the account name, or clears
 * it, in the HostConfig held by the delegating handler and in that config's preference store, so
 * both are up to date before the listener runs.
 */
package cloudsync;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import config.HostConfig;
import libraries.DelegatingHandler;
import app.prefs.PreferenceStore;

import java.io.Serializable;

public final class SignInEventHandler extends Handler implements SignInCallback {

    public final DriveService listener;
    /**
     * handleMessage casts delegate to HostConfig on both success events, so it must hold one by
     * then or a ClassCastException follows.
     */
    public final DelegatingHandler callbackHolder;

    public SignInEventHandler(DriveService listener, DelegatingHandler instanceHolder) {
        // Binding to the main looper makes handleMessage run on the UI thread, whichever thread
        // called the callback methods.
        super(Looper.getMainLooper());
        this.listener = listener;
        this.callbackHolder = instanceHolder;
    }

    @Override
    public final void onSignInSuccess(String accountName) {
        dispatchEvent(SignInState.SIGN_IN_SUCCESS, accountName);
    }

    @Override
    public final void onSignInFailed(AuthResult error) {
        dispatchEvent(SignInState.SIGN_IN_FAILED, error);
    }

    @Override
    public final void onSignInStarted() {
        dispatchEvent(SignInState.SIGN_IN_STARTED, null);
    }

    @Override
    public final void onSignOutSuccess() {
        dispatchEvent(SignInState.SIGN_OUT_SUCCESS, null);
    }

    @Override
    public final void onSignOutFailed(AuthResult error) {
        dispatchEvent(SignInState.SIGN_OUT_FAILED, error);
    }

    @Override
    public final void onSignOutStarted() {
        dispatchEvent(SignInState.SIGN_OUT_STARTED, null);
    }

    /**
     * what carries the SignInState ordinal, which handleMessage turns back through values()[what];
     * obj is the account name, an AuthResult, or null.
     */
    public final void dispatchEvent(SignInState event, Serializable object) {
        Message m = Message.obtain();
        m.what = event.ordinal();
        m.obj = object;
        m.arg1 = 0;
        m.arg2 = 0;
        this.sendMessage(m);
    }

    @Override
    public final void handleMessage(Message msg) {
        SignInState type = SignInState.values()[msg.what];
        switch (type) {
            case SIGN_IN_STARTED:
                listener.onSignInStarted();
                break;
            case SIGN_IN_SUCCESS: {
                String accountName = (String) msg.obj;
                // The config field is set even when no preference store exists; the name is
                // persisted only when one is present.
                HostConfig config = (HostConfig) callbackHolder.delegate;
                config.accountName = accountName;
                PreferenceStore preferenceStore = (PreferenceStore) config.preferenceStore;
                if (preferenceStore != null) {
                    preferenceStore.put(accountName, "GOOGLE_SIGN_IN_ACCOUNT");
                }
                listener.onSignInSuccess(accountName);
                break;
            }
            case SIGN_IN_FAILED:
                // A failure posted with a null AuthResult still reaches the listener as null.
                AuthResult authFailure = (AuthResult) msg.obj;
                listener.onSignInFailed(authFailure);
                break;
            case SIGN_OUT_STARTED:
                listener.onSignOutStarted();
                break;
            case SIGN_OUT_SUCCESS: {
                HostConfig config = (HostConfig) callbackHolder.delegate;
                // Sign-out clears the config field and writes null under the same preference key
                // used at sign-in.
                config.accountName = null;
                PreferenceStore preferenceStore = (PreferenceStore) config.preferenceStore;
                if (preferenceStore != null) {
                    preferenceStore.put(null, "GOOGLE_SIGN_IN_ACCOUNT");
                }
                listener.onSignOutSuccess();
                break;
            }
            case SIGN_OUT_FAILED:
                AuthResult authResult = (AuthResult) msg.obj;
                listener.onSignOutFailed(authResult);
                break;
            default:
                break;
        }
    }
}
