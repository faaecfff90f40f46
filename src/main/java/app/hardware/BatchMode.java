/*
 * Batch modes per scanner type; LIVE enables continuous ML Kit scanning.
 */
package app.hardware;

public enum BatchMode {
    NONE, RESTART, LIVE
}
