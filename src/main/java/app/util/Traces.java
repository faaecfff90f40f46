package app.util;

/** The section used while tracing is off: it has no name, so start and close trace nothing. */
public final class Traces {
    public static final TraceSection DISABLED = new TraceSection(null);

    private Traces() {
    }
}
