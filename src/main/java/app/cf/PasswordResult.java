/*
 * Outcome broadcast by PasswordDialogListener after a successful check, change or clear.
 */
package app.cf;

public enum PasswordResult {
    PASSWORD_CORRECT, PASSWORD_CHANGED, PASSWORD_CLEARED;
}
