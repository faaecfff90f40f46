package app.prefs;

/**
 * Enumeration of possible log levels.
 */
public enum LogLevel {
    /**
     * AppSettings sets INFO at construction and never changes it, as the field is final.
     */
    INFO,
    ERROR
}
