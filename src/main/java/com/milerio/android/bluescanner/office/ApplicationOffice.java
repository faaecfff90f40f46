/*
 * Application class of the office flavor. It supplies the display name and builds the single
 * BillingManager, with either the MOAS or the store subscription features chosen by a boolean
 * resource. It wraps that manager in a SubscriptionProducts adapter and returns settings text
 * decrypted from a built-in encrypted block. createConfig must run only once per process, since a
 * second call throws.
 */
package com.milerio.android.bluescanner.office;

import com.milerio.android.bluescanner.TApplicationBase;

import app.license2.BillingFeature;
import app.license2.BillingManager;
import app.license2.IabManager;
import app.subscription.SubscriptionProducts;

import feedback.EmKind;

import java.security.GeneralSecurityException;
import java.util.EnumSet;

import crypto.CryptoUtil;

/**
 * Application class of the office flavor.
 */
public class ApplicationOffice extends TApplicationBase {

    @Override
    public final String getAppName() {
        return getString(R.string.application_name_office);
    }

    @Override
    public final BillingManager createConfig() {
        // Select the MOAS or the store subscription features
        EnumSet<BillingFeature> billingFeatures = EnumSet.noneOf(BillingFeature.class);

        // True selects the three MOAS features (activation, license, grace period); false selects
        // only the store in-app billing subscription.
        if (getResources().getBoolean(R.bool.commons_MOAS_flavor_hint)) {
            billingFeatures.add(BillingFeature.MOAS_Activation);
            billingFeatures.add(BillingFeature.MOAS_License);
            billingFeatures.add(BillingFeature.MOAS_use_GracePeriod);
        } else {
            billingFeatures.add(BillingFeature.STORE_IAB_Subscription);
        }

        // The manager is a process-wide singleton kept in BillingManager.instance, so a repeated
        // call fails instead of replacing it.
        if (BillingManager.instance != null) {
            throw new IllegalStateException("Internal Error: BillingAndLicensing already created.");
        }
        return BillingManager.instance = new BillingManager(this, billingFeatures);
    }

    @Override
    public final IabManager createAdapter(BillingManager config) {
        // The adapter is built on whatever config is passed in, normally the one createConfig
        // returned.
        return new SubscriptionProducts(this, config);
    }

    @Override
    public final String decryptSetting() {
        String settings = "";

        try {
            // Decryption uses CryptoUtil with the EM_DES kind; the empty default is replaced only
            // when no GeneralSecurityException is thrown.
            settings = CryptoUtil.create(EmKind.EM_DES, "DECRYPTION_KEY_PLACEHOLDER")
                    .decrypt("7t4ZCgGI0geNUPnvq20hgVGaMD7tN85WJisroozpFvqwZpkIhf8OIC4hS9VMGQMlwqJzP3ZM99K8\nWcvS8ZhOxlK48nQJyKQZlyWkKYHcNPDtOsghOgET+cJdRlXysgPrpAsNz7pFG0SvJcfsTs6ELMmH\nmlorF9zQG9dmvI7ETXVkDDcGxIVZWO/vqzuTc5D6DPOgNHhd1qRgzdD+dKu86z+9akmpFbykBMD/\nE1iPnPpQoZKEbBQDZzqo9Ymg/dHCuNWOEkxu9J2ImWw6vhobQHe0OdJZ8nCrl282wVK6YzhIIqcP\no1rujlyknBJbh5xpL/APAv88g/zBtt2k6tzm+TCtsOGzShNHTZRwCy3QIfQ4NQQAodHS8NmCHZbl\nlsC/curqJQYATPnytu/4z9FwedxZL8zuxEmMS9l+9SaOnaReVLgKPtJqWDXuU85nLFNphR/iXB0A\nFK4EOlqBWcASyDBbhSAV3g6mWgKsSvruTH4qW0JOw9ozHdA5Ld12m2jpiaWVBicWz/JYCx3WOeml\nnA==");
        } catch (GeneralSecurityException exception) {
            // ignored, an empty string is returned
        }
        return settings;
    }

}
