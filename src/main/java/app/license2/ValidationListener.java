package app.license2;

/**
 * Receives the end of a MOAS query run by a LicenseController: the licence record it read, and
 * the error text when the query failed (null otherwise).
 */
public interface ValidationListener {
    void onValidationDone(LicenseRecord record, String error);
}
