/*
 * One click handler serves two buttons of the demo billing activity, chosen by the action code
 * given at construction. Code 0 closes the activity. Any other code opens the rate page, whose
 * address is read from a string resource.
 */
package app.billing.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.milerio.android.bluescanner.office.R;
import com.milerio.android.vending.billing.activity.DemoJammerActivityInAppBilling;

public final class DemoBillingClickListener implements View.OnClickListener {

    public final DemoJammerActivityInAppBilling billing;
    public final int action;

    public DemoBillingClickListener(DemoJammerActivityInAppBilling demoBilling, int action) {
        super();

        this.action = action;
        this.billing = demoBilling;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                this.billing.finish();
                break;
            // Every code other than 0 takes this branch, not just 1.
            default: {
                // open the market page to rate the app
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(this.billing.getApplicationContext()
                        .getString(R.string.commons_dialog_demo_iab_billing_rate_market)));
                this.billing.startActivity(intent);
                break;
            }
        }
    }
}
