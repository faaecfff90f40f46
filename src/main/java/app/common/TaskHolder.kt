package app.common

import android.animation.Animator
import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.graphics.Rect
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.RemoteException
import android.text.TextUtils
import android.util.ArrayMap
import android.util.Log
import android.util.Pair
import android.util.Size
import android.util.SparseIntArray
import android.view.Surface
import androidx.camera.camera2.internal.compat.quirk.ExtraSupportedOutputSizeQuirk
import androidx.camera.core.impl.ImageReaderProxy
import androidx.camera.core.impl.TagBundle
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkDatabase_Impl
import api.RemoteCall
import auth.AuthFailedException
import auth.AuthUtil
import auth.ServiceCall
import availability.ServiceAvailability
import camera.CameraAccessFailure
import camera.ImageFrame
import camera.ImageProxy
import camera.InitializationFailure
import camera2.CameraFactory
import capture.CaptureRequestInfo
import com.evrencoskun.tableview.TableView
import com.google.android.gms.auth.api.identity.AuthorizationRequest
import com.google.android.gms.internal.auth.n0_2
import com.google.android.gms.internal.auth.q2_2
import com.google.android.gms.internal.auth.v0_2
import com.google.api.client.json.webtoken.JsonWebSignature
import com.google.api.client.json.webtoken.JsonWebToken
import com.google.api.client.util.Base64
import com.google.api.client.util.StreamingContent
import com.google.api.client.util.c0_2
import com.google.api.services.sheets.v4.model.Sheet
import com.google.api.services.sheets.v4.model.Spreadsheet
import com.milerio.android.bluescanner.office.R
import com.milerio.android.bluescanner.office.connections.ConnectionError
import com.milerio.android.bluescanner.office.connections.SheetConnection
import com.milerio.android.bluescanner.office.connections.SheetConnectionManager
import com.milerio.android.bluescanner.office.connections.SheetConnectionQueryTask
import com.milerio.android.tecmicrosheets.activities.SpreadsheetSelectorActivity
import compat.CameraSizes
import com.milerio.android.bluescanner.office.connections.SheetConnectionUpdater
import continuations.ContinuationAdapter
import coreutil.ValuePair
import crash.ReportController
import app.db.job.DbManager
import encoders.FieldInfo
import executors.TaskExecutor
import app.scan2.ScanViewEditFormFragment
import gms.ClientOptions
import gms.Settings
import http.CompressionEncoding
import identity.ApiFeatures
import identity.AuthorizationService
import identity.AuthorizationServiceClient
import identity.IdentityApi
import identity.ParcelWriter
import identity.ResultBinder
import identity.SignInService
import identity.SignInServiceClient
import images.CapturedImage
import imaging.WrappedImageReader
import info.CaptureImageInfo
import json.ParserFactory
import listeners.ForwardingCallback
import os.CancelListener
import prefs.PreferenceAdapter
import prefs.PreferenceClickHandler
import quirks.DeviceQuirks
import results.TaggedCaptureResult
import room.BoundQuery
import runnables.StopWorkRunnable
import app.prefs.PreferenceException
import cloudsync.ResultCallback
import sheets.SheetsHelper
import solver.GoalRow
import solver.Variable
import storage.FileStore
import storage.ReportStore
import streams.WrappedOutputStream
import support.FragmentOperation
import support.Strings
import taskutil.TaskResults
import tasks.CompletionListener
import tasks.PendingTask
import tasks.TaskContinuation
import tasks.TaskSource
import telemetry.TelemetryOptions
import telemetryapi.TelemetryLoggingApi
import tracking.EventTracker
import util.Checks
import util.DebugLog
import app.scan.datawedge.ExceptionUtils
import util.FieldTag
import util.FieldTagValue
import work.Processor
import work.WorkToken
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.nio.charset.StandardCharsets
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.UUID
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicLong
import java.util.regex.Pattern
import java.util.zip.GZIPOutputStream

/**
 * One holder serves many roles. The kind value picks the branch in accept, onFailure, onSuccess
 * and toString, and decides what target and extra must hold. Each method casts target and extra to
 * the types its own kind set up, so calling a method meant for another kind fails with
 * ClassCastException.
 */
class TaskHolder(@JvmField val kind: Int, @JvmField var target: Any?) : TaskContinuation, ResultCallback, ImageReaderProxy, StreamingContent, CancelListener, ServiceCall, RemoteCall, CompletionListener, PreferenceClickHandler {
    @JvmField
    var extra: Any? = null

    constructor(kind: Int, extra: Any?, target: Any?) : this(kind, target) {
        this.extra = extra
    }

    /**
     * flag is not stored; only kind is kept, and target starts null.
     */
    constructor(kind: Int, flag: Boolean) : this(kind, null)

    /**
     * flag is ignored here too; only kind, target and extra are kept.
     */
    constructor(target: Any?, extra: Any?, kind: Int, flag: Boolean) : this(kind, target) {
        this.extra = extra
    }

    constructor(context: Context?) : this(28, null) {
        extra = AtomicLong(-1L)
        val options = TelemetryOptions("mlkit:vision")
        val settings = Settings.DEFAULT
        val api = TelemetryLoggingApi.API
        target = TelemetryLoggingApi(context, null, api, options, settings)
    }

    constructor(name: String?, service: q2_2?, options: ClientOptions?) : this(24, service) {
        extra = name
    }

    constructor(impl: WorkDatabase_Impl) : this(0, impl) {
        extra = EntityAdapter(impl, 0)
    }

    constructor(row: GoalRow?) : this(4, null) {
        extra = row
    }

    constructor(kind: Int) : this(kind, null) {
        // Kinds not listed below get a plain lock object as target and an insertion-ordered map as
        // extra, which is the layout addCameras and getCameras expect.
        when (kind) {
            3 -> {
                target = SparseIntArray()
                extra = SparseIntArray()
            }
            7 -> {
                target = Rect()
                extra = Rect()
            }
            29 -> {
                val availability = ServiceAvailability.INSTANCE
                target = SparseIntArray()
                extra = availability
            }
            else -> {
                target = Any()
                extra = LinkedHashMap<Any?, Any?>()
                HashSet<Any?>()
            }
        }
    }

    constructor(view: TableView) : this(10, view.k0) {
        extra = view.i0
    }

    constructor(content: StreamingContent?, encoding: CompressionEncoding) : this(9, content) {
        extra = encoding
    }

    /**
     * For kind 22, text is "prefix:uuid" or a bare "uuid". Null text, or any other number of colon
     * parts, leaves both fields null. An id that is not a valid UUID leaves target null but keeps
     * the prefix, so "job:x" gives extra "job" and a null target.
     */
    constructor(text: String?, kind: Int) : this(kind, null) {
        when (kind) {
            22 -> if (text != null) {
                // Pattern.split drops trailing empty strings, so "job:" yields just ["job"], which
                // is then tried as a bare UUID.
                val parts = Pattern.compile(":").split(text)
                val length = parts.size
                var uuid: UUID? = null
                if (length == 2) {
                    extra = parts[0]
                    val id = parts[1]
                    if (id != null) {
                        try {
                            uuid = UUID.fromString(id)
                        } catch (e1: IllegalArgumentException) {
                            // not a UUID, stays null
                        }
                    }
                    target = uuid
                } else if (parts.size == 1) {
                    val id = parts[0]
                    if (id != null) {
                        try {
                            uuid = UUID.fromString(id)
                        } catch (e1: IllegalArgumentException) {
                            // not a UUID, stays null
                        }
                    }
                    target = uuid
                }
            }
            else -> {
                target = DeviceQuirks.QUIRKS.get(ExtraSupportedOutputSizeQuirk::class.java) as ExtraSupportedOutputSizeQuirk?
                extra = CameraSizes(text)
            }
        }
    }

    constructor(processor: Processor, workTaskExecutor: TaskExecutor) : this(20, processor) {
        extra = workTaskExecutor
    }

    constructor(reader: WrappedImageReader?) : this(8, reader)

    /**
     * extra is the payload type that parse() deserializes into.
     */
    constructor(factory: ParserFactory) : this(16, factory) {
        extra = JsonWebToken.Payload::class.java
    }

    constructor(fragment: ScanViewEditFormFragment?) : this(14, HashMap<Any?, Any?>()) {
        extra = fragment
    }

    /**
     * Splits a compact signed token of the form header.payload.signature. There must be exactly
     * two dots, or checkArgument rejects it. For "h.p.s" the dots sit at 1 and 3, and the signed
     * content is "h.p".
     */
    @Throws(com.fasterxml.jackson.core.d_2::class)
    fun parse(token: String): SignedJsonToken {
        val firstDot = token.indexOf('.')
        Checks.checkArgument(firstDot != -1)
        val headerBytes = Base64.decodeBase64(token.substring(0, firstDot))
        val payloadStart = firstDot + 1
        val secondDot = token.indexOf('.', payloadStart)
        Checks.checkArgument(secondDot != -1)
        val signatureStart = secondDot + 1
        Checks.checkArgument(token.indexOf('.', signatureStart) == -1)
        val payloadBytes = Base64.decodeBase64(token.substring(payloadStart, secondDot))
        val signatureBytes = Base64.decodeBase64(token.substring(signatureStart))
        // The signed content is the raw header and payload text joined by the first dot, as UTF-8
        // bytes, not the decoded JSON. Signature checks run over these bytes.
        val signedContent = token.substring(0, secondDot)
        c0_2.a
        val signedContentBytes = signedContent.toByteArray(StandardCharsets.UTF_8)
        val headerStream = ByteArrayInputStream(headerBytes)
        val factory = target as ParserFactory
        val header = factory.createParser(headerStream).parseAndClose(JsonWebSignature.Header::class.java) as JsonWebSignature.Header
        // A header without an algorithm is rejected before the payload is parsed.
        Checks.checkArgument(header.algorithm != null)
        val payloadStream = ByteArrayInputStream(payloadBytes)
        val payloadClass = extra as Class<*>?
        val payload = factory.createParser(payloadStream).parseAndClose(payloadClass) as JsonWebToken.Payload
        return SignedJsonToken(header, payload, signatureBytes, signedContentBytes)
    }

    /**
     * Replacing an image under an existing key deletes the old image's file from disk before the
     * map entry is overwritten.
     */
    fun putImage(key: String?, image: CapturedImage?) {
        val log = ScanViewEditFormFragment.LOG
        log.debug(Strings.concat2("ImageMap.put(): ", key))
        val images = target as HashMap<String?, CapturedImage?>
        if (images.containsKey(key)) {
            val previous = images.get(key)
            if (previous != null) {
                log.debug("  - deleting " + ScanViewEditFormFragment.describeImage(extra as ScanViewEditFormFragment?, previous))
                File(previous.file.absolutePath).delete()
            }
        }
        images.put(key, image)
    }

    /**
     * parseBoolean never fails: any value other than "true", ignoring case, is stored as false.
     * The write lands in the shared editor and is not committed here.
     */
    @Throws(PreferenceException::class)
    fun putBoolean(key: String?, value: String?) {
        val parsed: Boolean
        try {
            parsed = java.lang.Boolean.parseBoolean(value)
        } catch (e1: NumberFormatException) {
            throw PreferenceException(Strings.concat4("Invalid value '", value, "' for preference ", key), e1)
        }
        editor().putBoolean(key, parsed)
    }

    /**
     * The stop runs on the task executor, not on the calling thread.
     */
    fun stopWork(workSpecId: WorkToken, reason: Int) {
        val task = StopWorkRunnable(target as Processor, workSpecId, false, reason)
        (extra as TaskExecutor).execute(task)
    }

    /**
     * The property map is created on first use and keyed by FieldTag's class, so a later call
     * replaces the earlier tag.
     */
    fun withTag(tag: FieldTagValue?) {
        if ((extra as HashMap<*, *>?) == null) {
            extra = HashMap<Any?, Any?>()
        }
        (extra as HashMap<Any?, Any?>).put(FieldTag::class.java, tag)
    }

    override fun a(): Int {
        return (target as WrappedImageReader).a()
    }

    /**
     * Kind 17 sends an authorization request and every other kind a sign-in request. Both write
     * the callback binder, then the request, then the metadata.
     */
    override fun accept(o: Any?, o1: Any?) {
        val source = o1 as TaskSource?
        when (kind) {
            17 -> {
                val client = o as AuthorizationServiceClient
                val callback = ResultBinder(target as IdentityApi?, source)
                val service = client.q() as AuthorizationService
                val request = extra as AuthorizationRequest?
                val metadata = ApiFeatures.metadata()
                val parcel = service.i()
                ParcelWriter.MARKER
                // The receiving side reads a parcel in write order, so the binder, request and
                // metadata must stay in this sequence.
                parcel.writeStrongBinder(callback)
                ParcelWriter.writeParcelable(parcel, request)
                ParcelWriter.writeParcelable(parcel, metadata)
                service.n(parcel, 1)
            }
            else -> {
                val client = o as SignInServiceClient
                val callback = ResultBinder(target as IdentityApi?, source, 1)
                val service = client.q() as SignInService
                val request = extra as com.google.android.gms.auth.api.identity.h?
                val metadata = ApiFeatures.metadata()
                val parcel = service.i()
                ParcelWriter.MARKER
                parcel.writeStrongBinder(callback)
                ParcelWriter.writeParcelable(parcel, request)
                ParcelWriter.writeParcelable(parcel, metadata)
                service.n(parcel, 1)
            }
        }
    }

    override fun b(): Int {
        return (target as WrappedImageReader).b()
    }

    @Throws(RemoteException::class, AuthFailedException::class, IOException::class)
    override fun exec(binder: IBinder?): Any? {
        n0_2.e
        val service: v0_2?
        if (binder == null) {
            service = null
        } else {
            // When the service lives in this process its local implementation is used directly.
            // Otherwise the raw binder is wrapped in a proxy.
            val local = binder.queryLocalInterface("com.google.android.auth.IAuthManagerService")
            service = if (local is v0_2) local
            else com.google.android.gms.internal.auth.z_2(binder, "com.google.android.auth.IAuthManagerService", 0)
        }
        val proxy = service as com.google.android.gms.internal.auth.z_2
        val request = Parcel.obtain()
        request.writeInterfaceToken(proxy.f)
        request.writeString(target as String?)
        com.google.android.gms.internal.auth.l_2.b(request, extra as Bundle?)
        val reply = proxy.q(request, 2)
        // The bundle is read out of the reply before the reply is recycled.
        val bundle = com.google.android.gms.internal.auth.l_2.a(reply, Bundle.CREATOR) as Bundle?
        reply.recycle()
        // A missing bundle is reported as an I/O failure. A false booleanResult becomes an auth
        // failure carrying the service's Error text, which may be null. Success returns null.
        if (bundle == null) {
            AuthUtil.logger.warn("Service call returned null.")
            throw IOException("Service unavailable.")
        }
        val error = bundle.getString("Error")
        if (!bundle.getBoolean("booleanResult")) {
            throw AuthFailedException(error)
        }
        return null
    }

    override fun close() {
        (target as WrappedImageReader).close()
    }

    override fun getSurface(): Surface? {
        return (target as WrappedImageReader).getSurface()
    }

    override fun onFailure(error: Throwable?) {
        when (kind) {
            6 -> {
                // An ExecutionException is unwrapped so the log shows its cause.
                val message = ExceptionUtils.describe(if (error is ExecutionException && error.cause != null) error.cause else error)
                SheetConnectionQueryTask.LOG.debug("SheetConnectionQueryTask.getSpreadsheets() failed: ".plus(message))
                EventTracker.getInstance().log("GoogleSheetsAPI: Get spreadsheets failed: ".plus(message))
                // Every requested connection is marked queried with GET_SHEETS_FAILED, so none is
                // left waiting for a result.
                val connections = ArrayList<SheetConnection>()
                for (entry in target as ArrayList<ValuePair<*, *>>) {
                    val spreadsheetId = entry.first as String?
                    val sheetId = entry.second as Int?
                    val connection = SheetConnection(spreadsheetId, null, sheetId, null, null, null, null)
                    connection.queried = true
                    connection.error = ConnectionError.GET_SHEETS_FAILED
                    connections.add(connection)
                }
                val manager = (extra as SheetConnectionUpdater).target as SheetConnectionManager
                // The database is marked dirty and the list refreshed only when update reports a
                // change.
                if (manager.update(connections)) {
                    DbManager.getInstance().setReady(true)
                    manager.refresh(false)
                }
            }
            else -> {
                val args = arrayOf<Any?>(target as String?)
                SpreadsheetSelectorActivity.LOG
                (extra as SpreadsheetSelectorActivity).showToast(R.string.microsheets_toast__createSpreadsheet_failed, *args)
            }
        }
    }

    /**
     * The finished source is removed so the registry no longer holds it.
     */
    override fun onComplete(task: PendingTask?) {
        ((extra as ListenerRegistry).listeners as MutableMap<Any?, Any?>).remove(target as TaskSource?)
    }

    override fun onPreferenceClick(preference: Preference?) {
        (target as PreferenceGroup).L0 = Int.MAX_VALUE
        val adapter = extra as PreferenceAdapter
        val handler = adapter.handler
        val syncRunnable = adapter.syncRunnable
        // Removing before posting leaves at most one sync pending, however often the preference is
        // clicked.
        handler.removeCallbacks(syncRunnable)
        handler.post(syncRunnable)
    }

    @Throws(IOException::class)
    override fun writeTo(stream: OutputStream?) {
        val wrapped = WrappedOutputStream(stream)
        val output: OutputStream = GZIPOutputStream(wrapped)
        (target as StreamingContent).writeTo(output)
        // close() writes the GZIP trailer; without it the compressed body is incomplete.
        output.close()
    }

    override fun j(): ImageProxy? {
        return wrapImage((target as WrappedImageReader).j())
    }

    override fun k(): Int {
        return (target as WrappedImageReader).k()
    }

    override fun m(): Int {
        return (target as WrappedImageReader).m()
    }

    override fun onCancel() {
        (target as Animator).end()
        // Level 2 is Log.VERBOSE, so the message is only built when verbose logging is enabled.
        if (Log.isLoggable("FragmentManager", 2)) {
            Log.v("FragmentManager", "Animator from operation " + (extra as FragmentOperation?) + " has been canceled.")
        }
    }

    override fun o(): ImageProxy? {
        return wrapImage((target as WrappedImageReader).o())
    }

    override fun onSuccess(o: Any?) {
        when (kind) {
            6 -> {
                val spreadsheets = o as List<Spreadsheet>
                val connections = ArrayList<SheetConnection>()
                for (entry in target as ArrayList<ValuePair<*, *>>) {
                    val spreadsheetId = entry.first as String?
                    SheetsHelper.LOG
                    var sheet: Sheet? = null
                    var spreadsheet: Spreadsheet? = null
                    // Matching is by spreadsheet id; if several spreadsheets match, the last one
                    // wins.
                    for (candidate in spreadsheets) {
                        if (candidate.spreadsheetId.equals(spreadsheetId)) {
                            spreadsheet = candidate
                        }
                    }
                    val sheetId = entry.second
                    if (spreadsheet != null) {
                        sheet = SheetsHelper.findSheet(spreadsheet, sheetId as Int?)
                    }
                    val id = entry.first as String?
                    val sheetNumber = sheetId as Int?
                    val connection = SheetConnection(id, null, sheetNumber, null, null, null, null)
                    connection.queried = true
                    // Titles, locale and time zone are set only when both the spreadsheet and its
                    // sheet id were found. Otherwise the connection is flagged GET_SHEETS_FAILED.
                    if (spreadsheet != null && sheet != null) {
                        connection.setSpreadsheetTitle(spreadsheet.properties.title)
                        connection.setSheetTitle(sheet.properties.title)
                        connection.setLocale(spreadsheet.properties.locale)
                        connection.setTimeZone(spreadsheet.properties.timeZone)
                    } else {
                        connection.error = ConnectionError.GET_SHEETS_FAILED
                    }
                    connections.add(connection)
                }
                val manager = (extra as SheetConnectionUpdater).target as SheetConnectionManager
                if (manager.update(connections)) {
                    DbManager.getInstance().setReady(true)
                    manager.refresh(false)
                }
            }
            else -> {
                o as Spreadsheet?
                SpreadsheetSelectorActivity.LOG
                (extra as SpreadsheetSelectorActivity).onSpreadsheetCreated()
            }
        }
    }

    override fun p() {
        (target as WrappedImageReader).p()
    }

    override fun setOnImageAvailableListener(listener: ImageReaderProxy.OnImageAvailableListener?, executor: Executor?) {
        val forwarding = ForwardingCallback(9, this, listener)
        (target as WrappedImageReader).setOnImageAvailableListener(forwarding, executor)
    }

    fun build(): FieldInfo {
        val properties: Map<Any?, Any?>
        // Without any withTag call the field gets an empty map. Otherwise the map is copied, so
        // tags added after build() do not reach the returned FieldInfo.
        if ((extra as HashMap<*, *>?) == null) {
            properties = Collections.emptyMap<Any?, Any?>()
        } else {
            val current = extra as HashMap<Any?, Any?>
            properties = Collections.unmodifiableMap(HashMap<Any?, Any?>(current))
        }
        val name = target as String?
        return FieldInfo(name, properties)
    }

    /**
     * extra holds a one-shot capture request. Only the first image after it is set carries its
     * tag, and later images get the default TagBundle.b. A null image returns null and leaves the
     * pending request in place.
     */
    fun wrapImage(image: ImageProxy?): ImageFrame? {
        if (image == null) {
            return null
        }
        val tags: TagBundle
        if ((extra as CaptureRequestInfo?) == null) {
            tags = TagBundle.b
        } else {
            val request = extra as CaptureRequestInfo
            // Only the first tag value is used, so the request must hold at least one.
            val entry = Pair(request.tagKey, request.tagValues.get(0))
            TagBundle.b
            val values = ArrayMap<String?, Any?>()
            values.put(entry.first as String?, entry.second)
            tags = TagBundle(values)
        }
        extra = null
        return ImageFrame(image, Size(image.a(), image.b()), CaptureImageInfo(TaggedCaptureResult(null, tags, image.j().f())))
    }

    fun getCameras(): LinkedHashSet<Any?> {
        // Returns a copy taken under the same lock addCameras uses, so callers can iterate it
        // while cameras are being added.
        synchronized(target!!) {
            return LinkedHashSet((extra as LinkedHashMap<Any?, Any?>).values)
        }
    }

    override fun toString(): String {
        when (kind) {
            4 -> {
                val variable = target as Variable?
                var s = "[ "
                if (variable != null) {
                    // Always prints exactly nine strength entries; a null variable gives "[ ]
                    // null".
                    for (i1 in 0 until 9) {
                        s = StringBuilder().append(s).append((target as Variable).strengthVector[i1]).append(" ").toString()
                    }
                }
                return s + "] " + (target as Variable?)
            }
            15 -> {
                val keys: Set<String>? = (target as SharedPreferences).all.keys
                var i1 = 0
                val count: Int
                if (keys == null) {
                    count = 0
                } else {
                    count = keys.size
                }
                val names = arrayOfNulls<String>(count)
                if (keys != null) {
                    val iterator = keys.iterator()
                    var index = 0
                    while (iterator.hasNext()) {
                        names[index] = iterator.next().toString()
                        index++
                    }
                }
                val builder = StringBuilder("BASE -- {\n")
                // Every slot is filled before sorting, so no null reaches the comparator, and keys
                // come out in alphabetical order.
                Arrays.sort(names)
                while (i1 < count) {
                    val name = names[i1]
                    val line = StringBuilder("  ")
                    try {
                        line.append(name)
                        line.append(" = '")
                        line.append((target as SharedPreferences).getString(name, null))
                        line.append("';")
                    } catch (e: PreferenceException) {
                        line.append("<error>")
                    }
                    builder.append(line.append("\n"))
                    i1++
                }
                return builder.append("} -- BASE\n").toString()
            }
            22 -> {
                val prefix = extra as String?
                val empty = TextUtils.isEmpty(prefix)
                val uuid = target as UUID?
                var text: String? = null
                if (empty) {
                    if (uuid != null) {
                        text = uuid.toString()
                    }
                } else {
                    if (uuid != null) {
                        text = uuid.toString()
                    }
                    text = ("" + prefix + ":" + text)
                }
                // With no prefix and no UUID this returns the text "null".
                return text.toString()
            }
            else -> return super.toString()
        }
    }

    fun getDependentWorkIds(prerequisiteId: String?): ArrayList<String?> {
        // A null prerequisite binds SQL NULL. Since "= NULL" never matches, the result is then
        // empty.
        val statement = BoundQuery.acquire(1, "SELECT work_spec_id FROM dependency WHERE prerequisite_id=?")
        if (prerequisiteId == null) {
            statement.bindNull(1)
        } else {
            statement.bindString(1, prerequisiteId)
        }
        val database: WorkDatabase = target as WorkDatabase_Impl
        database.b()
        val cursor: Cursor = database.m(statement, null)
        val ids: ArrayList<String?>
        // The cursor and statement are released even when reading fails. Rows with a null
        // work_spec_id yield null entries.
        try {
            ids = ArrayList(cursor.count)
            while (cursor.moveToNext()) {
                ids.add(if (cursor.isNull(0)) null else cursor.getString(0))
            }
        } finally {
            cursor.close()
            statement.release()
        }
        return ids
    }

    fun editor(): SharedPreferences.Editor {
        // One editor is created lazily and reused, so edits accumulate until something else
        // commits them.
        if ((extra as SharedPreferences.Editor?) == null) {
            extra = (target as SharedPreferences).edit()
        }
        return extra as SharedPreferences.Editor
    }

    /**
     * false deletes every cached report, marks the report action handled and returns a finished
     * task. true sets the approval result and continues the target task on the worker executor.
     */
    override fun then(value: Any?): PendingTask {
        val send = value as Boolean
        val controller = extra as ReportController
        val result: PendingTask
        if (!send) {
            // Level 2 is Log.VERBOSE and level 3 below is Log.DEBUG, so neither message is built
            // unless that level is enabled.
            if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                Log.v("FirebaseCrashlytics", "Deleting cached crash reports...", null)
            }
            val filter = ReportController.REPORT_FILTER
            for (file in FileStore.safeList((controller.files.directory as File).listFiles(filter)) as List<File>) {
                file.delete()
            }
            val store = (controller.reporter.store as ReportStore).files
            ReportStore.deleteFiles(FileStore.safeList((store.reportsDir as File).listFiles()))
            ReportStore.deleteFiles(FileStore.safeList((store.priorityDir as File).listFiles()))
            ReportStore.deleteFiles(FileStore.safeList((store.nativeDir as File).listFiles()))
            controller.reportActionHandled.setResult(null)
            result = TaskResults.forResult(null)
        } else {
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", "Sending cached crash reports...", null)
            }
            val arbiter = controller.arbiter
            if (!send) {
                throw IllegalStateException("An invalid data collection token was used.")
            }
            (arbiter.approval as TaskSource).setResult(null)
            val executor = controller.worker.executor
            val next = ContinuationAdapter(5, this)
            result = (target as PendingTask).thenOnSuccess(executor, next)
        }
        return result
    }

    /**
     * Each id from a copy of the factory's list is mapped to its camera, and a repeated id
     * replaces the earlier entry. A CameraAccessFailure is rethrown as InitializationFailure, and
     * cameras added before it stay in the map.
     */
    @Throws(InitializationFailure::class)
    fun addCameras(factory: CameraFactory) {
        synchronized(target!!) {
            try {
                for (id in LinkedHashSet(factory.availableCameraIds)) {
                    DebugLog.debug("CameraRepository", "Added camera: " + id)
                    (extra as LinkedHashMap<Any?, Any?>).put(id, factory.getCamera(id))
                }
            } catch (e: CameraAccessFailure) {
                throw InitializationFailure(e)
            }
        }
    }

    fun clearIndexCache() {
        (target as SparseIntArray).clear()
    }

    companion object {

        /**
         * Counts how many full groups of [groupSize] fit into [count] items.
         */
        @JvmStatic
        fun groupCount(count: Int, groupSize: Int): Int {
            // 7 items in groups of 3 give 2, with one item left over; 0 items give 0.
            var inGroup = 0
            var groups = 0
            for (i in 0 until count) {
                if (++inGroup == groupSize) {
                    groups++
                    inGroup = 0
                } else if (inGroup > groupSize) {
                    groups++
                    inGroup = 1
                }
            }
            // For a positive groupSize, inGroup is always below groupSize here, so a partial group
            // never adds one.
            return if (inGroup + 1 > groupSize) groups + 1 else groups
        }
    }
}
