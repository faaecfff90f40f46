package app.license2;

import app.license.LicenseInfo;
import app.license.LicenseState;

import com.milerio.android.TApplication;

/**
 * Whether the full version is paid for: true only while the app's licence is valid, that is a
 * store purchase validated by the IAB manager or a MOAS licence. Without a billing manager the
 * app's own licence decides. A licence still being validated or missing counts as unpaid.
 */
public final class PurchaseState {

    public final TApplication app;

    public PurchaseState(TApplication app) {
        this.app = app;
    }

    public boolean isPurchased() {
        final BillingManager billing = app.configHolder;
        final LicenseInfo licence = billing != null ? billing.licenseCheck : app.serviceHolder;
        return licence != null && LicenseInfo.stateOf(licence.getExpirationTime()) == LicenseState.VALID;
    }

    /** True when the full features are enabled, that is when the full version is paid for. */
    public boolean isEnabled() {
        return isPurchased();
    }
}
