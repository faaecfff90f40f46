package app.dispatch;

import android.media.AudioManager;
import android.widget.VideoView;

/**
 * Video view helpers.
 */
public final class VideoViews {

    private VideoViews() {
    }

    /** A silent animation: playing it takes no audio focus from other apps (API 26+). */
    public static void prepareForPlayback(VideoView videoView) {
        videoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
    }
}
