/*
 * Kinds of MOAS licence, each carrying the string resource used to show its name.
 */
package app.license2;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.milerio.android.bluescanner.office.R;

public enum LicenseType {
    NotInit(R.string.commons_billing_moas_license_type_notInit),
    LicenseFile(R.string.commons_billing_moas_license_type_licenseFile),
    LicenseConfig(R.string.commons_billing_moas_license_type_licenseConfig),
    ActivationFile(R.string.commons_billing_moas_license_type_activationFile),
    ActivationConfig(R.string.commons_billing_moas_license_type_activationConfig),
    Manual(R.string.commons_billing_moas_license_type_manual),
    ;

    /**
     * Resource id set per constant in its declaration.
     */
    @StringRes
    private final int m_nResIdText;

    LicenseType(@StringRes int nResIdText) {
        this.m_nResIdText = nResIdText;
    }

    /**
     * Resolves the label through the given context, so it follows the app's current locale.
     */
    public String getText(@NonNull Context ctx) {
        return ctx.getString(this.m_nResIdText);
    }
}
