package app.license;

/**
 * Told when the licence validation state changes (e.g. to update a buy button).
 */
public interface LicenseStateListener {
    void onStateChanged();
}
