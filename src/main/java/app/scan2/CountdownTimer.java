package app.scan2;

import android.os.CountDownTimer;

import androidx.activity.ComponentActivity;

/**
 * Countdown whose action code picks what happens on finish.
 */
public final class CountdownTimer extends CountDownTimer {


	/**
	 * The type of this countdown timer used for selecting the operation on finish and tick.
	 */
	public final int action;
	/**
	 * The parent.
	 */
	public final ScanMessageFragment owner;

	public CountdownTimer(ScanMessageFragment owner, long sMetMillis, long countdownInterval, int action) {

		super(sMetMillis, countdownInterval);

		this.action = action;
		this.owner = owner;
	}


	/**
	 * On tick event for second timer
	 */
	private void onTickSecond(long millisUntilFinished) {
	}


	private void onTickFirst(long millisUntilFinished) {
	}


	@Override
	public void onFinish() {
		switch (action) {
			// Action 0 leaves the screen as if back were pressed; this is skipped once the
			// fragment is detached.
			case 0 :
				ComponentActivity pa = owner.getActivity();
				if ( pa != null) {
					pa.onBackPressed();
				}
				break;
			default:
				// Every other action marks the state as timed out and redraws the views.
				owner.state.setVisible(true);
				owner.updateViews();

	}}

	@Override
	public void onTick(long millisUntilFinished) {
		switch (action) {
			case 0: this.onTickFirst( millisUntilFinished);break;
		}
	}
}
