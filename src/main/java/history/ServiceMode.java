/*
 * Operating modes of the history service; a ResultHolder carries one of them.
 */
package history;

public enum ServiceMode {
    PASSIVE_MODE,
    POLL_CONNECTIONS,

    SEND_DATA
}
