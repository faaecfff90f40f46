/*
 * Consumer that passes a BillingResult to the IabManager's consume-response handler, together with
 * the String in the TaskAdapter's target, which is read when accept runs rather than at
 * construction.
 */
package billing.client;

import com.android.billingclient.api.BillingResult;

import app.adapter.TaskAdapter;
import app.license2.IabManager;

import java.util.function.Consumer;

public final class ResultForwarder implements Consumer {
    public final IabManager handler;
    public final TaskAdapter source;

    public ResultForwarder(TaskAdapter adapter, IabManager iabManager) {
        this.handler = iabManager;
        this.source = adapter;
    }

    @Override
    public final void accept(Object obj) {
        this.handler.onConsumeResponse((BillingResult) obj, (String) this.source.target);
    }
}
