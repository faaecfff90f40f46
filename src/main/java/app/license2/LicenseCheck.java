/*
 * Supplies the app-wide licence info for a BillingManager, holding a PurchaseState for the full
 * version and producing default licences bound to that manager.
 */
package app.license2;

import app.license.LicenseInfo;
import validation.License;

public final class LicenseCheck extends LicenseInfo {
    public final BillingManager manager;
    /** Whether the productive (full) version is paid for. */
    public final PurchaseState productiveVersion;

    public LicenseCheck(BillingManager manager) {
        super(manager.getApplication());
        this.manager = manager;
        this.productiveVersion = new PurchaseState(manager.getApplication());
    }

    @Override
    public final License createDefaultLicense() {
        final BillingLicense license = new BillingLicense();
        license.manager = this.manager;
        license.type = 0;
        license.validUntil = -1L;
        return license;
    }
}
