package app.detect;

import com.google.mlkit.common.MlKitException;
import com.google.mlkit.common.sdkinternal.MLTask;
import com.google.mlkit.vision.common.InputImage;

import licensing.TaggedLog;

/**
 * A frame detector and the ML Kit task it runs; AlertMessageTask mode 0 calls detector.detect with
 * one frame.
 */
public class CapturedFrameData {
    public static final TaggedLog LOG = new TaggedLog("MobileVisionBase", "");

    public final Detector detector;

    public CapturedFrameData(MLTask<?, InputImage> task) {
        this.detector = new Detector(task);
    }

    /** Runs the task on a frame. A failure of the task is rethrown unchecked, with its cause. */
    public static final class Detector {
        public final MLTask<?, InputImage> task;

        public Detector(MLTask<?, InputImage> task) {
            this.task = task;
        }

        public Object detect(InputImage frame) {
            try {
                return task.run(frame);
            } catch (MlKitException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
    }
}
