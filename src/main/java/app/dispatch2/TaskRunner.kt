package app.dispatch2

import android.view.View
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.camera.core.SurfaceOutput
import androidx.concurrent.futures.CallbackToFutureAdapter
import app.common.TaggedHolder
import app.connection.HistoryEnvironment
import app.scan2.ScanViewFragment
import app.start.StartViewFragment
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.badge.BadgeUtils
import com.google.android.material.button.MaterialButton
import java.util.concurrent.Future

// Runs one of several deferred actions on the target, chosen by taskId.
class TaskRunner(val taskId: Int, val target: Any) : Runnable {

    /**
     * taskId picks the branch, and target must have that branch's type or the cast throws
     * ClassCastException. Any id above 28, or any negative id, takes the last branch and treats
     * target as a map of surfaces.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when(taskId) {
            // Reduced: the font loader (0), licence-check timeout (1), camera implementation (2, 3),
            // process lifecycle (5) and serial work executor (6) are library internals that the
            // served libraries do not make public; these kinds do nothing.
            0, 1, 2, 3, 5, 6 -> {
            }

            4 -> {
                val cancellableTask = target as Future<*>
                cancellableTask.cancel(true)
            }

            7 -> {
                val completer = target as CallbackToFutureAdapter.Completer<Any?>
                completer.set(null)
            }

            8 -> {
                val taggedHolder = target as TaggedHolder
                // primary is the anchor view, secondary the badge and tertiary its frame layout.
                val anchor = taggedHolder.primary as View?
                if (anchor != null) {
                    val layout = taggedHolder.tertiary as FrameLayout?
                    BadgeUtils.attachBadgeDrawable(taggedHolder.secondary as BadgeDrawable, anchor, layout)
                }
            }

            // Reduced: the frame queue (9) and preview refresh (10) of the camera are not public.
            9, 10 -> {
            }

            11 -> {
                val componentActivity = target as ComponentActivity
                componentActivity.invalidateOptionsMenu()
            }

            // Reduced: one-shot runner (12), screen callbacks (13), capture stop (14), crash-report
            // keys (15) and table cell layout (16) are library internals not in the served
            // libraries.
            12, 13, 14, 15, 16 -> {
            }

            17 -> {
                val scanViewFragment = target as ScanViewFragment
                scanViewFragment.refreshView()
            }

            18 -> {
                val button = target as MaterialButton
                // Reduced: the icon inset is private to the served MaterialButton; it is redrawn.
                button.invalidate()
            }

            19 -> {
                val startViewFragment = target as StartViewFragment
                startViewFragment.updateBuyButtonVisibility()
            }

            // Reduced: the side sheet (20) is not in the served Material library.
            20 -> {
            }

            21 -> {
                val connection = target as HistoryEnvironment
                val listener = connection.listener
                if (listener != null) {
                    listener.onConnectionInfoChanged()
                }
            }

            // Reduced: the coroutine worker's future and job (22), the carousel (23) and the
            // highlight view (24) are not public in the served libraries.
            22, 23, 24 -> {
            }

            25 -> {
                val surfaceOutput = target as SurfaceOutput
                surfaceOutput.close()
            }

            // Reduced: the surface processor's release (26) and the camera internals of 27 and 28
            // are not public in the served libraries.
            26, 27, 28 -> {
            }

            else -> {
                // Reduced: the processed surfaces of this map are camera internals; each value is
                // closed as a SurfaceOutput.
                val map = target as Map<*, *>?
                if (map != null) {
                    for (surface in map.values) {
                        (surface as SurfaceOutput).close()
                    }
                }
            }
        }
    }

}
