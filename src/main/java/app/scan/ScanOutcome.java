/*
 * Outcome of a scan: success or failure.
 */
package app.scan;

public enum ScanOutcome {
    SUCCESS,
    FAILURE
}
