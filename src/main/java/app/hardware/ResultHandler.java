package app.hardware;

import android.app.Activity;

import history.ActivityScanLifecycle;
import history.ServiceMode;

/**
 * The history's presenter while a live scanner is in front of the scan view: it is the history
 * listener while the scanner runs and, for live results, keeps the history service sending the
 * records that the scanner saves.
 */
public final class ResultHandler extends ActivityScanLifecycle<Activity, Object> {
    public final Activity activity;
    /** Results are saved as they are scanned. */
    public final boolean live;
    /** Saved results go to the history that the scan view shows. */
    public final boolean continuous;

    public ResultHandler(final Activity activity, final boolean live, final boolean continuous) {
        super(activity, null, live ? ServiceMode.SEND_DATA : null);
        this.activity = activity;
        this.live = live;
        this.continuous = continuous;
    }
}
