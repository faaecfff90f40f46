package validation;

/**
 * Receives the end of a licence validation: the licence, a detail text and the error, if any.
 */
public interface LicenseCallback {
    void onValidationDone(License license, String detail, Throwable error);
}
