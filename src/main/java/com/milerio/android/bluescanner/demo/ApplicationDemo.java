package com.milerio.android.bluescanner.demo;

import com.milerio.android.bluescanner.TApplicationBase;
import com.milerio.android.bluescanner.office.R;

import app.license2.BillingFeature;
import app.license2.BillingManager;
import app.license2.IabManager;

import billing.InAppCatalog;

import java.util.EnumSet;

/**
 * The demo version of the scanner application.
 */
public class ApplicationDemo extends TApplicationBase {

//region App Name

    /**
     * Get the application name depending on the version
     *
     * @return Application name.
     */
    @Override
    public String getAppName() {
        return this.getString(R.string.application_name_demo);
    }

//endregion

//region Application Creation

    @Override
    public BillingManager createConfig() {
        // The demo's licensing covers only the in-app subscription feature.
        EnumSet<BillingFeature> license = EnumSet.of(BillingFeature.STORE_IAB_Subscription);
        // Only one BillingManager may exist per process; a second call throws instead of replacing
        // the shared instance.
        if (BillingManager.instance != null) {
            throw new IllegalStateException("Internal Error: BillingAndLicensing already created.");
        }

        final BillingManager config = new BillingManager(this, license);
        // Published before returning so other code, such as the demo jammer's purchase button, can
        // reach it.
        BillingManager.instance = config;
        return config;
    }

    /**
     * Create a {@link InAppCatalog}.
     */
    @Override
    public IabManager createAdapter(BillingManager app) {

        final InAppCatalog catalog = new InAppCatalog(this, app);

        return catalog;
    }

//endregion
}
