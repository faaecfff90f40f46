/*
 * Three signal states, NULL, SIGNALED and CANCELED, with ordinals in declaration order.
 */
package app.signal;

public enum SignalState {
    NULL,
    SIGNALED,
    CANCELED
}
