/*
 * Builds the app's billing and licensing parts from a set of BillingFeature flags and routes
 * purchase and licence actions to them. The constructor always creates the IabClient and
 * LicenseCheck. It creates the IabManager only for a store in-app feature and the LicenseManager
 * only for a MOAS feature, so either may stay null and the methods check for that. UI entry points
 * open the store list or a market page through the application context, while requery and refresh
 * start background purchase queries and licence validation.
 */
package app.license2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.logging.Logger;
import app.logging.LoggerProvider;
import app.util.ExtraKeyBuilder;

import com.milerio.android.TApplication;
import com.milerio.android.bluescanner.TApplicationBase;
import com.milerio.android.bluescanner.office.R;
import com.milerio.android.vending.billing.activity.IabListActivity;

import java.util.EnumSet;

import app.iab.IabClient;

public final class BillingManager {
    /**
     * Shared logger; LicenseData reuses it so both classes log under the same tag.
     */
    public static final Logger log = LoggerProvider.getLogger("Acme BillingAndLicensing");
    public static BillingManager instance = null;

    public final Context context;
    public final EnumSet<BillingFeature> features;
    public final IabManager moas;
    public final IabClient iab;
    public final LicenseManager updater;
    public final LicenseCheck licenseCheck;
    /**
     * Set to true only when the constructor creates the updater.
     */
    public boolean updaterStarted;

    public BillingManager(
            TApplicationBase application,
            EnumSet<BillingFeature> features)
    {
        // Assigned first because LicenseCheck and createAdapter both call getApplication, which
        // reads this field.
        this.context = application.getApplicationContext();
        this.features = features;

        this.iab = new IabClient(this);
        this.licenseCheck = new LicenseCheck(this);

        // The adapter receives this manager while moas and updater are still unassigned.
        if (this.hasIabFeatures())
            this.moas = this.getApplication().createAdapter(this);
        else
            this.moas = null;

        if (this.hasMoasFeatures()) {
            // The two booleans pass which of the MOAS features were requested.
            this.updater = new LicenseManager(this, this.hasMoasLicense(), this.hasMoasActivation(), this);
            this.updaterStarted = true;
        }
        else {
            this.updater = null;
        }
    }

    /**
     * True while the IabManager is processing purchases or once the updater's task has started;
     * with neither component present it is false.
     */
    public final boolean isLicensed() {
        final IabManager moas = this.moas;
        if (moas != null && moas.isProcessing()) {
            return true;
        }
        LicenseManager updater = this.updater;
        return updater != null && updater.taskStarted;
    }

    public final boolean hasIabFeatures() {
        return this.features.contains(BillingFeature.STORE_IAB_OneTime)
                || this.features.contains(BillingFeature.STORE_IAB_Subscription);
    }

    public final boolean hasMoasFeatures() {
        return this.features.contains(BillingFeature.MOAS_Activation)
                || this.features.contains(BillingFeature.MOAS_License);
    }

    public final boolean hasMoasActivation() {
        return this.features.contains(BillingFeature.MOAS_Activation);
    }

    public final boolean hasMoasLicense() {
        return this.features.contains(BillingFeature.MOAS_License);
    }

    public final void openStoreList() {
        final Intent intent = new Intent(this.context, IabListActivity.class);
        // NEW_TASK is needed because the application context, not an activity, starts the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(intent);
    }

    /**
     * MOAS and store features both open the in-app store list and report true. Only with neither
     * does it fall back to the market page string, returning whether that page could be opened.
     */
    public final boolean openPurchase() {
        if (this.hasMoasFeatures())
            this.openStoreList();
        else if (this.hasIabFeatures())
            this.openStoreList();
        else
            return this.openUrl(this.context.getString(R.string.commons_full_version_market));
        return true;
    }



    /**
     * A null or empty URL returns false without any message; if no activity can handle the view
     * intent, a toast is shown and false is returned.
     */
    public final boolean openUrl(String url) {
        final Context context = this.context;
        if (!TextUtils.isEmpty(url)) {
            try {
                final Intent intent = ExtraKeyBuilder.createViewIntent(Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException ignore) {
                Toast.makeText(context.getApplicationContext(),
                        R.string.commons_error_no_productPage, Toast.LENGTH_SHORT).show();
            }
        }
        return false;
    }



    /**
     * Does nothing without an IabManager and throws while a query is already running. Otherwise it
     * starts a new query if the user forced it, the throttle says one is due, or a throttled query
     * is pending; the query starts after the lock is released.
     */
    public final void requery(boolean bForcedByUser) throws LicenseException {
        if (this.moas != null) {
            if (this.moas.isProcessing())
                throw new LicenseException(this.context.getString(
                        R.string.commons_billing_and_licensing_error_busy_requerying));

            final boolean bRequery;
            // queryThrottle is read while holding the moas monitor.
            synchronized (this.moas) {
                bRequery = bForcedByUser
                        || this.moas.queryThrottle.isDue()
                        || this.moas.queryThrottle.pending;
            }

            if (bRequery)
                this.moas.startQueryPurchases();
        }
    }

    /* Notifications of the IAB manager. The state itself reaches the app through the licence
       events that the IAB manager broadcasts; here they are logged. */

    public final void onIabInitialSetupFinished() {
        log.info("-- IAB setup finished, querying purchases");
    }

    public final void onIabStartProcessingPurchases() {
        log.info("-- IAB processing purchases");
    }

    public final void onIabProcessingError() {
        log.warn("-- IAB processing failed");
    }

    public final void onIabProductDetailsQueryFailed(String message) {
        log.warn("-- IAB product details query failed: %s", message);
    }

    /**
     * Re-checks the MOAS licence in the background unless a check is already running; the
     * controller's backoff timers decide whether the licence server is asked.
     */
    public final void refresh(boolean autoSync) {
        final LicenseManager updater = this.updater;
        // Without MOAS features the updater is null and nothing happens.
        if (updater != null && !updater.isTaskRunning())
            updater.startValidation(autoSync);
    }

    /** The app's licence: store purchases and MOAS licence together. */
    public final LicenseCheck getLicenseInfo() {
        return this.licenseCheck;
    }

    /**
     * The cast fails with ClassCastException if the application is not a TApplication.
     */
    @NonNull
    public final TApplication getApplication() {
        return (TApplication) this.context.getApplicationContext();
    }
}
