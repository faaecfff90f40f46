package camera;

import android.content.Context;

/**
 * Holds the context that a supplier builds its sessions with.
 */
public final class ContextHolder {
    public final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
