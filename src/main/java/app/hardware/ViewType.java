/*
 * Screens a scan starts from; ScanController picks presets by this value.
 */
package app.hardware;

public enum ViewType {
    UNDEFINED, SCANNER_VIEW, FORM_VIEW, PAIRING_VIEW
}
