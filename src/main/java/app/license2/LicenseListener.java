/*
 * Callback for licence events and plain text messages from the licensing code.
 */
package app.license2;

public interface LicenseListener {
    void onEvent(LicenseEvent event);
    void onMessage(String text);
}
