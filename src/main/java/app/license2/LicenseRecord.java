/*
 * Snapshot of one MOAS licence for display. The constructor derives a LicenseType, code and expiry
 * from the activation info, and getStatus combines the validating flag, the activation request and
 * the expiry into a LicenseStatus.
 */
package app.license2;

import android.text.TextUtils;

import s7.CryptoUtil;

public final class LicenseRecord {

    public final LicenseInfo activation;
    public final LicenseType type;
    public final String code;
    public final long expiry;
    public final CryptoUtil request;
    public boolean validating;

    public LicenseStatus status;

    /**
     * Validating takes precedence. With no activation or no code but a request code on record, the
     * request state decides: a sent request gives CannotValidate and anything else Invalid.
     * Otherwise the status follows the expiry through fromTimestamp.
     */
    public final LicenseStatus getStatus() {
        if (this.validating) {
            return LicenseStatus.Validating;
        }
        else if ((this.activation == null || TextUtils.isEmpty(this.code))
                && !TextUtils.isEmpty((String) this.request.requestCode)) {
            switch ((RequestState) this.request.requestState) {
                case RequestSent:
                    return LicenseStatus.CannotValidate;
                case ResponseReceived:
                    return LicenseStatus.Invalid;
                default:
                    return LicenseStatus.Invalid;
            }
        }
        else {
            return LicenseStatus.fromTimestamp(this.expiry);
        }
    }

    public LicenseRecord() {
        this.activation = null;
        this.type = LicenseType.NotInit;
        this.code = null;
        this.expiry = -1;
        this.request = null;
        this.validating = false;

        this.status = LicenseStatus.NotInit;
    }

    public LicenseRecord(LicenseInfo activation, CryptoUtil request) {
        // Without activation info the record has no type, code or expiry but still keeps the
        // request.
        if (activation == null) {
            this.type = LicenseType.NotInit;
            this.code = null;
            this.expiry = -1;
        }
        else {
            // These codes match those LicenseSource.getCode returns, with the ActivationDirect
            // code 77 shown as Manual; unknown codes fall back to NotInit.
            switch (activation.type) {
                case 65:
                    this.type = LicenseType.ActivationFile;
                    break;
                case 70:
                    this.type = LicenseType.LicenseFile;
                    break;
                case 77:
                    this.type = LicenseType.Manual;
                    break;
                case 67:
                    this.type = LicenseType.LicenseConfig;
                    break;
                case 84:
                    this.type = LicenseType.ActivationConfig;
                    break;
                default:
                    this.type = LicenseType.NotInit;
            }

            this.code = activation.data;
            this.expiry = activation.expiration;
        }

        this.activation = activation;
        this.request = request;
        this.validating = false;
    }
}
