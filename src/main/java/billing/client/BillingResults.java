package billing.client;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

/** Billing results that the testing client reports for its own failures. */
public final class BillingResults {

    public static final BillingResult BILLING_OVERRIDE_ERROR = BillingResult.newBuilder()
            .setResponseCode(BillingClient.BillingResponseCode.ERROR)
            .setDebugMessage("An internal error occurred while retrieving the billing override.")
            .build();

    private BillingResults() {
    }
}
