// Stand-in for the Play Billing test companion's client (the billing library's testing client,
// not served): with no test companion here it only keeps the last billing result handed to it.
package billing.client;

import com.android.billingclient.api.BillingResult;

public final class TestingBillingClient {

    public volatile BillingResult lastResult;
    /** The application context the client was made with. */
    public android.content.Context appContext;
    /** The test companion's override service; null, as no companion is bound here. */
    public android.os.IBinder overrideService;

    /** A failed call is logged with its reason and operation codes, and its result is kept. */
    public void logFailure(int reason, int operation, BillingResult result) {
        android.util.Log.w("BillingClientTesting", "failure " + reason + " in operation " + operation
                + ": " + (result == null ? null : result.getDebugMessage()));
        this.lastResult = result;
    }

    public void onBillingResult(BillingResult result) {
        this.lastResult = result;
    }
}
