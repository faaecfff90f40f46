package app.scan.ui

import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import android.os.SystemClock
import android.os.Trace
import android.text.TextUtils
import android.view.Surface
import android.view.View
import android.widget.Toast

import androidx.camera.core.impl.c_2
import androidx.camera.core.impl.e1_2
import androidx.camera.core.impl.f1_2
import androidx.camera.core.impl.g1_2
import androidx.camera.core.impl.n0_2
import androidx.camera.core.impl.q1_2
import androidx.camera.core.impl.u0
import androidx.camera.core.impl.v0_2
import androidx.camera.core.impl.w1_2
import androidx.window.layout.a0_2

import com.google.firebase.FirebaseCommonRegistrar
import com.google.mlkit.vision.demo.GraphicOverlay
import com.milerio.android.bluescanner.office.R
import com.milerio.android.mlkitcommon.activity.CameraXScannerActivity
import com.milerio.android.mlkitscanner.barcodescanner.BarcodeScannerOverlay

import app.adapter.FutureAdapter
import app.binding.Listener
import app.camera.CameraCore
import app.camera.InitRunnable
import app.camera.ReferenceCounted
import app.camera.SurfaceRequest
import app.camera.TransformationInfo
import app.camera.TransformationListener
import app.camera2.CaptureSession
import app.camera2.ScreenFlashTask
import app.camera2.SyncSessionBase
import app.capture.CapturePipelineHost
import app.common.TaskHolder
import app.completer.CancellableTask
import app.completer.Canceller
import app.completer.OperationStarter
import app.components.ComponentCreator
import app.components.ComponentSpec
import app.concurrent.PendingFuture
import app.core.SwitchRunnable
import app.core.ValueHolder
import app.crash.ErrorReporter
import app.effects.SwitchDispatcherTarget
import app.events.Event
import app.events.EventSink
import app.executors.SequentialExecutor
import app.futures.AsyncFunction
import app.futures.DispatchRunnable
import app.futures.ForwardingFuture
import app.futures.FutureUtils
import app.futures.ImmediateFuture
import app.gl.GlChecks
import app.gl.InputFormat
import app.host.HostConfig
import app.input.ScanInput
import app.license.AndroidLicense
import app.license.MoasLicense
import app.license.api.License
import app.license.api.LicenseCallback
import app.lifecycle.CameraResult
import app.lifecycle.IabClient
import app.lifecycle.LiveDataObserver
import app.metadata.VersionExtractor
import app.metrics.DropReason
import app.preview.PreviewController
import app.preview.TextureViewPreview
import app.priority.EventPriority
import app.result.ResultLauncher
import app.result.SenderRequest
import app.scan.datawedge.AppLog
import app.scan.datawedge.Checks
import app.scan.datawedge.ExecutorProvider
import app.scan4.Dispatcher
import app.snapshot.SnapshotResolver
import app.store.DatabaseFunction
import app.store.EventStore
import app.store.MetadataEntry
import app.store.StoredEvent
import app.sync.CriticalSection
import app.tasks.CompletionListener
import app.tasks.FailureListener
import app.tasks.PendingTask
import app.tasks.SuccessListener
import app.transport.TransportTarget
import app.vision.DetectionSuccessHandler
import app.vision.FrameCloser
import app.vision.VisionProcessorBase
import app.zoom.ZoomState

import barcode.overlay.BarcodeScannerProcessor
import cloudsync.DriveService
import libraries.LibraryVersion

import java.util.Objects
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

/**
 * Shared callback whose behaviour is selected by [_kind]; [_arg0] and [_arg1] hold the captured values.
 */
class DispatchingCallback(
    val _kind: Int,
    val _arg0: Any?,
    val _arg1: Any?,
) : CriticalSection, DatabaseFunction, ComponentCreator, FailureListener, OperationStarter, e1_2, SuccessListener,
    TransformationListener, LicenseCallback, AsyncFunction, EventSink, CompletionListener {

    /**
     * Kind 7 forwards a ReferenceCounted; every other kind forwards a TaskHolder.
     */
    override fun a(reader: f1_2) {
        when (_kind) {
            7 -> {
                val counted = _arg0 as ReferenceCounted
                (_arg1 as e1_2).a(counted)
            }

            else -> {
                val holder = _arg0 as TaskHolder
                (_arg1 as e1_2).a(holder)
            }
        }
    }

    // Loads a batch of events, filling up with other priorities, and attaches their stored metadata.
    override fun run(o: Any?): Any? {
        val database = o as SQLiteDatabase
        val store = _arg0 as EventStore
        val config = store.config
        val batchSize = config.loadBatchSize
        val target = _arg1 as TransportTarget
        val list = store.loadEvents(database, target, batchSize)
        // Remaining room is filled from the other priorities in enum declaration order. With a
        // batch size of 200 and 150 events at the target priority, the next priority gets 50.
        for (priority in EventPriority.values()) {
            if (priority != target.priority) {
                val size = list.size
                val remaining = config.loadBatchSize - size
                // Once the batch is full, no later priority is queried.
                if (remaining <= 0) {
                    break
                }
                list.addAll(store.loadEvents(database, target.withPriority(priority), remaining))
            }
        }
        val metadata = HashMap<Long, MutableSet<MetadataEntry>>()
        // Builds a clause such as "event_id IN (3,7,9)" from the loaded ids, so one query fetches
        // the metadata of the whole batch.
        val builder = StringBuilder("event_id IN (")
        for (i in 0 until list.size) {
            builder.append((list[i] as StoredEvent).id)
            // The separator goes only between ids, never after the last one.
            if (i < list.size - 1) {
                builder.append(',')
            }
        }
        val selection = builder.append(')')
        val cursor = database.query(
            "event_metadata", arrayOf("event_id", "name", "value"), selection.toString(),
            null, null, null, null
        )
        try {
            while (cursor.moveToNext()) {
                val eventId = cursor.getLong(0)
                // Rows are grouped per event id, so several metadata rows attach to one event.
                var entries = metadata[eventId]
                if (entries == null) {
                    entries = HashSet()
                    metadata[eventId] = entries
                }
                entries.add(MetadataEntry(cursor.getString(1), cursor.getString(2)))
            }
        } finally {
            cursor.close()
        }
        // Replacing through the list iterator keeps the batch order and avoids modifying the list
        // while iterating it.
        val iterator = list.listIterator()
        while (iterator.hasNext()) {
            val stored = iterator.next() as StoredEvent
            // Events without metadata rows stay in the list unchanged.
            if (!metadata.containsKey(stored.id)) {
                continue
            }
            val eventBuilder = stored.event.toBuilder()
            val eventId = stored.id
            for (entry in metadata[eventId]!!) {
                eventBuilder.addMetadata(entry.name, entry.value)
            }
            val event = eventBuilder.build()
            iterator.set(StoredEvent(eventId, stored.target, event))
        }
        return list
    }

    /**
     * Every event goes to both sinks, _arg0 first.
     */
    override fun forwardEvent(event: Event) {
        (_arg0 as EventSink).forwardEvent(event)
        (_arg1 as EventSink).forwardEvent(event)
    }

    /**
     * Kind 14 copies the expiry date into the MoasLicense before forwarding it. Other kinds
     * forward the AndroidLicense as is.
     */
    override fun onResult(license: License, message: String?, error: Throwable?) {
        when (_kind) {
            14 -> {
                val moasLicense = _arg0 as MoasLicense
                moasLicense.validUntil = license.expiryDate()
                (_arg1 as LicenseCallback).onResult(moasLicense, message, error)
            }

            else -> {
                val androidLicense = _arg0 as AndroidLicense
                (_arg1 as LicenseCallback).onResult(androidLicense, message, error)
            }
        }
    }

    override fun applyConfig(info: TransformationInfo) {
        val target = _arg0 as SwitchDispatcherTarget
        var format = InputFormat.DEFAULT
        // YUV input is chosen only when the camera supports it and the info carries a camera
        // transform. Otherwise the default format applies.
        if ((_arg1 as SurfaceRequest).camera.supportsYuv() && info.hasCameraTransform) {
            format = InputFormat.YUV
        }
        val renderer = target.renderer
        GlChecks.checkInitialized(renderer.initialized, true)
        GlChecks.checkGlThread(renderer.glThread)
        // The program is rebuilt only when the format actually changes, not on every
        // transformation update.
        if (renderer.inputFormat != format) {
            renderer.inputFormat = format
            renderer.rebuildProgram(renderer.shaderConfig)
        }
    }

    override fun execute(): Any? {
        when (_kind) {
            0 -> {
                val store = (_arg0 as EventUploader).eventStore as EventStore
                val iterable = _arg1 as Iterable<*>
                // With no ids, no DELETE runs, so no statement with an empty id list is ever
                // compiled.
                if (iterable.iterator().hasNext()) {
                    val deleteEvents = "DELETE FROM events WHERE _id in " + EventStore.formatIds(iterable)
                    store.openDatabase().compileStatement(deleteEvents).execute()
                }
                return null
            }

            else -> {
                val uploader = _arg0 as EventUploader
                // Each entry's count is recorded as dropped under its own key, all with the same
                // reason.
                for (entry in (_arg1 as HashMap<*, *>).entries) {
                    val count = (entry.value as Int).toLong()
                    val reason = DropReason.INVALID_PAYLOD
                    val key = entry.key as String
                    (uploader.metricsStore as EventStore).recordDropped(count, reason, key)
                }
                return null
            }
        }
    }

    // Starts detection on the frame that waited while the previous one was processed.
    override fun onComplete(task: PendingTask) {
        val processor = _arg0 as BarcodeScannerProcessor
        val overlay = _arg1 as BarcodeScannerOverlay
        // A frame that arrived while another was being processed waits here and is started once
        // that processing completes.
        val frame = overlay.pendingFrame
        if (frame != null) {
            // The pending slot is cleared before processing starts, so the same frame is never
            // started twice.
            overlay.frameInFlight = true
            overlay.pendingFrame = null
            val startTime = overlay.frameStartTime
            Checks.requireNotNull(frame)
            val detection = processor.process(
                ScanInput.fromMediaImage(frame.image.mediaImage(), frame.info.rotationDegrees())
            )
            val elapsedRealtime = SystemClock.elapsedRealtime()
            val successHandler = DetectionSuccessHandler(processor, startTime, elapsedRealtime, overlay, true)
            val executor = processor.executor
            detection.addOnSuccessListener(executor, successHandler)
            // Kind 5 routes a failure to onFailure with this processor and overlay.
            detection.addOnFailureListener(executor, DispatchingCallback(5, processor, overlay))
            // The frame is closed once detection completes, whether it succeeded or failed.
            detection.addOnCompleteListener(FrameCloser(frame, 2))
        }
    }

    /**
     * Each branch hands the completer on and returns a label describing the operation.
     */
    override fun startOperation(i: Canceller): Any {
        when (_kind) {
            6 -> {
                val core = _arg0 as CameraCore
                val mElapsedRealtime = SystemClock.elapsedRealtime()
                val application = _arg1 as Application
                val executor: Executor = core.executor
                executor.execute(
                    InitRunnable(
                        core, application, executor, 1,
                        i, mElapsedRealtime,
                    )
                )
                return "CameraX initInternal"
            }

            8 -> {
                // The completer is stored so the surface recreation can be completed from
                // elsewhere.
                val request = _arg0 as SurfaceRequest
                (_arg1 as AtomicReference<Any?>).set(i)
                return "SurfaceRequest-surface-recreation(" + request.hashCode() + ")"
            }

            17 -> {
                val f = _arg0 as CameraResult
                val u = _arg1 as CameraCore
                // The whole chain is built and its listener attached while f.lock is held.
                synchronized(f.lock) {
                    val futureChain = ForwardingFuture.from(ImmediateFuture.NULL_FUTURE)
                    val receiver = Listener(
                        6, u
                    )
                    val dispatchFunction = LiveDataObserver(
                        0,
                        receiver,
                    )
                    val dispatchExecutor = ExecutorProvider.directExecutor()
                    val res = FutureUtils.transformAsync(
                        futureChain,
                        dispatchFunction,
                        dispatchExecutor,
                    )
                    val deliveryFunction = IabClient(
                        0,
                        i,
                        u,
                    )
                    res.addListener(
                        DispatchRunnable(
                            0,
                            res,
                            deliveryFunction,
                        ),
                        ExecutorProvider.directExecutor()
                    )
                }
                return "ProcessCameraProvider-initializeCameraX"
            }

            18 -> {
                val t = _arg0 as TextureViewPreview
                AppLog.debug("TextureViewImpl", "Surface set on Preview.")
                val request = t.surfaceRequest
                val executor = ExecutorProvider.directExecutor()
                val consumer = a0_2(3, i)
                val surface = _arg1 as Surface
                request.provideSurface(surface, executor, consumer)
                return "provideSurface[request=" + t.surfaceRequest + " surface=" + surface + "]"
            }

            20 -> {
                val flashTask = _arg0 as ScreenFlashTask
                // The flash start is posted to the main thread.
                val executor = ExecutorProvider.mainThreadExecutor()
                val reference = _arg1 as AtomicReference<*>
                executor.execute(
                    SwitchRunnable(
                        flashTask,
                        reference,
                        i,
                        12,
                    )
                )
                return "OnScreenFlashStart"
            }

            else -> {
                val d = _arg0 as PreviewController
                val b = _arg1 as ZoomState
                // Zoom changes go through the sequential executor, so they apply in the order
                // requested.
                val task = SwitchRunnable(
                    d,
                    i,
                    b,
                    13,
                )
                (d.executor as SequentialExecutor).execute(task)
                return "setZoomRatio"
            }
        }
    }

    override fun collectInfo(config: HostConfig): Any? {
        when (_kind) {
            4 -> {
                val context = config.get(Context::class.java) as Context
                val contentSource: String = when ((_arg1 as VersionExtractor).kind) {
                    // Missing application info yields an empty string.
                    13 -> context.applicationInfo?.run { targetSdkVersion.toString() } ?: ""
                    14 -> context.applicationInfo?.run {
                        // minSdkVersion is read only on API 24 and later; earlier versions report
                        // an empty string.
                        if (Build.VERSION.SDK_INT >= 24)
                            minSdkVersion.toString()
                        else ""
                    } ?: ""
                    15 -> {
                        val sdkInt = Build.VERSION.SDK_INT
                        // The first matching feature wins. Automotive is checked only from API 23,
                        // embedded only from API 26, and no match gives "".
                        when {
                            context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEVISION) -> "tv"
                            context.packageManager.hasSystemFeature(PackageManager.FEATURE_WATCH) -> "watch"
                            sdkInt >= 23 &&
                                    context.packageManager.hasSystemFeature(PackageManager.FEATURE_AUTOMOTIVE) -> "auto"
                            sdkInt >= 26 &&
                                    context.packageManager.hasSystemFeature(PackageManager.FEATURE_EMBEDDED) -> "embedded"
                            else -> ""
                        }
                    }
                    else -> {
                        val installerPackageName =
                            context.packageManager.getInstallerPackageName(context.packageName)
                        // A null installer package gives an empty string.
                        if (installerPackageName != null) FirebaseCommonRegistrar.a(installerPackageName) else ""
                    }
                }

                return LibraryVersion(
                    _arg0 as String,
                    contentSource,
                )
            }

            else -> {
                val name = _arg0 as String
                val component = _arg1 as ComponentSpec
                try {
                    // endSection sits in finally, so the trace section closes even when the
                    // factory throws.
                    Trace.beginSection(name)
                    return component.factory.collectInfo(config)
                } finally {
                    Trace.endSection()
                }
            }
        }
    }

    override fun onFailure(e: Exception) {
        val processor = _arg0 as VisionProcessorBase
        val overlay = _arg1 as GraphicOverlay

        overlay.b()
        overlay.postInvalidate()
        val errorMessage = ("Failed to process. Error: " + e.localizedMessage)
        val activity = processor.activity
        // With an activity, the message shown is the activity's hint for the error, else the
        // exception's own message, else a generic string resource. Without one, a toast shows the
        // message and cause.
        if (activity != null) {
            CameraXScannerActivity.LOG.logError(
                "Image processing failed",
                e,
                *arrayOfNulls<Any>(
                    0
                )
            )
            activity.progressBar.setVisibility(View.INVISIBLE)
            ErrorReporter.getInstance().report(e)
            val hintMessage = activity.getErrorMessage(e)
            if (!TextUtils.isEmpty(hintMessage)) {
                activity.orientationTracker.showMessage(hintMessage)
            } else {
                val detailedErrorMessage = e.localizedMessage
                if (!TextUtils.isEmpty(detailedErrorMessage)) {
                    activity.orientationTracker.showMessage(detailedErrorMessage)
                } else {
                    activity.orientationTracker
                        .showMessage(R.string.mlkit_common_hint_cannot_process_image)
                }
            }
            activity.resetPreview()
        } else {
            Toast.makeText(overlay.context, errorMessage + "\nCause: " + e.cause, Toast.LENGTH_SHORT)
                .show()
        }

        // Both branches log the failure and pass it to the processor.
        VisionProcessorBase.LOGGER.log(errorMessage)
        processor.handleFailure(e)
    }

    override fun onSuccess(result: Any?) {
        val authorization = result as com.google.android.gms.auth.api.identity.c_2
        val driveService = _arg0 as DriveService
        val pendingIntent: PendingIntent? = authorization.X

        // A pending intent is launched through the result launcher. Without one, the accounts are
        // handed straight to the callback.
        if (pendingIntent != null) {
            val intentSender = pendingIntent.intentSender
            val senderRequest = SenderRequest(intentSender, null, 0, 0)
            ((_arg1 as Dispatcher).target as ResultLauncher).launch(senderRequest)
        } else {
            driveService.accountsCallback?.onAccountsLoaded(authorization.M)
        }
    }

    override fun apply(input: Any?): PendingFuture {
        when (_kind) {
            16 -> {
                val w1 = _arg0 as w1_2
                val outputStack = _arg1 as ArrayList<*>
                val options: q1_2 = (outputStack[0] as n0_2).b
                val formatOption: c_2 = n0_2.j
                // The defaults 100 and 0 remain when an option lookup throws
                // IllegalArgumentException. Only the first output entry is consulted.
                var formatValue: Any? = 100
                try {
                    formatValue = options.f(formatOption)
                } catch (e: IllegalArgumentException) {
                }
                val imageFormat: Int = Objects.requireNonNull(formatValue as Int?)
                val intentOptions: q1_2 = (outputStack[0] as n0_2).b
                val intentOption: c_2 = n0_2.i
                var intentValue: Any? = 0
                try {
                    intentValue = intentOptions.f(intentOption)
                } catch (e: IllegalArgumentException) {
                }
                val jpegIntent: Int = Objects.requireNonNull(intentValue as Int?)
                val pipeline = ((w1.M as ValueHolder).value as CapturePipelineHost).pipeline
                val future: PendingFuture
                if (pipeline != null) {
                    val target = pipeline.processor as SwitchDispatcherTarget
                    // Cancelling the returned future does not cancel the snapshot itself.
                    future = FutureUtils.nonCancellable(
                        FutureAdapter.getFuture(SnapshotResolver(imageFormat, jpegIntent, target))
                    )
                } else {
                    // Without a pipeline, the capture fails at once instead of waiting.
                    val e = Exception("Failed to take picture: pipeline is not ready.")
                    future = ImmediateFuture(1, e)
                }
                return future
            }

            19 -> {
                val w0 = _arg0 as CaptureSession
                // The session is marked ready and the callback runs before the open future is
                // returned.
                w0.markReady()
                (_arg1 as g1_2).a()
                return w0.openFuture()
            }

            21 -> {
                val i0 = _arg0 as ScreenFlashTask
                // The timeout is 3 seconds, which is 3000 ms.
                val i16 = TimeUnit.SECONDS.toMillis(3L)
                val task = _arg1 as CancellableTask
                val executor = i0.executor
                return FutureAdapter.getFuture(TimeoutResolver(task, executor, i16, 3))
            }

            else -> {
                val list = input as List<*>
                val m1 = _arg0 as SyncSessionBase
                AppLog.debug(
                    "SyncCaptureSessionBase", "[" + m1 + "] getSurface done with results: " + list
                )
                val future: ImmediateFuture
                // An empty surface list fails at once with IllegalArgumentException.
                if (list.isEmpty()) {
                    future = ImmediateFuture(1,
                        IllegalArgumentException(
                            "Unable to open capture session without surfaces"
                        )
                    )
                } else if (list.contains(null)) {
                    // A null result marks a closed surface. Only the first null is reported, using
                    // the surface at the same index in _arg1, so both lists must share their
                    // order.
                    val indexOfFirst = list.indexOf(null)
                    val surface = (_arg1 as ArrayList<*>)[indexOfFirst] as v0_2
                    future = ImmediateFuture(1, u0("Surface closed", surface))
                } else {
                    future = FutureUtils.immediateValue(list)
                }
                return future
            }
        }
    }
}
