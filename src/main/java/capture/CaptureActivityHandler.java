/*
 * Runs the scan loop across two threads: this handler sits on the main looper and owns the state,
 * while a decode thread gets camera frames as DECODE messages and answers with DECODE_SUCCEEDED or
 * DECODE_FAILED. A failure asks for another frame only in PREVIEW, so the loop pauses after a
 * result until restartPreviewAndDecode. quitSynchronously ends the decode thread.
 */
package capture;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import app.scan.ReadMode;
import app.scan5.CaptureCallbacks;

import camera.CameraManager;

import java.util.Collection;
import java.util.Map;

/**
 * Runs the capture loop of the ZXing capture screen: a decode thread takes one preview frame at a
 * time and decodes it with ZXing; a failure asks for the next frame, a success goes to the
 * activity (on the main thread) with a grey image of the decoded part.
 */
public final class CaptureActivityHandler extends Handler {

    public static final int DECODE = 1001;
    public static final int DECODE_SUCCEEDED = 1002;
    public static final int DECODE_FAILED = 1003;
    public static final int QUIT = 1005;
    public static final int RESTART_PREVIEW = 1006;

    public enum State { PREVIEW, SUCCESS, DONE }

    public final CaptureCallbacks activity;
    public final CameraManager cameraManager;
    public final MultiFormatReader reader = new MultiFormatReader();
    public final HandlerThread decodeThread;
    public final Handler decodeHandler;
    public State state;

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public CaptureActivityHandler(final CaptureCallbacks activity, final Collection<BarcodeFormat> formats, final Map hints,
                                  final String characterSet, final ReadMode readMode, final CameraManager cameraManager) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;
        // The caller's hints map is changed in place, so it must be non-null and writable; null or
        // empty formats leave the choice to the reader's defaults.
        if (formats != null && !formats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        }
        if (!TextUtils.isEmpty(characterSet)) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        // Either inverted mode asks ZXing to also try each frame with dark and light swapped.
        if (readMode == ReadMode.INVERTED || readMode == ReadMode.STANDARD_AND_INVERTED) {
            hints.put(DecodeHintType.ALSO_INVERTED, Boolean.TRUE);
        }
        reader.setHints((Map<DecodeHintType, ?>) hints);
        decodeThread = new HandlerThread("ZXingDecode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper(), this::decode);
        // Starting in SUCCESS lets restartPreviewAndDecode pass its guard and request the first
        // frame.
        state = State.SUCCESS;
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(final Message message) {
        switch (message.what) {
            case RESTART_PREVIEW:
                restartPreviewAndDecode();
                break;
            // Leaving PREVIEW stops further frame requests until restartPreviewAndDecode.
            case DECODE_SUCCEEDED:
                state = State.SUCCESS;
                activity.handleDecode((Result) message.obj, (Bitmap) message.getData().getParcelable("barcode_bitmap"),
                        message.getData().getFloat("barcode_scaled_factor", 1.0F));
                break;
            case DECODE_FAILED:
                // Failures arriving after a result or quit are dropped, since only PREVIEW
                // requests the next frame.
                if (state == State.PREVIEW) {
                    cameraManager.requestPreviewFrame(decodeHandler, DECODE);
                }
                break;
            default:
                break;
        }
    }

    /** Decodes one frame on the decode thread. */
    private boolean decode(final Message message) {
        if (message.what == QUIT) {
            Looper.myLooper().quit();
            return true;
        }
        if (message.what != DECODE) {
            return false;
        }
        // arg1 and arg2 are the frame width and height from requestPreviewFrame; a null source
        // counts as a failed frame.
        final PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource((byte[]) message.obj, message.arg1, message.arg2);
        Result result = null;
        if (source != null) {
            try {
                result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException e) {
                // no code in this frame
            } finally {
                // The reader keeps state between decodeWithState calls, so it is reset after every
                // attempt.
                reader.reset();
            }
        }
        if (result == null) {
            sendEmptyMessage(DECODE_FAILED);
            return true;
        }
        // Obtained from this main-looper handler, so the result reaches handleMessage on the main
        // thread.
        final Message success = obtainMessage(DECODE_SUCCEEDED, result);
        final int[] pixels = source.renderThumbnail();
        final int width = source.getThumbnailWidth();
        final int height = source.getThumbnailHeight();
        // mutable, as the host draws the result points on it
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        success.getData().putParcelable("barcode_bitmap", bitmap);
        // Lets the host map result points onto the thumbnail; a thumbnail half the region's width
        // gives 0.5.
        success.getData().putFloat("barcode_scaled_factor", (float) width / source.getWidth());
        success.sendToTarget();
        return true;
    }

    /** After a result, shows the viewfinder again and decodes the next frames. */
    public final void restartPreviewAndDecode() {
        // Repeated restarts are harmless: only the first after a result requests a frame.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeHandler, DECODE);
            activity.drawViewfinder();
        }
    }

    /** Stops the preview and the decode thread; no result is delivered afterwards. */
    public final void quitSynchronously() {
        // DONE comes first so a failure arriving meanwhile requests no frame.
        state = State.DONE;
        cameraManager.stopPreview();
        decodeHandler.obtainMessage(QUIT).sendToTarget();
        try {
            // Waits at most half a second; a frame still decoding may finish later.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Drops results already queued from the decode thread so none reaches the activity.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }
}
