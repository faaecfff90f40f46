package appsupport;

/**
 * A state the app reports to the device management (the managed configuration's feedback): its
 * severity (1 info, 2 error), key, message and optional data. Equal keys stand for the same state.
 */
public final class FeedbackMessage {
    public final int severity;
    public final String key;
    public final String message;
    public final String data;

    public FeedbackMessage(int severity, String key, String message, String data) {
        this.severity = severity;
        this.key = key;
        this.message = message;
        this.data = data;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FeedbackMessage && key.equals(((FeedbackMessage) other).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
