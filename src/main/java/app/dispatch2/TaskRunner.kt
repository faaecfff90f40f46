package app.dispatch2

import android.graphics.Typeface
import android.os.Trace
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.camera.core.impl.g1_2
import androidx.camera.core.impl.v0_2
import androidx.lifecycle.h0_2
import androidx.lifecycle.n_2
import androidx.work.CoroutineWorker
import app.anchor.AnchorAttacher
import app.anchor.AnchoredDrawable
import app.camera.Holder
import app.camerainternal.CameraImplementation
import app.camerainternal.CameraStateListener
import app.camerainternal.InternalState
import app.cameracore.OutputBinding
import app.cameracore.PreviewUseCase
import app.cameracore.ScanViewEvent
import app.capture.PendingCompletion
import app.captureflow.CaptureHolder
import app.common.EmojiFontData
import app.common.TaggedHolder
import app.connection.HistoryEnvironment
import app.dispatch.ResponseCallback
import app.dispatch.SwitchDispatcher
import app.emojimeta.MetadataReader
import app.futures.CancellableTask
import app.futures.Canceller
import app.hostconfig.HostConfig
import app.keystore.BatteryMonitor
import app.keystore.KeyValueStore
import app.keystore.MetadataWriter
import app.processing.ProcessedSurface
import app.processing.SurfaceOutput
import app.processing.SurfaceProcessor
import app.scan.datawedge.FileMapper
import app.scan.datawedge.ThreadChecker
import app.scan2.ScanViewFragment
import app.screens.OneShotRunner
import app.screens.ScreenCallbacks
import app.session.SessionBinding
import app.sheet.SettleTracker
import app.start.StartViewFragment
import app.typeface.TypefaceSupport
import app.widgets.HighlightView
import app.work.DeferredAction
import app.workexec.SerialRunner
import app.workfutures.CancellationMarker
import com.android.vending.licensing.c_2
import com.android.vending.licensing.d_2
import com.evrencoskun.tableview.layoutmanager.CellLayoutManager
import com.google.android.material.button.MaterialButton
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.sidesheet.SideSheetBehavior
import com.milerio.android.bluescanner.office.connections.StringResourceMap
import java.nio.MappedByteBuffer
import java.util.concurrent.atomic.AtomicMarkableReference
import java.util.concurrent.atomic.AtomicReference

// Runs one of several deferred actions on the target, chosen by taskId.
class TaskRunner(val taskId: Int, val target: Any) : Runnable {

    /**
     * Clears activeFrame and hands over at most one queued frame, all under event.lock.
     * queuedFrame is nulled before process runs, so the same frame is never handed over twice.
     */
    private fun releaseQueuedFrame() {
        val event = target as ScanViewEvent
        synchronized(event.lock) {
            event.activeFrame = null
            val frame = event.queuedFrame
            if (frame != null) {
                event.queuedFrame = null
                event.process(frame)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun persistPendingKeys() {
        val monitor = target as BatteryMonitor
        (monitor.pendingWrite as AtomicReference<Any?>).set(null)
        // The mark is read and cleared in one block synchronized on monitor, so each marked change
        // yields at most one snapshot. The write itself happens outside the lock.
        val map = synchronized(monitor) {
            if ((monitor.entries as AtomicMarkableReference<Any?>).isMarked) {
                val snapshot = ((monitor.entries as AtomicMarkableReference<Any?>).reference as KeyValueStore).snapshot()
                val entries = monitor.entries as AtomicMarkableReference<Any?>
                // This keeps the same store but drops the mark, so later runs write nothing until
                // entries is marked again.
                entries.set(entries.reference as KeyValueStore, false)
                snapshot
            } else {
                null
            }
        }
        // A null map means nothing was marked, and no write is made.
        if (map != null) {
            val binding = monitor.binding as SessionBinding
            (binding.writer as MetadataWriter).writeKeys(binding.sessionId as String, map, monitor.internalKeys)
        }
    }

    /**
     * taskId picks the branch, and target must have that branch's type or the cast throws
     * ClassCastException. Any id above 28, or any negative id, takes the last branch and treats
     * target as a Holder.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when(taskId) {
            0 -> {
                val loader = target as FontLoader
                synchronized(loader.lock) {
                    // With no callback registered, the task returns before fetching anything.
                    if (loader.callback == null) {
                        return
                    }
                }
                try {
                    val fontResult = loader.fetchFont()
                    val resultCode = fontResult.resultCode
                    if (resultCode == 2) {
                        synchronized(loader.lock) {}
                    }
                    // Any nonzero code, including 2, throws here and ends in the catch below,
                    // which reports onFailed.
                    if (resultCode != 0) {
                        throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
                    }
                    // Each Trace section is closed in its own finally, so begin and end stay
                    // paired even when building the typeface or reading metadata throws.
                    val fontData = try {
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                        val typeface: Typeface? = TypefaceSupport.impl.createFromFonts(loader.context, arrayOf(fontResult), 0)
                        val buffer: MappedByteBuffer? = FileMapper.map(loader.context, fontResult.uri)
                        // A failure to create the typeface or to map the file is reported through
                        // onFailed, like any other error.
                        if (buffer == null || typeface == null) {
                            throw RuntimeException("Unable to open file.")
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create")
                            EmojiFontData(typeface, MetadataReader.read(buffer))
                        } finally {
                            Trace.endSection()
                        }
                    } finally {
                        Trace.endSection()
                    }
                    // The callback is read again under the lock. If it was cleared meanwhile, the
                    // result is dropped, but cleanUp still runs.
                    synchronized(loader.lock) {
                        loader.callback?.onLoaded(fontData)
                    }
                    loader.cleanUp()
                } catch (e: Throwable) {
                    synchronized(loader.lock) {
                        loader.callback?.onFailed(e)
                    }
                    loader.cleanUp()
                }
            }

            1 -> {
                val listener = target as c_2
                val checker = listener.f
                checker.b.d("Check timed out.")
                val request = listener.d
                checker.b(request, "Response timed out expired")
                d_2.a(checker, request)
            }

            2 -> {
                val stateListener = target as CameraStateListener
                // The camera opens only if it is still PENDING_OPEN when this runs. Any other
                // state leaves it untouched.
                if (stateListener.camera.state == InternalState.PENDING_OPEN) {
                    stateListener.camera.openCamera(false)
                }
            }

            3 -> {
                val responseCallback = target as ResponseCallback
                // A capture session is opened only if the camera is OPENED at run time.
                if ((responseCallback.payload as CameraImplementation).state == InternalState.OPENED) {
                    (responseCallback.payload as CameraImplementation).openCaptureSession()
                }
            }

            4 -> {
                val cancellableTask = target as CancellableTask
                cancellableTask.cancel(true)
            }

            5 -> {
                val owner = target as h0_2
                val resumed = owner.H
                val registry = owner.X
                // ON_PAUSE is sent only when H is 0. ON_STOP also needs L, so it follows a pause
                // from this run or an earlier one.
                if (resumed == 0) {
                    owner.L = true
                    registry.d(n_2.ON_PAUSE)
                }
                if (owner.q == 0 && owner.L) {
                    registry.d(n_2.ON_STOP)
                    owner.M = true
                }
            }

            6 -> {
                val action = target as DeferredAction
                // The action is not run here. It is wrapped with id 4 and posted to its own
                // executor.
                val dispatcher = SwitchDispatcher(4, action)
                (action.executor as SerialRunner).post(dispatcher)
            }

            7 -> {
                val pending = target as PendingCompletion
                val completer = pending.completer as Canceller?
                if (completer != null) {
                    completer.complete(null)
                    pending.completer = null
                }
            }

            8 -> {
                val taggedHolder = target as TaggedHolder
                val attacher = taggedHolder.primary as AnchorAttacher?
                if (attacher != null) {
                    val layout = taggedHolder.tertiary as FrameLayout
                    attacher.attach(taggedHolder.secondary as AnchoredDrawable, layout, true)
                }
            }

            9 -> {
                releaseQueuedFrame()
            }

            10 -> {
                val previewUseCase = target as PreviewUseCase
                previewUseCase.refresh()
            }

            11 -> {
                val componentActivity = target as ComponentActivity
                componentActivity.invalidateOptionsMenu()
            }

            12 -> {
                val runner = target as OneShotRunner
                // The runnable runs once and is then cleared. If it throws, it stays set.
                val runnable = runner.pendingRunnable
                if (runnable != null) {
                    runnable.run()
                    runner.pendingRunnable = null
                }
            }

            13 -> {
                ScreenCallbacks.dispatch(target as ScreenCallbacks)
            }

            14 -> {
                val captureHolder = ((target as OutputBinding).config as HostConfig).holder as CaptureHolder?
                if (captureHolder != null) {
                    val state = captureHolder.state
                    // The main-thread check comes before any state is read. stopRequested is set
                    // only while the capture is unfinished.
                    ThreadChecker.checkMainThread()
                    if (!state.finished && !state.stopRequested) {
                        state.stopRequested = true
                    }
                }
            }

            15 -> {
                persistPendingKeys()
            }

            16 -> {
                val cellLayoutManager = target as CellLayoutManager
                cellLayoutManager.q1(true)
            }

            17 -> {
                val scanViewFragment = target as ScanViewFragment
                scanViewFragment.updateView()
            }

            18 -> {
                val button = target as MaterialButton
                var inset = 0
                // Inset is 11% of shape.i(), truncated toward zero. For example, 40 gives 4.4,
                // stored as 4. In all other cases it resets to 0.
                if (button.s0 && button.u0) {
                    val shape = button.M.a(false)
                    if (shape != null) {
                        inset = (shape.i() * 0.11f).toInt()
                    }
                }
                button.t0 = inset
                button.o()
                button.invalidate()
            }

            19 -> {
                val startViewFragment = target as StartViewFragment
                startViewFragment.reload()
            }

            20 -> {
                val tracker = target as SettleTracker
                // posted is cleared first, so a settle can be posted again from here on.
                tracker.posted = false
                val behavior = tracker.behavior as SideSheetBehavior<*>
                val dragHelper = behavior.b0
                // While the drag helper still reports true from h(), settling continues. Otherwise
                // targetState is applied only when Z is 2.
                if (dragHelper != null && dragHelper.h()) {
                    tracker.settleTo(tracker.targetState)
                } else if (behavior.Z == 2) {
                    behavior.x(tracker.targetState)
                }
            }

            21 -> {
                val connection = target as HistoryEnvironment
                val listener = connection.listener
                if (listener != null) {
                    listener.onConnectionInfoChanged()
                }
            }

            22 -> {
                val worker = target as CoroutineWorker
                // Q is completed with null only when X.q is a CancellationMarker.
                if (worker.X.q is CancellationMarker) {
                    worker.Q.c(null)
                }
            }

            23 -> {
                val carouselLayoutManager = target as CarouselLayoutManager
                carouselLayoutManager.X0()
            }

            24 -> {
                val view = target as HighlightView
                view.highlightedIndex = -1
                view.invalidate()
            }

            25 -> {
                val surfaceOutput = target as SurfaceOutput
                surfaceOutput.close()
            }

            26 -> {
                val surfaceProcessor = target as SurfaceProcessor
                // released is set before checkRelease, so the check sees it.
                surfaceProcessor.released = true
                surfaceProcessor.checkRelease()
            }

            27 -> {
                (target as g1_2).a()
            }

            28 -> {
                (target as v0_2).b()
            }

            else -> {
                // A null map releases nothing. Otherwise every surface in it is released.
                val map = (target as Holder).surfaces as StringResourceMap?
                if (map != null) {
                    for (surface in map.values as Collection<ProcessedSurface>) {
                        surface.release()
                    }
                }
            }
        }
    }

}
