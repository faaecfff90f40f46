/*
 * Vibrates the device once, choosing the service and the API by platform level. The constructor
 * gets the default vibrator from VibratorManager on API 31 and later, or from the plain vibrator
 * service before that. vibrate plays a single 200 ms pulse when pattern is null or empty, and
 * otherwise plays pattern once as a waveform.
 */
package feedback;

import android.content.Context;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.Vibrator;
import android.os.VibratorManager;

import app.logging.LoggerProvider;

import android.os.VibrationAttributes;
import android.os.VibrationEffect;

public final class VibrationHelper {

    static {
        LoggerProvider.getLogger("TEC-IT TVibrator");

        // Millisecond timings alternating off and on: wait 0, buzz 250, pause 250, buzz 250.
        // pattern starts null, so this array plays only if it is assigned to pattern.
        VIBRATION_PATTERN = new long[]{0L, 250L, 250L, 250L};
    }

    public VibrationHelper(Context context) {
        Vibrator vibrator;

        if (Build.VERSION.SDK_INT >= 31) {
            vibrator = ((VibratorManager) context.getSystemService("vibrator_manager")).getDefaultVibrator();
        } else {
            vibrator = (Vibrator) context.getSystemService("vibrator");
        }
        this.vibrator = vibrator;
        this.pattern = null;
    }

    public final void vibrate() {
        long[] pattern = this.pattern;
        Vibrator vibrator = this.vibrator;
        // When no vibrator was obtained, the call does nothing.
        if (vibrator != null) {
            if (pattern == null || pattern.length == 0) {
                if (Build.VERSION.SDK_INT >= 33) {
                    // API 33 and later tag the pulse with notification usage; API 26 to 32 use
                    // AudioAttributes with usage 5, USAGE_NOTIFICATION; older versions use the
                    // legacy duration call.
                    vibrator.vibrate(VibrationEffect.createOneShot(200L, VibrationEffect.DEFAULT_AMPLITUDE), VibrationAttributes.createForUsage(VibrationAttributes.USAGE_NOTIFICATION));
                    return;
                } else if (Build.VERSION.SDK_INT >= 26) {
                    vibrator.vibrate(VibrationEffect.createOneShot(200L, VibrationEffect.DEFAULT_AMPLITUDE), new AudioAttributes.Builder().setUsage(5).build());
                    return;
                } else {
                    vibrator.vibrate(200L);
                    return;
                }
            }
            if (Build.VERSION.SDK_INT >= 33) {
                // A repeat index of -1 plays the waveform once without looping.
                vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1), VibrationAttributes.createForUsage(VibrationAttributes.USAGE_NOTIFICATION));
            } else if (Build.VERSION.SDK_INT >= 26) {
                vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1), new AudioAttributes.Builder().setUsage(5).build());
            } else {
                vibrator.vibrate(pattern, -1);
            }
        }
    }

    public static final long[] VIBRATION_PATTERN;
    public final Vibrator vibrator;
    /**
     * Mutable and null at first; a non-empty array of millisecond timings here replaces the single
     * default pulse.
     */
    public long[] pattern;
}
