package feedback;

import android.media.ToneGenerator;

import app.logging.Logger;
import app.logging.LoggerProvider;

public final class SoundPlayer {

    public static void playAlertTone() {
        try {
            // Volume 100 out of 100, played for 500 ms. ToneGenerator can throw when audio cannot
            // be set up, so errors are only logged.
            new ToneGenerator(4, 100).startTone(38, 500);
        } catch (Throwable e) {
            Object[] args = {e.getLocalizedMessage()};
            log.error("Error playing tone: %s", e, args);
        }
    }

    public static void playShortTone() {

        try {
            // Volume 70 out of 100, played for 100 ms.
            new ToneGenerator(4, 70).startTone(93, 100);
        } catch (Throwable e) {
            Object[] args = {e.getLocalizedMessage()};
            log.error("Error playing tone: %s", e, args);
        }
    }

    public static final Logger log = LoggerProvider.getLogger("TEC-IT SoundPlayer");
}
