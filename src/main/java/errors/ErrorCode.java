package errors;

/**
 * Why a Google API client could not be set up.
 */
public enum ErrorCode {
    MISSING_PERMISSION,
    ACCOUNT_UNAVAILABLE
}
