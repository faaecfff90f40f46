package androidx.camera.core.impl

import android.app.job.JobParameters
import android.device.PathUtils
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.util.Log
import android.view.Surface
import android.view.View

import androidx.lifecycle.c0_2
import backend.Priority
import camera.ImageCaptureException
import camera.ImageProxy
import camera.ImageQueue
import camera.ReferenceCounted
import camera.SurfaceOutputEvent
import camera.SurfaceProvider
import camera.SurfaceRequest
import capture.BitmapDeliveryTask
import capture.CaptureCallbackHolder
import capture.CaptureHolder
import capture.CaptureRegistry
import capture.CaptureState
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.milerio.android.bluescanner.office.R
import com.milerio.android.bluescanner.scanview.ScanViewActivity
import com.milerio.android.mlkitcommon.activity.CameraXScannerActivity
import com.milerio.android.mlkitcommon.activity.StillCameraXScannerActivity
import concurrent.CancellableTask
import concurrent.Completer
import control.ShowController
import app.scan.datawedge.AppLog
import core.ThreadChecker
import crash.ErrorReporter
import app.scan.ui.DispatchingCallback
import function.Consumer2
import future.FutureResult
import listener.SurfaceListener
import app.common.TaskDispatcher
import model.WorkId
import prefs.PreferenceWriter
import processing.SurfaceCallback
import processing.SurfaceObserver
import processing.SurfaceOutput
import processing.SurfaceProcessor
import provider.CameraProvider
import reader.ImageSource
import result.CancelledResult
import result.ResultFuture
import app.hardware.ScanResult
import serial.ScopedRunner
import surface.SurfaceUtil
import timeout.TimeoutHandler
import transport.TransportRuntime
import upload.TaskSubmitter
import app.util.PreconditionChecks
import view.ViewTagHolder
import viewmodel.CameraViewModel
import viewmodel.CancelFlag
import work.ListenerRegistry
import work.RequestHolder
import work.Token

import java.nio.Buffer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicReference

/**
 * A Runnable whose work is selected by [opcode]; [target] and [payload]
 * are the two values the selected task acts on.
 */
class t0_2 : Runnable {
    val opcode: Int
    val target: Any?
    val payload: Any?

    constructor(op: Int, t: Any?, p: Any?) {
        opcode = op
        target = t
        payload = p
    }

    private fun notifyListeners() {
        val listenerRegistry = target as ListenerRegistry
        val workId = payload as WorkId?

        // Listeners are notified while the registry's lock is held.
        synchronized(listenerRegistry.lock) {
            for (listener in listenerRegistry.listeners) {
                listener.onChanged(workId, false)
            }
        }
    }

    /**
     * Opcodes 11 to 13 must run on the main thread; they hand work to the callback executor
     * through opcodes 15 and 16 or BitmapDeliveryTask.
     */
    override fun run() {
        when (opcode) {
            0 -> {
                val deferrableSurface = target as DeferrableSurface
                val stackTrace = payload as String?
                try {
                    // get() blocks until completion; any exception it throws is logged with the
                    // captured stack trace and rethrown below.
                    deferrableSurface.e.get()
                    deferrableSurface.e(
                        "Surface terminated",
                        DeferrableSurface.n.decrementAndGet(),
                        DeferrableSurface.m.get()
                    )
                } catch (e: Exception) {
                    AppLog.error(
                        "DeferrableSurface",
                        "Unexpected surface termination for $deferrableSurface\nStack Trace:\n$stackTrace"
                    )
                    // The two fields shown in the message are read while holding
                    // deferrableSurface.a, and the exception escapes run() to the thread running
                    // this task.
                    synchronized(deferrableSurface.a) {
                        throw IllegalArgumentException(
                            String.format(
                                "DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.",
                                deferrableSurface, deferrableSurface.c, deferrableSurface.b
                            ), e
                        )
                    }
                }
            }
            1 -> {
                val dispatcher = target as TaskDispatcher
                (dispatcher.first as c0_2).j(payload as i1_2?)
            }
            2 -> {
                val observer = target as i1_2
                if (observer.q.get()) {
                    val result = payload as j1_2
                    observer.H.d(result.a)
                }
            }
            3 -> {
                val service = target as JobInfoSchedulerService
                service.jobFinished(payload as JobParameters?, false)
            }
            4 -> {
                val providerFuture = payload as FutureResult
                val viewModel = target as CameraViewModel
                // get() blocks until the provider future completes; on failure the error is logged
                // and cameraProvider keeps its previous value.
                try {
                    viewModel.cameraProvider.setValue(providerFuture.get() as CameraProvider?)
                } catch (e: ExecutionException) {
                    Log.e("CameraXViewModel", "Unhandled exception", e)
                } catch (e: InterruptedException) {
                    Log.e("CameraXViewModel", "Unhandled exception", e)
                }
            }
            5 -> {
                // The flag is checked once, right before running, so a cancel that comes after
                // this check does not stop the payload.
                if (!(target as CancelFlag).cancelled.get()) {
                    (payload as Runnable).run()
                }
            }
            6 -> {
                val writer = target as PreferenceWriter
                writer.putBoolean(payload as String?, false)
            }
            7 -> {
                val source = target as ImageSource
                (payload as e1_2).a(source)
            }
            8 -> {
                (target as ReferenceCounted).release()
                val other = payload as ReferenceCounted?
                other?.release()
            }
            9 -> {
                val queue = target as ImageQueue
                (payload as e1_2).a(queue)
            }
            10 -> {
                val provider = target as SurfaceProvider
                provider.onSurfaceRequested(payload as SurfaceRequest?)
            }
            11 -> {
                val state = (target as CaptureHolder).state
                ThreadChecker.checkMainThread()
                val aborted = state.aborted
                val image: AutoCloseable? = payload as ImageProxy?
                if (aborted) {
                    image!!.close()
                } else {
                    // The completer future must already be done before the final result, and the
                    // state is marked finished before the callback is dispatched.
                    PreconditionChecks.checkState(
                        "onImageCaptured() must be called before onFinalResult()",
                        state.completer.future.isDone
                    )
                    state.markFinished()
                    val callbackHolder = state.callbackHolder
                    // Delivery runs as opcode 16 on the callback holder's executor, not on the
                    // main thread checked above.
                    val task = t0_2(16, callbackHolder, image)
                    callbackHolder.executor.execute(task)
                }
            }
            12 -> {
                val state = (target as CaptureHolder).state
                ThreadChecker.checkMainThread()
                if (!state.aborted) {
                    val callbackHolder = state.callbackHolder
                    val bitmap = payload as Bitmap?
                    val task = BitmapDeliveryTask(callbackHolder, bitmap)
                    callbackHolder.executor.execute(task)
                }
            }
            13 -> {
                val state = (target as CaptureHolder).state
                ThreadChecker.checkMainThread()
                // A failure that arrives after an abort is dropped; otherwise the state is
                // finished and opcode 15 reports the exception on the callback executor.
                if (!state.aborted) {
                    PreconditionChecks.checkState(
                        "onImageCaptured() must be called before onFinalResult()",
                        state.completer.future.isDone
                    )
                    state.markFinished()
                    val exception = payload as ImageCaptureException?
                    ThreadChecker.checkMainThread()
                    val callbackHolder = state.callbackHolder
                    val task = t0_2(15, callbackHolder, exception)
                    callbackHolder.executor.execute(task)
                }
            }
            14 -> {
                (target as CaptureRegistry).pending.remove(payload as CaptureState?)
            }
            15 -> {
                val callback = (target as CaptureCallbackHolder).callback
                // A null callback ends this task with IllegalStateException before anything is
                // logged or shown.
                if (callback == null) {
                    throw IllegalStateException("One and only one callback is allowed.")
                }
                val exception = payload as ImageCaptureException?
                CameraXScannerActivity.LOG.error("Image capture failed", exception)
                val activity = callback.activity as StillCameraXScannerActivity
                activity.progressView.setVisibility(View.INVISIBLE)
                activity.hintBar.show(R.string.mlkit_common_hint_cannot_capture_image)
            }
            16 -> {
                val callback = (target as CaptureCallbackHolder).callback
                val image = payload as ImageProxy
                val log = CameraXScannerActivity.LOG
                log.info("Image captured successfully")
                val activity = callback.activity as StillCameraXScannerActivity
                if (image.getImage() != null) {
                    val width = image.getImage().width
                    val height = image.getImage().height
                    val rotation = image.getImageInfo().getRotationDegrees()
                    log.info(
                        PathUtils.appendAndBuild(
                            StringBuilder("Proxy image: ").append(width).append("x")
                                .append(height).append(" ("), rotation, "\u00b0)"
                        )
                    )
                } else {
                    log.warn("Proxy image is null")
                }
                // Size and rotation are read here because the proxy is closed before the bitmap is
                // rotated, and nothing after that close uses it.
                var max = Math.max(image.getWidth(), image.getHeight())
                val rotationDegrees = image.getImageInfo().getRotationDegrees()
                var bitmap: Bitmap? = null
                try {
                    // Halve the sample size until the longer side fits the limit of the configured resolution.
                    val level = activity.getScanSettings().getResolution().level
                    // Worked example: level 0 gives 8192 / 16 = 512, level 3 gives 4096, and any
                    // other level gives 8192.
                    val maxSize = 8192 / when (level) {
                        0 -> 16
                        1 -> 8
                        2 -> 4
                        3 -> 2
                        else -> 1
                    }
                    var sampleSize = 1
                    // With the longer side at 3000 and a limit of 512, this halves to 1500, 750
                    // and 375, which gives sampleSize 8.
                    while (max > maxSize) {
                        sampleSize *= 2
                        max /= 2
                    }
                    if (image.getImage() != null) {
                        val buffer = image.getPlanes()[0].getBuffer()
                        val remaining = buffer.remaining()
                        val bytes = ByteArray(remaining)
                        buffer.get(bytes)
                        val options: BitmapFactory.Options?
                        if (sampleSize > 1) {
                            options = BitmapFactory.Options()
                            options.inSampleSize = sampleSize
                            options.inScaled = false
                        } else {
                            options = null
                        }
                        bitmap = BitmapFactory.decodeByteArray(bytes, 0, remaining, options)
                        (buffer as Buffer).clear()
                    } else {
                        bitmap = null
                    }
                } catch (e: OutOfMemoryError) {
                    log.warn("Out of memory - image could not be decoded")
                    ErrorReporter.getInstance().record(e)
                    System.gc()
                    activity.hintBar.show(R.string.mlkit_common_hint_bitmap_too_large)
                    bitmap = null
                }
                image.close()
                var found = false
                if (bitmap != null) {
                    log.info(PathUtils.formatSize(bitmap.width, bitmap.height, "Image bitmap: ", "x"))
                    val degrees = rotationDegrees.toFloat()
                    var rotated: Bitmap? = null
                    try {
                        rotated = if (degrees == 0.0f) {
                            bitmap
                        } else {
                            val matrix = Matrix()
                            if (degrees != 0.0f) {
                                matrix.postRotate(degrees)
                            }
                            Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                        }
                        log.info("--> Resized/rotated image bitmap: " + rotated.width + "x" + rotated.height)
                        // createBitmap can return its source, so the source is recycled only when
                        // a new bitmap came back.
                        if (rotated !== bitmap) {
                            bitmap.recycle()
                        }
                    } catch (e: OutOfMemoryError) {
                        log.warn("Out of memory - image could not be resized/rotated")
                        ErrorReporter.getInstance().record(e)
                        bitmap.recycle()
                        System.gc()
                        activity.hintBar.show(R.string.mlkit_common_hint_bitmap_too_large)
                    }
                    if (rotated != null) {
                        val defaultSource = activity.getScanSettings().getSourceType() == 0
                        val imageHolder = activity.imageHolder
                        imageHolder.bitmap = rotated
                        imageHolder.defaultSource = defaultSource
                        found = activity.processBitmap(rotated, defaultSource)
                    }
                }
                if (found) {
                    activity.onScanSucceeded()
                } else {
                    activity.progressView.setVisibility(View.INVISIBLE)
                    activity.onScanFailed()
                }
            }
            17 -> {
                (target as Completer).set(null)
                (payload as CancellableTask).cancel(true)
            }
            18 -> {
                val tagHolder = target as ViewTagHolder
                val timestampTagId = tagHolder.timestampTagId
                val views = payload as Array<View>
                // A tag id of -1 skips that step. Each view gets its own System.nanoTime()
                // reading, and the second loop clears its tag on every view.
                if (timestampTagId != -1) {
                    for (view in views) {
                        view.setTag(tagHolder.timestampTagId, System.nanoTime())
                    }
                }
                if (tagHolder.clearedTagId != -1) {
                    for (view in views) {
                        view.setTag(tagHolder.clearedTagId, null)
                    }
                }
            }
            19 -> {
                (target as ScanViewActivity).showResult(payload as ScanResult?)
            }
            20 -> {
                val runnable = payload as Runnable
                val runner = target as ScopedRunner
                try {
                    runnable.run()
                } finally {
                    runner.scheduleNext()
                }
            }
            21 -> {
                val submitter = target as TaskSubmitter
                try {
                    val provider = submitter.transportProvider
                    val priority = Priority.HIGHEST
                    val context = provider.context.withPriority(priority)
                    TransportRuntime.getInstance().uploader.upload(context, 1)
                } catch (e: Exception) {
                    // Upload failures are ignored; the latch is released either way.
                }
                (payload as CountDownLatch).countDown()
            }
            22 -> notifyListeners()
            23 -> {
                val requestHolder = target as RequestHolder
                val future = payload as ResultFuture
                // The future is cancelled only when the pending request's kind is CancelledResult;
                // otherwise it is left alone.
                if (requestHolder.pendingRequest.kind is CancelledResult) {
                    future.cancel(true)
                }
            }
            24 -> {
                (target as TimeoutHandler).onTimeout(payload as TimeoutException?)
            }
            25 -> {
                val processor = target as SurfaceProcessor
                processor.observers.add(payload as SurfaceObserver?)
            }
            26 -> {
                val processor = target as SurfaceProcessor
                val executor = processor.handle
                val output = payload as SurfaceOutput
                // The surface is set on the config and then stored under its output, so the
                // listener created here can find it by that output.
                val surface = output.createSurface(executor, SurfaceListener(1, processor, output))
                processor.config.setSurface(surface)
                processor.surfaces.put(output, surface)
            }
            27 -> {
                val processor = target as SurfaceProcessor
                processor.count++
                val config = processor.config
                SurfaceUtil.configure(config.format, true)
                SurfaceUtil.validate(config.handle)
                val textureId = config.textureId
                val surfaceTexture = SurfaceTexture(textureId)
                val request = payload as SurfaceRequest
                val resolution = request.resolution
                // The buffer size must be set before the Surface wraps the texture, so the
                // producer's frames match the requested resolution.
                surfaceTexture.setDefaultBufferSize(resolution.width, resolution.height)
                val surface = Surface(surfaceTexture)
                val cleanup = DispatchingCallback(13, processor, request)
                val executor = processor.handle
                // The completion listener is added before provideSurface, so it is in place before
                // the consumer can finish the request.
                request.addCompletionListener(executor, cleanup)
                request.provideSurface(surface, executor, SurfaceCallback(processor, request, surfaceTexture, surface))
                // Frame callbacks arrive on processor.handler; this listener is attached last,
                // after the surface has been provided.
                surfaceTexture.setOnFrameAvailableListener(processor, processor.handler)
            }
            28 -> {
                val output = target as SurfaceOutput
                ((payload as AtomicReference<*>).get() as Consumer2).accept(SurfaceOutputEvent(output))
            }
            else -> {
                // Any opcode above 28 dismisses the view with the token.
                val controller = target as ShowController
                val token = payload as Token
                controller.view.dismiss(token, 3)
            }
        }
    }
}
