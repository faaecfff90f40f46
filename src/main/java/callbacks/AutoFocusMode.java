package callbacks;

import com.milerio.android.vending.billing.activity.IabListActivity_Base;

/**
 * A task; the kind tells what it runs. Kind 10: the store list (IabListActivity_Base) shows its
 * current state again, on the UI thread.
 */
public final class AutoFocusMode implements Runnable {
    public final int kind;
    public final Object target;

    public AutoFocusMode(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind == 10) {
            final IabListActivity_Base activity = (IabListActivity_Base) target;
            activity.runOnUiThread(() -> activity.setWaiting(true));
        }
    }
}
