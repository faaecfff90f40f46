/*
 * Routes a BillingResult to one of three handlers chosen by the kind code fixed at construction: 0
 * reports a purchase update with an empty purchase list, 1 reports an acknowledge response, and
 * any other value passes the result to a TestingBillingClient.
 */
package billing.client;

import com.android.billingclient.api.BillingResult;

import app.license2.IabManager;
import app.license2.PurchaseFlow;

import java.util.ArrayList;
import java.util.function.Consumer;

public final class ConsumerDispatcher implements Consumer {
    public final int kind;
    public final Object target;

    public ConsumerDispatcher(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void accept(Object obj) {
        // target must have the type that matches kind, or the cast throws ClassCastException.
        switch (this.kind) {
            case 0:
                BillingResult billingResult = (BillingResult) obj;
                // A fresh empty list is passed because this path carries only the result and no
                // purchases.
                ArrayList arrayList = new ArrayList<>();
                ((PurchaseFlow) this.target).onPurchasesUpdated(billingResult, arrayList);
                return;
            case 1:
                ((IabManager) this.target).onAcknowledgePurchaseResponse((BillingResult) obj);
                return;
            default:
                ((TestingBillingClient) this.target).onBillingResult((BillingResult) obj);
                return;
        }
    }
}
