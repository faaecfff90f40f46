package app.util;

import android.os.Trace;

import java.io.Closeable;
import java.util.HashMap;

/**
 * A named section of the system trace: start() opens it and close() ends it. Sections are shared
 * by name through BY_NAME. A section without a name (Traces.DISABLED) traces nothing.
 */
public class TraceSection implements Closeable {
    public static final HashMap<String, TraceSection> BY_NAME = new HashMap<>();

    public final String name;

    public TraceSection(String name) {
        this.name = name;
    }

    public void start() {
        if (name != null) {
            Trace.beginSection(name);
        }
    }

    @Override
    public void close() {
        if (name != null) {
            Trace.endSection();
        }
    }
}
