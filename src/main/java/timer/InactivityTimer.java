package timer;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import app.scan.NfcStateReceiver;

/**
 * Finishes the capture screen after five minutes without a decode, so an idle camera does not
 * drain the battery. Between onResume and onPause it watches the power state: on external power
 * the countdown is held, on battery it starts again.
 */
public final class InactivityTimer {

    public static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    public final Activity activity;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable finisher;
    public boolean running;
    public NfcStateReceiver powerReceiver;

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

    /** Starts the countdown and watches the power state until onPause. */
    public final void onResume() {
        if (powerReceiver == null) {
            powerReceiver = new NfcStateReceiver(2, this);
            activity.registerReceiver(powerReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
        start();
    }

    public final void onPause() {
        cancel();
        if (powerReceiver != null) {
            activity.unregisterReceiver(powerReceiver);
            powerReceiver = null;
        }
    }

    /** On external power the countdown is held, without stopping the timer. */
    public final void onPluggedIn() {
        handler.removeCallbacks(finisher);
    }

    /** Back on battery the countdown starts again. */
    public final void onUnplugged() {
        onActivity();
    }
}
