package app.scanner;

/**
 * The good-read beep of the Urovo scanner; the ordinal is the value the scanner takes.
 */
public enum FeedbackDuration {
    NONE,
    SHORT,
    LONG
}
