package androidx.camera.core.impl

import android.app.job.JobParameters
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.util.Log
import android.util.Pair
import android.view.Surface
import android.view.View

import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.SafeCloseImageReaderProxy
import androidx.camera.core.SurfaceOutput
import androidx.camera.core.SurfaceRequest
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.concurrent.futures.CallbackToFutureAdapter.Completer
import androidx.camera.core.impl.utils.Threads
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.work.impl.Processor
import com.google.android.datatransport.Priority
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.TransportRuntime
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.common.util.concurrent.ListenableFuture
import com.milerio.android.bluescanner.scanview.ScanViewActivity
import com.milerio.android.mlkitcommon.activity.CameraXScannerActivity
import app.scan.datawedge.AppLog
import app.hardware.ScanResult

import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.Future
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * A Runnable whose work is selected by [opcode]; [target] and [payload]
 * are the two values the selected task acts on.
 */
class OpcodeRunnable : Runnable {
    val opcode: Int
    val target: Any?
    val payload: Any?

    constructor(op: Int, t: Any?, p: Any?) {
        opcode = op
        target = t
        payload = p
    }

    /**
     * target is WorkManager's processor; its listeners are told under the processor's lock that
     * the work finished without needing a reschedule.
     */
    private fun notifyListeners() {
        val processor = target as Processor
        val workId = payload as String

        processor.onExecuted(workId, false)
    }

    /**
     * Opcodes 11 to 13 must run on the main thread; they hand work to the callback executor
     * through opcodes 15 and 16, or post the bitmap to the callback there.
     */
    override fun run() {
        when (opcode) {
            0 -> {
                val deferrableSurface = target as DeferrableSurface
                val stackTrace = payload as String?
                try {
                    // get() blocks until termination; any exception it throws is logged with the
                    // captured stack trace and rethrown below.
                    deferrableSurface.terminationFuture.get()
                } catch (e: Exception) {
                    AppLog.error(
                        "DeferrableSurface",
                        "Unexpected surface termination for $deferrableSurface\nStack Trace:\n$stackTrace"
                    )
                    // The exception escapes run() to the thread running this task.
                    throw IllegalArgumentException(
                        String.format(
                            "DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.",
                            deferrableSurface, deferrableSurface.isClosed, deferrableSurface.useCount
                        ), e
                    )
                }
            }
            1 -> {
                // target is the dispatcher's live data; the observer adapter is taken off it.
                (target as LiveData<Any?>).removeObserver(payload as Observer<Any?>)
            }
            2 -> {
                // target pairs the adapter's active flag with the observer it wraps; a result
                // reaches the observer only while the adapter is active.
                val observer = target as Pair<AtomicBoolean, Observable.Observer<Any?>>
                if (observer.first.get()) {
                    val result = payload as LiveDataObservable.Result<Any?>
                    observer.second.onNewData(result.value)
                }
            }
            3 -> {
                val service = target as JobInfoSchedulerService
                service.jobFinished(payload as JobParameters?, false)
            }
            4 -> {
                val providerFuture = payload as ListenableFuture<ProcessCameraProvider>
                val cameraProvider = target as MutableLiveData<ProcessCameraProvider?>
                // get() blocks until the provider future completes; on failure the error is logged
                // and cameraProvider keeps its previous value.
                try {
                    cameraProvider.setValue(providerFuture.get())
                } catch (e: ExecutionException) {
                    Log.e("CameraXViewModel", "Unhandled exception", e)
                } catch (e: InterruptedException) {
                    Log.e("CameraXViewModel", "Unhandled exception", e)
                }
            }
            5 -> {
                // The flag is checked once, right before running, so a cancel that comes after
                // this check does not stop the payload.
                if (!(target as AtomicBoolean).get()) {
                    (payload as Runnable).run()
                }
            }
            6 -> {
                val preferences = target as SharedPreferences
                preferences.edit().putBoolean(payload as String?, false).apply()
            }
            7 -> {
                val source = target as ImageReaderProxy
                (payload as ImageReaderProxy.OnImageAvailableListener).onImageAvailable(source)
            }
            8 -> {
                (target as SafeCloseImageReaderProxy).safeClose()
                val other = payload as SafeCloseImageReaderProxy?
                other?.safeClose()
            }
            9 -> {
                val queue = target as ImageReaderProxy
                (payload as ImageReaderProxy.OnImageAvailableListener).onImageAvailable(queue)
            }
            10 -> {
                val provider = target as Preview.SurfaceProvider
                provider.onSurfaceRequested(payload as SurfaceRequest)
            }
            // Opcodes 11 to 13: target pairs the callback executor with the capture callback.
            // The capture request's abort and completion state is internal to CameraX.
            11 -> {
                val holder = target as Pair<Executor, ImageCapture.OnImageCapturedCallback>
                Threads.checkMainThread()
                // Delivery runs as opcode 16 on the callback executor, not on the main thread
                // checked above.
                val task = OpcodeRunnable(16, holder.second, payload as ImageProxy?)
                holder.first.execute(task)
            }
            12 -> {
                val holder = target as Pair<Executor, ImageCapture.OnImageCapturedCallback>
                Threads.checkMainThread()
                val bitmap = payload as Bitmap
                holder.first.execute { holder.second.onPostviewBitmapAvailable(bitmap) }
            }
            13 -> {
                val holder = target as Pair<Executor, ImageCapture.OnImageCapturedCallback>
                Threads.checkMainThread()
                // Opcode 15 reports the exception on the callback executor.
                val exception = payload as ImageCaptureException?
                val task = OpcodeRunnable(15, holder.second, exception)
                holder.first.execute(task)
            }
            14 -> {
                (target as MutableCollection<Any?>).remove(payload)
            }
            15 -> {
                // A null callback ends this task with IllegalStateException before anything is
                // logged or shown.
                val callback = target as ImageCapture.OnImageCapturedCallback?
                    ?: throw IllegalStateException("One and only one callback is allowed.")
                val exception = payload as ImageCaptureException
                CameraXScannerActivity.LOG.error("Image capture failed", exception)
                callback.onError(exception)
            }
            16 -> {
                // The callback turns the image into a bitmap, scans it and closes the image.
                val callback = target as ImageCapture.OnImageCapturedCallback
                val image = payload as ImageProxy
                CameraXScannerActivity.LOG.info("Image captured successfully")
                callback.onCaptureSuccess(image)
            }
            17 -> {
                (target as Completer<Any?>).set(null)
                (payload as Future<*>).cancel(true)
            }
            18 -> {
                // target holds the two tag ids: the timestamp tag and the tag to clear.
                val tagIds = target as IntArray
                val timestampTagId = tagIds[0]
                val clearedTagId = tagIds[1]
                val views = payload as Array<View>
                // A tag id of -1 skips that step. Each view gets its own System.nanoTime()
                // reading, and the second loop clears its tag on every view.
                if (timestampTagId != -1) {
                    for (view in views) {
                        view.setTag(timestampTagId, System.nanoTime())
                    }
                }
                if (clearedTagId != -1) {
                    for (view in views) {
                        view.setTag(clearedTagId, null)
                    }
                }
            }
            19 -> {
                (target as ScanViewActivity).showResult(payload as ScanResult?)
            }
            20 -> {
                // target starts the next queued task once this one is done, even if it failed.
                val runnable = payload as Runnable
                val scheduleNext = target as Runnable
                try {
                    runnable.run()
                } finally {
                    scheduleNext.run()
                }
            }
            21 -> {
                val latch = payload as CountDownLatch
                try {
                    val context = (target as TransportContext).withPriority(Priority.HIGHEST)
                    TransportRuntime.getInstance().uploader.upload(context, 1) { latch.countDown() }
                } catch (e: Exception) {
                    // Upload failures are ignored; the latch is released either way.
                    latch.countDown()
                }
            }
            22 -> notifyListeners()
            23 -> {
                // target is the future whose value was set to payload: a cancelled owner cancels
                // the future it was set to; otherwise it is left alone.
                val owner = target as Future<*>
                val future = payload as Future<*>
                if (owner.isCancelled) {
                    future.cancel(true)
                }
            }
            24 -> {
                (target as androidx.core.util.Consumer<TimeoutException?>).accept(payload as TimeoutException?)
            }
            25 -> {
                // target is the processor's set of observers.
                (target as MutableCollection<Any?>).add(payload)
            }
            26 -> {
                // target maps each output to its surface; the processor's renderer is internal to
                // CameraX, so the surface is only requested and stored. The output is closed when
                // its consumer asks for that.
                val surfaces = target as MutableMap<SurfaceOutput, Surface>
                val output = payload as SurfaceOutput
                val surface = output.getSurface(androidx.camera.core.impl.utils.executor.CameraXExecutors.directExecutor()) { event ->
                    event.surfaceOutput.close()
                }
                surfaces.put(output, surface)
            }
            27 -> {
                // target is the texture name the frames go to.
                val textureId = target as Int
                val surfaceTexture = SurfaceTexture(textureId)
                val request = payload as SurfaceRequest
                val resolution = request.resolution
                // The buffer size must be set before the Surface wraps the texture, so the
                // producer's frames match the requested resolution.
                surfaceTexture.setDefaultBufferSize(resolution.width, resolution.height)
                val surface = Surface(surfaceTexture)
                val executor = androidx.camera.core.impl.utils.executor.CameraXExecutors.mainThreadExecutor()
                request.provideSurface(surface, executor) {
                    // Once the consumer is done with it, the surface and its texture are released.
                    surfaceTexture.setOnFrameAvailableListener(null)
                    surfaceTexture.release()
                    surface.release()
                }
            }
            28 -> {
                val output = target as SurfaceOutput
                ((payload as AtomicReference<*>).get() as androidx.core.util.Consumer<SurfaceOutput>).accept(output)
            }
            else -> {
                // Any opcode above 28 hands the token to the view's dismiss, with reason 3.
                val dismiss = target as (Any?, Int) -> Unit
                dismiss(payload, 3)
            }
        }
    }
}
