package app.license2;

import app.license.LicenseInfo;
import ji.License;

/**
 * The super call reads the application from the manager, so the manager's context must already be
 * set.
 */
public final class LicenseCheck extends LicenseInfo {
    public final BillingManager manager;

    public LicenseCheck(BillingManager manager) {
        super(manager.getApplication());
        this.manager = manager;
    }

    @Override
    public final License createDefaultLicense() {
        final androidx.camera.core.impl.e0_2 license = new androidx.camera.core.impl.e0_2();
        license.c = this.manager;
        license.a = 0;
        license.b = -1L;
        return license;
    }
}
