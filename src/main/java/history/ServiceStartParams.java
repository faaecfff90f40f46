/*
 * Carries the context and start mode that a client sends when it starts the history service.
 */
package history;

import android.content.Context;

import app.util.ExtraKeyBuilder;

/**
 * Start parameters passed to the history service.
 */
public final class ServiceStartParams {

    public static final String START_MODE_EXTRA = ExtraKeyBuilder.buildKey(ServiceStartParams.class, "EXTRA_START_MODE");

    public final Context context;

    public int startMode;

    public ServiceStartParams(Context context) {
        this.context = context;
        // The start mode is 1 unless it is changed before the intent is built.
        this.startMode = 1;
    }
}
