package feedback;

import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

import app.logging.Logger;
import app.logging.LoggerProvider;

public final class SoundPlayer {

    public static void playAlertTone() {
        try {
            // Volume 100 out of 100, played for 500 ms, then released 50 ms later. ToneGenerator
            // can throw when audio cannot be set up, so errors are only logged.
            ToneGenerator tone = new ToneGenerator(4, 100);
            tone.startTone(38, 500);
            new Handler(Looper.getMainLooper()).postDelayed(tone::release, 550);
        } catch (Throwable e) {
            Object[] args = {e.getLocalizedMessage()};
            log.error("Error playing tone: %s", e, args);
        }
    }

    public static void playShortTone() {

        try {
            // Volume 70 out of 100, played for 100 ms, then released 50 ms later.
            ToneGenerator tone = new ToneGenerator(4, 70);
            tone.startTone(93, 100);
            new Handler(Looper.getMainLooper()).postDelayed(tone::release, 150);
        } catch (Throwable e) {
            Object[] args = {e.getLocalizedMessage()};
            log.error("Error playing tone: %s", e, args);
        }
    }

    public static final Logger log = LoggerProvider.getLogger("TEC-IT SoundPlayer");
}
