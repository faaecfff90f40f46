/*
 * Kinds of event a history request can report, from state changes to errors.
 */
package history;

public enum RequestEvent {
    REQUEST_STATE_CHANGED,
    DATA_TRANSMITTED,
    FEEDBACK_RECEIVED,
    HISTORY_ERROR;
}
