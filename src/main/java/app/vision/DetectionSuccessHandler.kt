package app.vision

import android.util.Log
import com.google.android.gms.tasks.OnSuccessListener
import com.google.mlkit.vision.demo.GraphicOverlay
import processor.VisionProcessorBase

/**
 * Hands a detection result to the processor and redraws the overlay, unless the processor was stopped.
 * The latency from the frame's start to the detection start is logged.
 */
class DetectionSuccessHandler(
    private val processor: VisionProcessorBase,
    private val startTime: Long,
    private val detectionStart: Long,
    private val overlay: GraphicOverlay,
    private val redraw: Boolean,
) : OnSuccessListener<Any?> {

    override fun onSuccess(result: Any?) {
        if (processor.shutdown) {
            return
        }
        Log.d("DetectionSuccessHandler", "Frame waited " + (detectionStart - startTime) + " ms")
        processor.onSuccess(result, overlay)
        if (redraw) {
            overlay.postInvalidate()
        }
    }
}
