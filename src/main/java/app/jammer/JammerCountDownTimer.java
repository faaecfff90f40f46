package app.jammer;

import android.os.CountDownTimer;

import com.milerio.android.bluescanner.demojammer.DemoJammerActivity;
import com.milerio.android.vending.billing.activity.DemoJammerActivityInAppBilling;

import jammer.DemoJammerState;

/**
 * Counts down the wait of the demo dialog (kind 0) or of the demo billing screen (kind 1), moving
 * its progress on every tick. The billing screen counts its progress in ticks and enables its
 * button when the wait is over.
 */
public final class JammerCountDownTimer extends CountDownTimer {
    public final DemoJammerDialog dialog;
    public final DemoJammerActivityInAppBilling billing;
    public final long total;

    public JammerCountDownTimer(DemoJammerDialog dialog, long millisInFuture, long countDownInterval, int kind) {
        super(millisInFuture, countDownInterval);
        this.dialog = dialog;
        this.billing = null;
        this.total = millisInFuture;
    }

    public JammerCountDownTimer(DemoJammerActivityInAppBilling billing, long millisInFuture, long countDownInterval, int kind) {
        super(millisInFuture, countDownInterval);
        this.dialog = null;
        this.billing = billing;
        this.total = millisInFuture;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (billing != null) {
            billing.viewState.retryCount++;
            billing.setWaiting(false);
            return;
        }
        setProgress(total - millisUntilFinished);
    }

    @Override
    public void onFinish() {
        if (billing != null) {
            billing.viewState.retryCount = billing.progressBar.getMax();
            billing.viewState.busy = true;
            billing.setWaiting(false);
            return;
        }
        setProgress(total);
    }

    public void setProgress(long done) {
        if (dialog.listener != null) {
            DemoJammerState state = ((DemoJammerActivity) dialog.listener).state;
            state.progress = (int) Math.min(state.max, state.startProgress + done);
            dialog.updateDialog();
        }
    }
}
