package timers;

import device.Session;
import java.util.TimerTask;

/**
 * Timer task; the kind tells what fires. Kind 1: a session's idle timeout, which makes the
 * assembly thread flush the partial message. Kind 2: the store list (IabListActivity_Base) shows
 * its new error text.
 */
public final class SessionTimeoutTask extends TimerTask {
    public final int kind;
    public final Object target;

    public SessionTimeoutTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind == 1) {
            Session session = (Session) target;
            Session.clearTimeoutTask(session);
            synchronized (session) {
                if (session.signal == null) return;
                synchronized (session.signal) {
                    session.signal.flag = true;
                    session.signal.notify();
                }
            }
        } else if (kind == 2) {
            // Kind 2: the store list shows its new error text, on the UI thread.
            final com.milerio.android.vending.billing.activity.IabListActivity_Base activity =
                    (com.milerio.android.vending.billing.activity.IabListActivity_Base) target;
            activity.runOnUiThread(() -> activity.setWaiting(true));
        }
    }
}
