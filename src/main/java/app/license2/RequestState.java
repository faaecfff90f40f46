/*
 * Progress of an activation request: unavailable, sent, or answered.
 */
package app.license2;

public enum RequestState {
    Unavailable,
    RequestSent,
    ResponseReceived,
}
