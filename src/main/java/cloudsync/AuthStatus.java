/*
 * Outcome codes for sign-in and API calls, carried by AuthResult.
 */
package cloudsync;

public enum AuthStatus {
    OK,
    NOT_SIGNED_IN,
    MISSING_SCOPES,
    OAUTH_CREDENTIAL_FAILED,
    TIMEOUT,
    API_ERROR,
    IO_ERROR,
    OTHER_ERROR
}
