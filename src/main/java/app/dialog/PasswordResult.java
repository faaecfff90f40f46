/*
 * Outcomes delivered to PasswordResultListener.onResult; the Cancel button reports CANCELED.
 */
package app.dialog;

public enum PasswordResult {
    PASSWORD_ENABLED,
    PASSWORD_DISABLED,
    PASSWORD_PROMPT_SUCCESS,
    PASSWORD_PROMPT_FAILED,
    CANCELED
}
