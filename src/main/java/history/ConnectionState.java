/*
 * Three states a history client moves through while binding to its service.
 */
package history;

public enum ConnectionState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED
}
