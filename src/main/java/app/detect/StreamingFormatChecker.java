/*
 * Watches incoming frames and logs a throttled warning when frames keep arriving with format -1.
 * It keeps the times of the last five such frames and warns when all five fall within five
 * seconds. A repeat warning needs at least five seconds since the previous one. State is held per
 * instance in the timestamp list and lastWarningTime, without synchronization.
 */
package app.detect;

import android.os.SystemClock;
import android.util.Log;

import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import com.google.android.gms.common.internal.Preconditions;
import com.google.mlkit.vision.common.InputImage;

import licensing.TaggedLog;

public final class StreamingFormatChecker {
    public static final TaggedLog logger = new TaggedLog("StreamingFormatChecker", "");
    public long lastWarningTime;
    /**
     * Holds at most five elapsed-realtime values, oldest first. Only frames with format -1 are
     * added.
     */
    public final LinkedList timestamps;

    public StreamingFormatChecker() {
        this.timestamps = new LinkedList();
        // -1 means no warning has been logged yet.
        this.lastWarningTime = -1;
    }

    public final void checkFrame(InputImage frame) {
        int imageFormat = frame.getFormat();
        int UNKNOWN_FORMAT = -1;
        // Frames with any other format return here and leave the list alone, so format -1 frames
        // still count toward the five across them.
        if (imageFormat != UNKNOWN_FORMAT) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        LinkedList timestamps = this.timestamps;
        timestamps.add(now);
        int size = timestamps.size();
        int n = 5;
        if (size > n) {
            timestamps.removeFirst();
        }
        // Warn once five unknown-format frames arrived within five seconds, at most every five seconds
        if (timestamps.size() != n) {
            return;
        }
        Long first = (Long) timestamps.peekFirst();
        Preconditions.checkNotNull(first);
        // Example: format -1 frames at 0, 1000, 2000, 3000 and 4000 ms span 4000 ms, which is
        // under 5000, so a warning is logged at 4000. A sixth at 4500 spans 1000 to 4500 but is
        // only 500 ms after the last warning, so it is skipped.
        long frameTimeSinceFirstFrameTime = now - first;
        long fiveSeconds = 5000;
        boolean isWithinFiveSeconds = frameTimeSinceFirstFrameTime < fiveSeconds;
        if (!isWithinFiveSeconds) {
            return;
        }
        long lastWarningTime = this.lastWarningTime;
        boolean isFirstWarning = lastWarningTime == UNKNOWN_FORMAT;
        if (!isFirstWarning) {
            boolean isOutsideFiveSecondsOfLastWarning = now - this.lastWarningTime >= TimeUnit.SECONDS.toMillis(5L);
            if (!isOutsideFiveSecondsOfLastWarning) {
                return;
            }
        }
        this.lastWarningTime = now;
        // The check uses level 5, which is Log.WARN, against the logger's tag. The message itself
        // is written under the literal tag "StreamingFormatChecker".
        if (Log.isLoggable(logger.tag, 5)) {
            Log.w("StreamingFormatChecker",
                    logger.withPrefix("ML Kit has detected that you seem to pass camera frames to the detector as a Bitmap object. This is inefficient. Please use YUV_420_888 format for camera2 API or NV21 format for (legacy) camera API and directly pass down the byte array to ML Kit."));
        }
    }
}
