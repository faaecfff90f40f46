/*
 * CHANGE_PASSWORD sets or clears the password; ENTER_PASSWORD checks one.
 */
package app.cf;

public enum PasswordDialogMode {
    CHANGE_PASSWORD, ENTER_PASSWORD;
}
