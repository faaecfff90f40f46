/*
 * Enumerates the lifecycle states of the embedded web form.
 */
package app.scan2;

public enum EditFormState {
    INVALID, CREATING, PAUSED, READY
}
