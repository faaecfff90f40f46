/*
 * Dialog listener that finishes the owning activity however the dialog ends: any button, whatever
 * its which value, or a cancel such as the back key.
 */
package capture;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Finishes the activity when its dialog is confirmed or cancelled.
 */
public final class ActivityFinisher implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

    public final Activity activity;

    public ActivityFinisher(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        activity.finish();
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        activity.finish();
    }
}
