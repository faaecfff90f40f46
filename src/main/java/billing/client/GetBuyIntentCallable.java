/*
 * Fetches a buy-intent bundle from the connected billing service as a Callable, for running off
 * the caller's thread. call copies the client's service handle under the client's lock, then calls
 * y with the stored API version, the app's package name, sku, type and extras. Every failure path
 * returns a bundle built by p1_2.i from an error result and a numeric code rather than throwing,
 * so the caller always gets a bundle back.
 */
package billing.client;

import android.os.BaseBundle;
import android.os.Bundle;
import android.os.DeadObjectException;

import com.google.android.gms.internal.play_billing.p1_2;

import java.util.concurrent.Callable;

public final class GetBuyIntentCallable implements Callable {
    public final BillingClient client;
    public final int apiVersion;
    public final String sku;
    public final String type;
    public final Bundle extras;

    public GetBuyIntentCallable(BillingClient billingClient, int i, String str, String str2, BillingFlowParams billingFlowParams, Bundle bundle) {
        this.client = billingClient;
        this.apiVersion = i;
        this.sku = str;
        this.type = str2;
        this.extras = bundle;
    }

    @Override
    public final Object call() {
        BaseBundle bundle;
        try {
            com.google.android.gms.internal.play_billing.d_2 service;
            // The handle is copied under the lock and used outside it, so the remote call does not
            // hold the client's lock.
            synchronized (this.client.lock) {
                service = this.client.service;
            }
            // A null handle means there is no service connection, so a SERVICE_DISCONNECTED bundle
            // is returned without calling out.
            if (service == null) {
                bundle = p1_2.i(BillingResults.SERVICE_DISCONNECTED, 119);
            } else {
                String packageName = this.client.context.getPackageName();
                bundle = ((com.google.android.gms.internal.play_billing.b_2) service).y(this.apiVersion, packageName, this.sku, this.type, this.extras);
            }
        } catch (DeadObjectException e) {
            // A dead remote binder is reported as SERVICE_DISCONNECTED, while any other exception
            // below becomes INTERNAL_ERROR; in both cases the exception text goes under
            // ADDITIONAL_LOG_DETAILS when describe returns non-null.
            BillingResult billingResult = BillingResults.SERVICE_DISCONNECTED;
            String details = ErrorDetails.describe(e);
            bundle = p1_2.i(billingResult, 5);
            if (details != null) {
                bundle.putString("ADDITIONAL_LOG_DETAILS", details);
            }
        } catch (Exception e) {
            BillingResult billingResult2 = BillingResults.INTERNAL_ERROR;
            String details = ErrorDetails.describe(e);
            bundle = p1_2.i(billingResult2, 5);
            if (details != null) {
                bundle.putString("ADDITIONAL_LOG_DETAILS", details);
            }
        }
        return bundle;
    }
}
