/*
 * Adapts one object to many callback interfaces from CameraX, Play services tasks, Firebase
 * components, datatransport and license validation, and forwards each call to the two captured
 * values. Methods with several cases switch on _kind; the others ignore it and give _arg0 and
 * _arg1 one fixed meaning. Branches cast those values to the types they need, so whoever creates
 * an instance must pair the kind with matching arguments, or a ClassCastException follows when the
 * callback fires. onComplete itself creates a kind-5 instance, whose onFailure then receives the
 * same processor and overlay.
 */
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

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.camera.core.SurfaceRequest
import androidx.core.util.Preconditions
import androidx.camera.core.impl.DeferrableSurface
import androidx.camera.core.impl.ImageReaderProxy
import androidx.camera.core.impl.utils.executor.CameraXExecutors
import androidx.camera.core.impl.utils.futures.AsyncFunction
import androidx.camera.core.impl.utils.futures.Futures
import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.gms.auth.api.identity.AuthorizationResult
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.common.util.concurrent.ListenableFuture
import com.google.firebase.components.Component
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory
import com.google.firebase.events.Event
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.demo.GraphicOverlay
import processor.VisionProcessorBase
import com.milerio.android.bluescanner.office.R
import com.milerio.android.mlkitcommon.activity.CameraXScannerActivity
import com.milerio.android.mlkitscanner.barcodescanner.BarcodeScannerOverlay

import reporting.ErrorReporter
import app.events.EventSink
import app.license.AndroidLicense
import app.license.MoasLicense
import app.metadata.VersionExtractor
import app.scan.datawedge.AppLog
import app.scan4.Dispatcher
import app.vision.DetectionSuccessHandler
import app.vision.FrameCloser
import validation.License
import validation.LicenseCallback

import barcode.overlay.BarcodeScannerProcessor
import cloudsync.DriveService
import libraries.LibraryVersion

import java.util.concurrent.atomic.AtomicReference

/**
 * Shared callback whose behaviour is selected by [_kind]; [_arg0] and [_arg1] hold the captured values.
 */
class DispatchingCallback(
    val _kind: Int,
    val _arg0: Any?,
    val _arg1: Any?,
) : SynchronizationGuard.CriticalSection<Any?>, ComponentFactory<Any?>, OnFailureListener,
    CallbackToFutureAdapter.Resolver<Any?>, ImageReaderProxy.OnImageAvailableListener, OnSuccessListener<Any?>,
    SurfaceRequest.TransformationInfoListener, LicenseCallback, AsyncFunction<Any?, Any>, EventSink,
    OnCompleteListener<Any?> {

    /**
     * Kind 7 forwards a ReferenceCounted; every other kind forwards a TaskHolder.
     * (The reader wrappers are CameraX internals; the reader itself is forwarded.)
     */
    override fun onImageAvailable(reader: ImageReaderProxy) {
        // Either branch casts _arg1 to a listener and passes the reader on unchanged; _arg0 is not
        // read here.
        when (_kind) {
            7 -> {
                (_arg1 as ImageReaderProxy.OnImageAvailableListener).onImageAvailable(reader)
            }

            else -> {
                (_arg1 as ImageReaderProxy.OnImageAvailableListener).onImageAvailable(reader)
            }
        }
    }

    // Loads a batch of events, filling up with other priorities, and attaches their stored metadata.
    // The served datatransport keeps that query private; its public loadBatch does the same work.
    fun run(o: Any?): Any? {
        // _arg0 must be the EventStore and _arg1 the TransportContext; the parameter o is ignored
        // and the result is whatever loadBatch returns.
        val store = _arg0 as EventStore
        val target = _arg1 as TransportContext
        return store.loadBatch(target)
    }

    /**
     * _arg0 receives the event before _arg1, so if the first sink throws, the second never sees
     * it.
     */
    override fun forwardEvent(event: Event<*>) {
        (_arg0 as EventSink).forwardEvent(event)
        (_arg1 as EventSink).forwardEvent(event)
    }

    override fun onValidationDone(license: License, message: String?, error: Throwable?) {
        when (_kind) {
            14 -> {
                val moasLicense = _arg0 as MoasLicense
                // The expiry from the validated license is copied onto the captured MoasLicense,
                // and that object, not the validated one, is what the next callback receives.
                moasLicense.validUntil = license.validUntil
                (_arg1 as LicenseCallback).onValidationDone(moasLicense, message, error)
            }

            else -> {
                // Here the captured AndroidLicense is passed on untouched, together with the same
                // message and error.
                val androidLicense = _arg0 as AndroidLicense
                (_arg1 as LicenseCallback).onValidationDone(androidLicense, message, error)
            }
        }
    }

    /**
     * The request is read only to label the log line.
     */
    override fun onTransformationInfoUpdate(info: SurfaceRequest.TransformationInfo) {
        // The GL renderer whose input format this switched is internal to CameraX; only the
        // choice of format can be made from public API.
        val request = _arg1 as SurfaceRequest
        // YUV input is chosen only when the info carries a camera transform.
        AppLog.debug("DispatchingCallback", "YUV input for " + request + ": " + info.hasCameraTransform())
    }

    override fun execute(): Any? {
        // Kind 0 needs _arg0 as an EventStore and _arg1 as an iterable of persisted events; every
        // kind returns null, because the caller only wants the side effect.
        when (_kind) {
            0 -> {
                val store = _arg0 as EventStore
                @Suppress("UNCHECKED_CAST")
                val iterable = _arg1 as Iterable<PersistedEvent>
                // With no ids, no DELETE runs, so no statement with an empty id list is ever
                // compiled (recordSuccess deletes the given events).
                if (iterable.iterator().hasNext()) {
                    store.recordSuccess(iterable)
                }
                return null
            }

            else -> {
                // Dropped-event metrics: the served datatransport has no metrics store, so nothing
                // is recorded.
                return null
            }
        }
    }

    // Starts detection on the frame that waited while the previous one was processed.
    override fun onComplete(task: Task<Any?>) {
        // Runs whether the previous detection succeeded or failed, and starts work only if a frame
        // is waiting on the overlay.
        val processor = _arg0 as BarcodeScannerProcessor
        val overlay = _arg1 as BarcodeScannerOverlay
        val frame = overlay.pendingFrame
        if (frame != null) {
            // The flag is set and the pending slot emptied before detection begins, so the same
            // frame is not taken twice.
            overlay.frameInFlight = true
            overlay.pendingFrame = null
            val startTime = overlay.frameStartTime
            Preconditions.checkNotNull(frame)
            val detection = processor.detectInImage(
                InputImage.fromMediaImage(frame.image!!, frame.imageInfo.rotationDegrees)
            )
            // Taken after detectInImage returns; the success handler receives both this and the
            // frame's start time.
            val elapsedRealtime = SystemClock.elapsedRealtime()
            val successHandler = DetectionSuccessHandler(processor, startTime, elapsedRealtime, overlay, true)
            val executor = processor.executor
            detection.addOnSuccessListener(executor, successHandler)
            // The failure path goes to a kind-5 instance, so processor must also be a
            // VisionProcessorBase and overlay a GraphicOverlay, as onFailure casts them.
            detection.addOnFailureListener(executor, DispatchingCallback(5, processor, overlay))
            // A complete listener fires on success and on failure alike, so FrameCloser gets the
            // frame on either outcome; with no executor given, the Tasks API runs it on the main
            // thread.
            detection.addOnCompleteListener(FrameCloser(frame, 2))
        }
    }

    /**
     * The returned string only tags the future for debugging. Kinds 6, 17, 20 and the default
     * return a tag without touching the completer.
     */
    override fun attachCompleter(i: CallbackToFutureAdapter.Completer<Any?>): Any {
        when (_kind) {
            6 -> {
                // CameraX initInternal is private to CameraX; the served library starts it itself.
                return "CameraX initInternal"
            }

            8 -> {
                // The completer is stored in the AtomicReference in _arg1, so code holding that
                // reference can complete the future later. The tag carries the request's hash
                // code.
                val request = _arg0 as SurfaceRequest
                (_arg1 as AtomicReference<Any?>).set(i)
                return "SurfaceRequest-surface-recreation(" + request.hashCode() + ")"
            }

            17 -> {
                // ProcessCameraProvider initialises CameraX itself in the served library.
                return "ProcessCameraProvider-initializeCameraX"
            }

            18 -> {
                val request = _arg0 as SurfaceRequest
                AppLog.debug("TextureViewImpl", "Surface set on Preview.")
                // With the direct executor, the consumer runs on whichever thread reports the
                // result, and completes the future with the SurfaceRequest.Result for this
                // surface.
                val executor = CameraXExecutors.directExecutor()
                val consumer = androidx.core.util.Consumer<SurfaceRequest.Result> { i.set(it) }
                val surface = _arg1 as Surface
                request.provideSurface(surface, executor, consumer)
                return "provideSurface[request=" + request + " surface=" + surface + "]"
            }

            20 -> {
                // The screen flash start is internal to CameraX's ImageCapture.
                return "OnScreenFlashStart"
            }

            else -> {
                // Zoom ratio changes go through CameraControl.setZoomRatio in the served library.
                return "setZoomRatio"
            }
        }
    }

    override fun create(config: ComponentContainer): Any? {
        when (_kind) {
            // Builds a LibraryVersion named by _arg0, whose value is chosen by the extractor's
            // kind. For example, kind 15 on a device reporting both the TV and watch features
            // yields "tv", because TV is tested first.
            4 -> {
                val context = config.get(Context::class.java) as Context
                val contentSource: String = when ((_arg1 as VersionExtractor).kind) {
                    13 -> context.applicationInfo?.run { targetSdkVersion.toString() } ?: ""
                    14 -> context.applicationInfo?.run {
                        // minSdkVersion exists on ApplicationInfo only from API 24, so older
                        // devices report an empty string.
                        if (Build.VERSION.SDK_INT >= 24)
                            minSdkVersion.toString()
                        else ""
                    } ?: ""
                    15 -> {
                        val sdkInt = Build.VERSION.SDK_INT
                        when {
                            context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEVISION) -> "tv"
                            context.packageManager.hasSystemFeature(PackageManager.FEATURE_WATCH) -> "watch"
                            // The automotive feature is checked only from API 23, and the embedded
                            // one only from API 26; a device matching none of the four features
                            // gets an empty string.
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
                        // Spaces and slashes become underscores, so "a b/c" turns into "a_b_c". A
                        // null installer gives an empty string.
                        if (installerPackageName != null) installerPackageName.replace(' ', '_').replace('/', '_') else ""
                    }
                }

                return LibraryVersion(
                    _arg0 as String,
                    contentSource,
                )
            }

            else -> {
                // Wraps the component's own factory in a trace section named by _arg0.
                val name = _arg0 as String
                val component = _arg1 as Component<*>
                try {
                    Trace.beginSection(name)
                    return component.factory.create(config)
                } finally {
                    // The finally block closes the section even when the factory throws, which
                    // keeps the begin and end calls paired.
                    Trace.endSection()
                }
            }
        }
    }

    override fun onFailure(e: Exception) {
        val processor = _arg0 as VisionProcessorBase
        val overlay = _arg1 as GraphicOverlay

        // Clearing and redrawing the overlay removes the graphics of the failed frame, whichever
        // branch follows.
        overlay.clear()
        overlay.postInvalidate()
        // A null localizedMessage is concatenated as the text "null", giving "Failed to process.
        // Error: null".
        val errorMessage = ("Failed to process. Error: " + e.localizedMessage)
        val activity = processor.activity
        if (activity != null) {
            CameraXScannerActivity.LOG.error(
                "Image processing failed",
                e,
                *arrayOfNulls<Any>(
                    0
                )
            )
            activity.progressBar.setVisibility(View.INVISIBLE)
            ErrorReporter.getInstance().report(e)
            val hintMessage = activity.getErrorMessage(e)
            // The hint comes from the activity's own message for this exception if that is
            // non-empty. Otherwise the exception's localized message is used, and failing both,
            // the fixed string resource.
            if (!TextUtils.isEmpty(hintMessage)) {
                activity.hintController.showMessage(hintMessage)
            } else {
                val detailedErrorMessage = e.localizedMessage
                if (!TextUtils.isEmpty(detailedErrorMessage)) {
                    activity.hintController.showMessage(detailedErrorMessage)
                } else {
                    activity.hintController
                        .showMessage(R.string.mlkit_common_hint_cannot_process_image)
                }
            }
            // The preview is reset only when an activity is attached.
            activity.resetPreview()
        } else {
            // Without an activity, only a short toast shows the message and the cause.
            Toast.makeText(overlay.context, errorMessage + "\nCause: " + e.cause, Toast.LENGTH_SHORT)
                .show()
        }

        // Both branches end by logging and handing the exception to the processor's own onFailure.
        VisionProcessorBase.LOGGER.log(errorMessage)
        processor.onFailure(e)
    }

    override fun onSuccess(result: Any?) {
        val authorization = result as AuthorizationResult
        val driveService = _arg0 as DriveService
        // In the Identity API, a pending intent means the user must still grant access before the
        // requested scopes are usable.
        val pendingIntent: PendingIntent? = authorization.pendingIntent

        if (pendingIntent != null) {
            val intentSender = pendingIntent.intentSender
            val senderRequest = IntentSenderRequest.Builder(intentSender).setFillInIntent(null).setFlags(0, 0).build()
            @Suppress("UNCHECKED_CAST")
            ((_arg1 as Dispatcher).target as ActivityResultLauncher<IntentSenderRequest>).launch(senderRequest)
        } else {
            // Without a pending intent, the granted scopes are copied into a new list and passed
            // on. If no accounts callback is set, nothing happens.
            driveService.accountsCallback?.onAccountsLoaded(ArrayList(authorization.grantedScopes))
        }
    }

    override fun apply(input: Any?): ListenableFuture<Any> {
        when (_kind) {
            16 -> {
                // The still-capture pipeline of ImageCapture is internal to CameraX; without it the
                // capture fails at once instead of waiting.
                val e = Exception("Failed to take picture: pipeline is not ready.")
                return Futures.immediateFailedFuture(e)
            }

            19 -> {
                // The capture session internals are CameraX's own; the callback still runs.
                (_arg1 as Runnable).run()
                return Futures.immediateFuture(null)
            }

            21 -> {
                // The screen flash timeout (3 seconds) is internal to CameraX's ImageCapture.
                return Futures.immediateFuture(null)
            }

            else -> {
                // The input holds the resolved surfaces, index-aligned with the DeferrableSurface
                // list in _arg1, and _arg0 only labels the log line.
                val list = input as List<*>
                val m1 = _arg0
                AppLog.debug(
                    "SyncCaptureSessionBase", "[" + m1 + "] getSurface done with results: " + list
                )
                val future: ListenableFuture<Any>
                // An empty list is tested before nulls, so no surfaces at all fails with
                // IllegalArgumentException rather than a closed-surface error.
                if (list.isEmpty()) {
                    future = Futures.immediateFailedFuture(
                        IllegalArgumentException(
                            "Unable to open capture session without surfaces"
                        )
                    )
                } else if (list.contains(null)) {
                    // The first null marks the surface to report. For example, results [s0, null,
                    // s2] give index 1, and _arg1[1] goes into the SurfaceClosedException.
                    val indexOfFirst = list.indexOf(null)
                    val surface = (_arg1 as ArrayList<*>)[indexOfFirst] as DeferrableSurface
                    future = Futures.immediateFailedFuture(DeferrableSurface.SurfaceClosedException("Surface closed", surface))
                } else {
                    future = Futures.immediateFuture(list)
                }
                return future
            }
        }
    }
}
