package app.jammer;

import android.text.style.ClickableSpan;
import android.view.View;

import app.license2.BillingManager;

/**
 * A link of the licence-server (MOAS) demo message: kind 0 the features, kind 1 the options; both
 * lead to the purchase.
 */
public final class MoasSpan extends ClickableSpan {
    public final int kind;

    public MoasSpan(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(View widget) {
        BillingManager billing = BillingManager.instance;
        if (billing != null) {
            billing.openPurchase();
        }
    }
}
