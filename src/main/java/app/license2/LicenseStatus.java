/*
 * Display states of a licence; fromTimestamp maps an expiry timestamp onto them.
 */
package app.license2;

import app.license.LicenseInfo;

public enum LicenseStatus {
    NotInit,
    CannotValidate,
    Validating,
    Invalid,
    NearlyExpired,
    Expired,
    Valid,
    ;

    public static LicenseStatus fromTimestamp(long expiry) {
        switch (LicenseInfo.stateOf(expiry)) {
            case VALID:
                // A still valid licence inside the grace window counts as NearlyExpired.
                return LicenseUtils.isInGracePeriod(expiry) ? NearlyExpired : Valid;
            case EXPIRED:
                return Expired;
            case VALIDATING:
                return Validating;
            default:
                return Invalid;
        }
    }
}
