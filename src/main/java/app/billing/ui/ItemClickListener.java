/*
 * Routes a tap on a billing list row to the list activity. Product rows start a purchase and
 * license rows start an update. The activity is read through activityRef at click time, so a tap
 * after it is gone does nothing.
 */
package app.billing.ui;

import android.view.View;

import com.milerio.android.vending.billing.activity.IabListActivity_Base;

import app.history.ScanResult;

public final class ItemClickListener implements View.OnClickListener {

    public final ScanResult activityRef;
    public final ListItem item;

    public ItemClickListener(ScanResult activityRef, ListItem item) {
        this.activityRef = activityRef;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        IabListActivity_Base listActivity = (IabListActivity_Base) this.activityRef.activity;
        if (listActivity == null) {
            return;
        }
        // INVALID rows, and rows whose payload field is null, match no action and are ignored.
        switch (this.item.kind) {
            case IAB_PRODUCT:
                if (this.item.iabProduct != null) {
                    listActivity.startPurchase(this.item.iabProduct);
                }
                break;
            case MOAS_LICENSE:
                if (this.item.moasLicense != null) {
                    listActivity.onUpdate(this.item.moasLicense);
                }
                break;
        }
    }
}
