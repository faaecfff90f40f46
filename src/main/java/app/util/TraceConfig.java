package app.util;

/** The trace level of the detector sections: 0 is off, 1 traces; TraceInit.check sets it once. */
public final class TraceConfig {
    public static int value;

    private TraceConfig() {
    }
}
