/*
 * Chooses what a password prompt does next: notify its listener or start an intent.
 */
package app.dialog;

public enum PasswordBehavior {
    NOTIFY_LISTENER,
    START_INTENT
}
