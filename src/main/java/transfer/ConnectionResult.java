/*
 * Outcome of a transfer attempt: no connection, a send or response failure, or success.
 */
package transfer;

public enum ConnectionResult {
  NO_CONNECTION,
  SEND_ERROR,
  RESPONSE_ERROR,
  SUCCESS
}
