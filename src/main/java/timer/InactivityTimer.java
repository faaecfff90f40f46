package timer;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Finishes the capture screen after five minutes without a decode, so an idle camera does not
 * drain the battery.
 */
public final class InactivityTimer {

    public static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    public final Activity activity;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable finisher;
    public boolean running;

    public InactivityTimer(final Activity activity) {
        this.activity = activity;
        this.finisher = activity::finish;
    }

    public final void start() {
        running = true;
        onActivity();
    }

    /** Restarts the countdown. */
    public final void onActivity() {
        handler.removeCallbacks(finisher);
        if (running) {
            handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
        }
    }

    public final void cancel() {
        running = false;
        handler.removeCallbacks(finisher);
    }

    public final void shutdown() {
        cancel();
    }
}
