package app.vision

import androidx.camera.core.ImageProxy
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/**
 * Closes a camera frame once the detection started on it completes, whether it succeeded or failed.
 */
class FrameCloser<T>(private val frame: ImageProxy, private val kind: Int) : OnCompleteListener<T> {

    override fun onComplete(task: Task<T>) {
        frame.close()
    }
}
