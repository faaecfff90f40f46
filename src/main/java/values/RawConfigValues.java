package values;

/**
 * The legacy GetBlue settings as read from the store, each as stored text (null when missing).
 */
public final class RawConfigValues {
    public Object connectionPause;
    public Object connectionAttempts;
    public Object rawMode;
    public Object dataTimeout;
    public Object dataPacketSize;
    public Object dataDelimiter;
    public Object includeDelimiter;
}
