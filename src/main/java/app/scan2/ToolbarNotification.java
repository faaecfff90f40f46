package app.scan2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

/**
 * The send state line of a scan page: shows the text of a ConnectionStatus in its colour and hides
 * it again after the status's duration (a duration of -1 keeps it).
 */
public final class ToolbarNotification {
    public final TextView view;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable task = this::hide;
    public ConnectionStatus state = ConnectionStatus.NONE;
    /** Whether the auto-hide task is posted. */
    public boolean pending = false;

    public ToolbarNotification(TextView view) {
        this.view = view;
    }

    /**
     * Shows the status, with message in place of its own text when given. With toggle, showing
     * the status that is already shown hides it, if the status allows that.
     */
    public void show(Activity activity, ConnectionStatus status, String message, boolean toggle) {
        if (pending) {
            handler.removeCallbacks(task);
            pending = false;
        }
        if (status == ConnectionStatus.NONE || (toggle && status == state && status.canToggle())) {
            hide();
            return;
        }
        view.setText(message != null ? message : activity.getString(status.getTextId()));
        view.setTextColor(activity.getResources().getColor(status.getColorId()));
        view.setVisibility(View.VISIBLE);
        state = status;
        if (status.getDuration() > 0) {
            handler.postDelayed(task, status.getDuration());
            pending = true;
        }
    }

    public void hide() {
        pending = false;
        view.setVisibility(View.GONE);
        state = ConnectionStatus.NONE;
    }
}
