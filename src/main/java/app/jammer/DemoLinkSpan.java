/*
 * Clickable text span that starts the purchase through the shared BillingManager instance; a tap
 * before that instance exists does nothing.
 */
package app.jammer;

import android.text.style.ClickableSpan;
import android.view.View;

import app.license2.BillingManager;

/**
 * The purchase link in the message of the demo dialog.
 */
public final class DemoLinkSpan extends ClickableSpan {
    public final DemoJammerDialog dialog;

    public DemoLinkSpan(DemoJammerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View widget) {
        BillingManager billing = BillingManager.instance;
        if (billing != null) {
            billing.openPurchase();
        }
    }
}
