/*
 * Where licence data came from, with the numeric code each source maps to.
 */
package app.license2;

import androidx.annotation.Nullable;

public enum LicenseSource {

    NoData,
    LicenseFile,
    LicenseConfig,
    ActivationFile,
    ActivationConfig,
    ActivationDirect,
    ActivationCache,
    ;

    public int getCode(@Nullable LicenseData licenseData) {
        switch (this) {
            case LicenseFile:
                return 70;
            case LicenseConfig:
                return 67;
            case ActivationFile:
                return 65;
            case ActivationConfig:
                return 84;
            case ActivationDirect:
                return 77;
            case ActivationCache:
                // A cache reports the code of the source stored in licenseData, e.g. LicenseFile
                // gives 70. Passing null keeps a stored ActivationCache source from recursing and
                // yields 0.
                return licenseData != null ? licenseData.source.getCode(null) : 0;
            default:
                return 0;
        }
    }
}
