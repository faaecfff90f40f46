/*
 * Selects whether the dialog asks for a password or sets a new one.
 */
package app.dialog;

public enum PasswordMode {
    PROMPT_PASSWORD,
    SET_PASSWORD
}
