/*
 * Each public method pairs an outcome with a preference key and calls play. play reads the mode
 * under that key again on every call, so a settings change applies to the next feedback. Success
 * alone uses the short tone, while warning and error share the alert tone. One vibrator is made
 * per controller.
 */
package app.scan2;

import android.content.Context;
import android.content.SharedPreferences;

import app.config.AppConfiguration;
import app.config.FeedbackMode;
import app.config.ScannerPreferences;

import feedback.SoundPlayer;
import feedback.VibrationHelper;

/**
 * Plays the success, warning and error feedback of the scan screen as the feedback settings ask:
 * a tone, a vibration, both or nothing.
 */
public final class FeedbackController {
    public final VibrationHelper vibrator;

    public FeedbackController(Context context) {
        this.vibrator = new VibrationHelper(context);
    }

    public void showSuccess() {
        play(ScannerPreferences.FEEDBACK_SUCCESS, true);
    }

    public void showWarning() {
        play(ScannerPreferences.FEEDBACK_WARNING, false);
    }

    public void showError() {
        play(ScannerPreferences.FEEDBACK_FAILURE, false);
    }

    void play(String key, boolean success) {
        SharedPreferences preferences = AppConfiguration.getInstance().prefs.sharedPreferences;
        // With null as the default, an unset key passes null to FeedbackMode.fromPreferences,
        // which then decides the mode.
        FeedbackMode mode = FeedbackMode.fromPreferences(preferences.getStringSet(key, null));
        if (mode == FeedbackMode.SOUND || mode == FeedbackMode.BOTH) {
            if (success) {
                SoundPlayer.playShortTone();
            } else {
                SoundPlayer.playAlertTone();
            }
        }
        if (mode == FeedbackMode.VIBRATE || mode == FeedbackMode.BOTH) {
            vibrator.vibrate();
        }
    }
}
