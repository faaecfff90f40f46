/*
 * Binder that registers itself in-process under the billing-override callback descriptor and holds
 * the future completer, so checkBillingOverride can hand the remote service a callback that owns
 * that completer.
 */
package billing.client;

import androidx.concurrent.futures.CallbackToFutureAdapter;

public final class BillingOverrideCallbackStub extends android.os.Binder implements android.os.IInterface {
    public final CallbackToFutureAdapter.Completer<Integer> callback;

    public BillingOverrideCallbackStub(CallbackToFutureAdapter.Completer<Integer> callback) {
        attachInterface(this, "com.google.android.apps.play.billingtestcompanion.aidl.IBillingOverrideServiceCallback");
        this.callback = callback;
    }

    @Override
    public android.os.IBinder asBinder() {
        return this;
    }
}
