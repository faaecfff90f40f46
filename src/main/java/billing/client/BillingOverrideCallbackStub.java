package billing.client;

import com.google.android.gms.internal.play_billing.y5_2;

public final class BillingOverrideCallbackStub extends com.google.android.gms.internal.auth.g_2 {
    public final y5_2 callback;

    public BillingOverrideCallbackStub(y5_2 callback) {
        super(1);
        // Registers this object under the callback interface descriptor before the callback is
        // stored.
        attachInterface(this, "com.google.android.apps.play.billingtestcompanion.aidl.IBillingOverrideServiceCallback");
        this.callback = callback;
    }
}
