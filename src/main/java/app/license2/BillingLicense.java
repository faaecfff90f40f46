package app.license2;

import validation.License;
import validation.LicenseCallback;

/**
 * The licence of an app with a billing manager: valid until the later end of the store purchases
 * (validated by the IAB manager's purchase validator) and the MOAS activation or licence; -1 when
 * neither holds.
 */
public final class BillingLicense implements License {

    public BillingManager manager;
    public int type;
    public long validUntil = -1L;

    @Override
    public void dispose() {
        manager = null;
    }

    @Override
    public boolean validate(LicenseCallback callback) {
        long until = -1L;
        BillingManager billing = manager;
        if (billing != null && billing.moas != null) {
            PurchaseValidator purchases = billing.moas.queryState;
            purchases.validate(null);
            until = Math.max(until, purchases.getValidUntil());
        }
        if (billing != null && billing.updater != null && billing.updater.hasValidLicense()) {
            LicenseRecord record = (LicenseRecord) billing.updater.sslSettings.record;
            until = Math.max(until, record.activation.expiration);
        }
        validUntil = until;
        if (callback != null) {
            callback.onValidationDone(this, until > 0 ? null : "No license available", null);
        }
        return true;
    }

    @Override
    public void setKey(String key) {
        validUntil = -1L;
    }

    @Override
    public long getValidUntil() {
        return validUntil;
    }

    @Override
    public int getType() {
        return type;
    }
}
