package app.license;

/**
 * States of current single license
 * 
 *
 */
public enum LicenseState {
    /**
     * Derived by LicenseInfo.stateOf from an expiration time: negative, zero, not yet passed, or
     * passed.
     */
    MISSING, VALIDATING, VALID, EXPIRED
}
