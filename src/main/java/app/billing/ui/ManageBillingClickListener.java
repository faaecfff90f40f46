/*
 * Click handler for two buttons of the billing list activity, picked by the action code. Code 0
 * opens the Play Store subscription page, narrowed to the product marked selected when there is
 * one. Any other code re-queries the billing engine and then starts license validation. If both
 * steps fail, only the validation message is shown. When the device is offline, a toast warns the
 * user, but the refresh still runs.
 */
package app.billing.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.milerio.android.bluescanner.office.R;
import com.milerio.android.vending.billing.activity.IabListActivity;
import com.milerio.android.vending.billing.activity.IabListActivity_Base;

import java.util.ArrayList;

import app.license2.BillingManager;
import app.license2.LicenseException;
import app.license2.LicenseManager;
import app.license2.ProductDetailsEntry;
import app.logging.Logger;
import util.NetworkUtils;

public final class ManageBillingClickListener implements View.OnClickListener {

    public final int action;
    public final IabListActivity activity;

    public ManageBillingClickListener(IabListActivity activity, int action) {
        super();

        this.action = action;

        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                Logger log = IabListActivity_Base.LOG;
                String packageName = this.activity.getPackageName();

                // Find product with selected subscription (to manage this product directly, if possible)
                String sku = null;
                // getSelectedProductEntry returns null when no entry is selected or moasSource is
                // null. In that case sku stays null and the general subscription page opens.
                ProductDetailsEntry productDetailsEntry = getSelectedProductEntry(this.activity);
                if (productDetailsEntry != null) {
                    sku = productDetailsEntry.details.getProductId();
                }

                Uri uri;
                // TextUtils.isEmpty treats both a null and an empty product id as no selection.
                // Otherwise the query adds the product id and this app's package name.
                if (TextUtils.isEmpty(sku)) {
                    uri = Uri.parse("https://play.google.com/store/account/subscriptions");
                } else {
                    uri = Uri.parse("https://play.google.com/store/account/subscriptions?product=" + sku + "&package=" + packageName);
                }

                try {
                    this.activity.startActivity(new Intent("android.intent.action.VIEW", uri));
                    log.info("manageSubscriptions()");
                } catch (ActivityNotFoundException e) {
                    log.logThrowable("manageSubscriptions() failed", e);
                }
                break;
            default:
                // The offline check only warns the user. The code goes on to request the refresh
                // anyway.
                if (!NetworkUtils.isOnline(this.activity.getApplicationContext())) {
                    Toast.makeText(this.activity.getApplicationContext(), R.string.commons_error_no_internet, Toast.LENGTH_SHORT).show();
                }
                try {
                    BillingManager configHolder = this.activity.viewState.billingEngine;
                    if (configHolder != null) {
                        // Both steps run even if the first one fails. exception keeps the last
                        // failure, so a validation error replaces a requery error, and only one
                        // message reaches onMessage.
                        LicenseException exception = null;
                        try {
                            configHolder.requery(true);
                        } catch (LicenseException e) {
                            exception = e;
                        }

                        try {
                            LicenseManager configUpdater = configHolder.updater;
                            if (configUpdater != null) {
                                // If a validation task has already started, the user gets a busy
                                // message instead of a second validation starting.
                                if (configUpdater.taskStarted) {
                                    throw new LicenseException(configHolder.context.getString(R.string.commons_billing_and_licensing_error_busy_requerying));
                                }
                                configUpdater.startValidation(true);
                            }
                        } catch (LicenseException e2) {
                            exception = e2;
                        }

                        // The failure is rethrown into the outer catch, so whichever step failed,
                        // its message reaches the activity's onMessage.
                        if (exception != null) {
                            throw exception;
                        }
                    }
                } catch (LicenseException e3) {
                    this.activity.onMessage(e3.getMessage());
                }
                break;
        }
    }

    /**
     * Find selected product in list of product from inventory.
     *
     * @param activity Reference to the billing list activity.
     * @return Entry of the last selected product. Null, if no product is selected.
     */
    private static ProductDetailsEntry getSelectedProductEntry(IabListActivity_Base activity) {
        // The scan checks every entry without stopping. When several entries are selected, the
        // last one in list order wins.
        ProductDetailsEntry productDetailsEntry = null;
        // As set in the presenter constructor, moasSource is null exactly when productInventory
        // is. Checking it first avoids calling copyProductDetails on null.
        if (activity.viewState.moasSource != null) {
            ArrayList<ProductDetailsEntry> products = activity.viewState.productInventory.copyProductDetails();
            for (ProductDetailsEntry entry : products) {
                if (entry.selected) {
                    productDetailsEntry = entry;
                }
            }
        }
        return productDetailsEntry;
    }
}
