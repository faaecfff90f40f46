/*
 * Two ways a finished history export is handed off: saved to a file or shared.
 */
package app.history;

public enum ExportMode {
    SAVE, SHARE
}
