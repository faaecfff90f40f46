/*
 * Kinds of user feedback: vibration, sounds, and success, error or warning.
 */
package app.ui;

public enum FeedbackType {
    vibrate,
    successSound,
    failureSound,
    success,
    error,
    warning,
}
