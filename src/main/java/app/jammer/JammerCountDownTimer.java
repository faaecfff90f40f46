package app.jammer;

import android.os.CountDownTimer;

import com.milerio.android.bluescanner.demojammer.DemoJammerActivity;

import jammer.DemoJammerState;

/**
 * Counts down the wait of the demo dialog, moving its progress on every tick.
 */
public final class JammerCountDownTimer extends CountDownTimer {
    public final DemoJammerDialog dialog;
    public final long total;

    public JammerCountDownTimer(DemoJammerDialog dialog, long millisInFuture, long countDownInterval, int kind) {
        super(millisInFuture, countDownInterval);
        this.dialog = dialog;
        this.total = millisInFuture;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        setProgress(total - millisUntilFinished);
    }

    @Override
    public void onFinish() {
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
