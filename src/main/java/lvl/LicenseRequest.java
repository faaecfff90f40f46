package lvl;

import app.license.GooglePlayLicense;

/** One licence check waiting for the licensing service: its nonce and who gets the answer. */
public final class LicenseRequest {

    public final LicensePolicy policy;
    public final BackoffPolicy backoff;
    public final GooglePlayLicense license;
    public final int nonce;
    public final String packageName;
    public final String versionCode;

    public LicenseRequest(LicensePolicy policy, BackoffPolicy backoff, GooglePlayLicense license, int nonce,
            String packageName, String versionCode) {
        this.policy = policy;
        this.backoff = backoff;
        this.license = license;
        this.nonce = nonce;
        this.packageName = packageName;
        this.versionCode = versionCode;
    }
}
