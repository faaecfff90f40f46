package app.license;

/**
 * Validation states tracked by the license validator
 * 
 *
 */
public enum ValidationState {
    /**
     * UNCHECKED makes isLicensed start an acquisition. ERROR comes from a throwable or from an
     * "error" detail.
     */
    MISSING, VALID, VALIDATING, EXPIRED, UNCHECKED, ERROR
}
