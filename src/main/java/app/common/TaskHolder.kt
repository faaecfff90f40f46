/*
 * Acts as one adapter for many unrelated roles, picked by kind and by the constructor used: an
 * image reader wrapper that tags images, a JSON web signature parser, gzip streaming content,
 * WorkManager queries, a preferences editor, a camera repository, Sheets callbacks and an auth
 * service call. Each constructor fills the untyped slots target and extra, and each method casts
 * them back, so a holder must receive only its own role's calls. getEditor and withTag create
 * extra on first use, build copies it and wrapImage consumes it once; onSuccess, onFailure2 and
 * toString branch on kind.
 */
package app.common

import android.animation.Animator
import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.graphics.Matrix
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
import androidx.camera.camera2.internal.compat.quirk.DeviceQuirks
import androidx.camera.camera2.internal.compat.quirk.ExtraSupportedOutputSizeQuirk
import androidx.camera.camera2.internal.compat.workaround.ExcludedSupportedSizesContainer
import androidx.camera.core.CameraUnavailableException
import androidx.camera.core.ImageProxy
import androidx.camera.core.ImmutableImageInfo
import androidx.camera.core.InitializationException
import androidx.camera.core.SettableImageProxy
import androidx.camera.core.impl.CameraFactory
import androidx.camera.core.impl.ImageReaderProxy
import androidx.camera.core.impl.TagBundle
import androidx.core.os.CancellationSignal
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceGroupAdapter
import androidx.room.RoomSQLiteQuery
import androidx.work.impl.Processor
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkDatabase_Impl
import androidx.work.impl.utils.taskexecutor.TaskExecutor
import app.camera.ImageCacheEntry
import app.dispatch.ResponseCallback
import com.evrencoskun.tableview.TableView
import com.google.android.gms.auth.GoogleAuthException
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.common.internal.TelemetryLogging
import com.google.android.gms.common.internal.TelemetryLoggingOptions
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.api.client.http.HttpEncoding
import com.google.api.client.json.JsonFactory
import com.google.api.client.json.webtoken.JsonWebSignature
import com.google.api.client.json.webtoken.JsonWebToken
import com.google.api.client.util.Base64
import com.google.api.client.util.Preconditions
import com.google.api.client.util.StreamingContent
import com.google.api.client.util.StringUtils
import com.google.api.services.sheets.v4.model.Sheet
import com.google.api.services.sheets.v4.model.Spreadsheet
import com.milerio.android.bluescanner.office.R
import com.milerio.android.bluescanner.office.connections.SheetConnection
import com.milerio.android.bluescanner.office.connections.SheetConnectionManager
import com.milerio.android.bluescanner.office.connections.SheetConnectionUpdater
import com.milerio.android.bluescanner.office.connections.SheetsTransmitResult
import com.milerio.android.tecmicrosheets.activities.SpreadsheetSelectorActivity
import app.db.job.DbManager
import app.scan2.ScanViewEditFormFragment
import app.prefs.PreferenceException
import cloudsync.ResultCallback
import cloudsync.SheetsDriveProvider
import app.scan.datawedge.ExceptionUtils
import reporting.ErrorReporter
import java.io.BufferedOutputStream
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.lang.annotation.Annotation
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
 * A holder built for the wrong role is not rejected at construction; the mismatch shows up as
 * ClassCastException at the first slot access inside the method that was called.
 */
class TaskHolder(@JvmField val kind: Int, @JvmField var target: Any?) : SuccessContinuation<Any?, Any?>, ResultCallback<Any?>, ImageReaderProxy, StreamingContent, CancellationSignal.OnCancelListener, RemoteCall<Any?, Any?>, OnCompleteListener<Any?>, Preference.OnPreferenceClickListener {
    /**
     * Second slot whose type depends on the role; getEditor and withTag fill it when it is null,
     * and wrapImage resets it to null after each image.
     */
    @JvmField
    var extra: Any? = null

    /**
     * Argument order is kind, extra, target here, while the four-argument form takes target before
     * extra.
     */
    constructor(kind: Int, extra: Any?, target: Any?) : this(kind, target) {
        this.extra = extra
    }

    constructor(kind: Int, flag: Boolean) : this(kind, null)

    constructor(target: Any?, extra: Any?, kind: Int, flag: Boolean) : this(kind, target) {
        this.extra = extra
    }

    /**
     * Kind 28: extra becomes an AtomicLong starting at -1 and target a telemetry logging client
     * for the API name mlkit:vision; a null context throws NullPointerException at the non-null
     * assertion.
     */
    constructor(context: Context?) : this(28, null) {
        extra = AtomicLong(-1L)
        val options = TelemetryLoggingOptions.builder().setApi("mlkit:vision").build()
        target = TelemetryLogging.getClient(context!!, options)
    }

    /**
     * Kind 24 keeps the service in target and the name in extra.
     */
    constructor(name: String?, service: Any?, options: Any?) : this(24, service) {
        extra = name
    }

    /**
     * Room's insertion adapter for this DAO is internal to the library and nothing here uses it,
     * so only the database is kept.
     */
    constructor(impl: WorkDatabase_Impl) : this(0, impl)

    /**
     * row is the solver's goal row; target is the variable it is looking at, or null.
     */
    constructor(row: androidx.constraintlayout.solver.PriorityGoalRow?) : this(4, null) {
        extra = row
    }

    /**
     * Kinds 3, 7 and 29 get fresh paired objects; any other kind gets a plain lock object in
     * target and an empty LinkedHashMap in extra, which is the shape addCameras fills and
     * getCameras reads under that lock.
     */
    constructor(kind: Int) : this(kind, null) {
        when (kind) {
            3 -> {
                // clearIndexCache empties this array.
                target = SparseIntArray()
                extra = SparseIntArray()
            }
            7 -> {
                target = Rect()
                extra = Rect()
            }
            29 -> {
                // getInstance returns a shared instance, so every kind-29 holder refers to the
                // same availability object.
                val availability = GoogleApiAvailability.getInstance()
                target = SparseIntArray()
                extra = availability
            }
            else -> {
                target = Any()
                // Insertion order keeps cameras in the order addCameras met their ids, and
                // getCameras returns them in that order.
                extra = LinkedHashMap<Any?, Any?>()
                HashSet<Any?>()
            }
        }
    }

    /**
     * The table's inner views are not public, so the table itself is kept.
     */
    constructor(view: TableView) : this(10, view)

    /**
     * Kind 9: writeTo compresses the content in target; extra keeps the encoding.
     */
    constructor(content: StreamingContent?, encoding: HttpEncoding) : this(9, content) {
        extra = encoding
    }

    /**
     * Kind 22 parses "prefix:uuid" or a bare "uuid"; null text leaves both slots null, and any
     * other kind needs non-null text for the excluded sizes lookup.
     */
    constructor(text: String?, kind: Int) : this(kind, null) {
        when (kind) {
            22 -> if (text != null) {
                // Split drops trailing empty strings, so "abc:" yields the single part "abc",
                // which is then tried as a UUID, fails and leaves target null, while ":x" yields
                // two parts and sets extra to the empty string.
                val parts = Pattern.compile(":").split(text)
                val length = parts.size
                var uuid: UUID? = null
                // Exactly two parts set extra to the prefix; three or more parts, as in "a:b:c",
                // match neither branch and leave both slots null.
                if (length == 2) {
                    extra = parts[0]
                    val id = parts[1]
                    if (id != null) {
                        try {
                            // A malformed id leaves target null while the prefix stays set, so
                            // "abc:xyz" keeps "abc" in extra with no UUID.
                            uuid = UUID.fromString(id)
                        } catch (e1: IllegalArgumentException) {
                            // not a UUID, stays null
                        }
                    }
                    target = uuid
                } else if (parts.size == 1) {
                    // With no colon the whole text is the id and extra stays null.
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
                // Any other kind: target is the device's extra output size quirk lookup and extra
                // the excluded size list built for this text.
                target = DeviceQuirks.get(ExtraSupportedOutputSizeQuirk::class.java)
                extra = ExcludedSupportedSizesContainer(text!!)
            }
        }
    }

    /**
     * Kind 20 serves stopWork: processor in target, executor in extra.
     */
    constructor(processor: Processor, workTaskExecutor: TaskExecutor) : this(20, processor) {
        extra = workTaskExecutor
    }

    /**
     * Kind 8 wraps a reader; the ImageReaderProxy methods below forward to it, and extra later
     * holds the pending tag request.
     */
    constructor(reader: ImageReaderProxy?) : this(8, reader)

    /**
     * Kind 16 serves parse, which reads the payload into the class kept in extra.
     */
    constructor(factory: JsonFactory) : this(16, factory) {
        extra = JsonWebToken.Payload::class.java
    }

    /**
     * Kind 14 starts with an empty image map in target; the fragment in extra is passed to
     * describeImageFile when putImage logs a replaced file.
     */
    constructor(fragment: ScanViewEditFormFragment?) : this(14, HashMap<Any?, Any?>()) {
        extra = fragment
    }

    @Throws(IOException::class)
    fun parse(token: String): JsonWebSignature {
        // The token must have exactly three dot-separated segments, header, payload and signature;
        // a missing or extra dot fails checkArgument with IllegalArgumentException. For
        // "aaa.bbb.ccc", firstDot is 3 and secondDot 7, giving segments "aaa", "bbb" and "ccc".
        val firstDot = token.indexOf('.')
        Preconditions.checkArgument(firstDot != -1)
        val headerBytes = Base64.decodeBase64(token.substring(0, firstDot))
        val payloadStart = firstDot + 1
        val secondDot = token.indexOf('.', payloadStart)
        Preconditions.checkArgument(secondDot != -1)
        val signatureStart = secondDot + 1
        Preconditions.checkArgument(token.indexOf('.', signatureStart) == -1)
        val payloadBytes = Base64.decodeBase64(token.substring(payloadStart, secondDot))
        val signatureBytes = Base64.decodeBase64(token.substring(signatureStart))
        // The signed content is the raw text up to the second dot, header and payload with their
        // dot, here "aaa.bbb", kept as UTF-8 bytes in the result.
        val signedContent = token.substring(0, secondDot)
        val signedContentBytes = StringUtils.getBytesUtf8(signedContent)
        val headerStream = ByteArrayInputStream(headerBytes)
        val factory = target as JsonFactory
        val header = factory.createJsonParser(headerStream).parseAndClose(JsonWebSignature.Header::class.java)
        // A header without an alg field is rejected before the payload is parsed.
        Preconditions.checkArgument(header.algorithm != null)
        val payloadStream = ByteArrayInputStream(payloadBytes)
        val payloadClass = extra as Class<out JsonWebToken.Payload>
        val payload = factory.createJsonParser(payloadStream).parseAndClose(payloadClass)
        return JsonWebSignature(header, payload, signatureBytes, signedContentBytes)
    }

    fun putImage(key: String?, image: ImageCacheEntry?) {
        val log = ScanViewEditFormFragment.LOG
        // Replacing an existing key deletes the previous entry's file from disk before the new
        // entry is stored; a new key, or a key mapped to null, deletes nothing.
        log.debug("ImageMap.put(): " + key)
        val images = target as HashMap<String?, ImageCacheEntry?>
        if (images.containsKey(key)) {
            val previous = images.get(key)
            if (previous != null) {
                log.debug("  - deleting " + ScanViewEditFormFragment.describeImageFile(extra as ScanViewEditFormFragment?, previous))
                File(previous.file.absolutePath).delete()
            }
        }
        // put also stores a null image, so a later put for this key finds nothing to delete.
        images.put(key, image)
    }

    @Throws(PreferenceException::class)
    fun setBooleanPreference(key: String?, value: String?) {
        val parsed: Boolean
        try {
            // parseBoolean yields true only for "true" in any letter case; any other text, null
            // included, stores false.
            parsed = java.lang.Boolean.parseBoolean(value)
        } catch (e1: NumberFormatException) {
            throw PreferenceException("Invalid value '" + value + "' for preference " + key, e1)
        }
        // The value goes into the editor cached by getEditor and stays pending until that editor
        // is committed or applied elsewhere.
        getEditor().putBoolean(key, parsed)
    }

    /**
     * The stop runs on the task executor, not on the calling thread. The served WorkManager's
     * Processor takes no stop reason, so reason is not passed on.
     */
    fun stopWork(workSpecId: String, reason: Int) {
        val processor = target as Processor
        (extra as TaskExecutor).executeOnBackgroundThread { processor.stopWork(workSpecId) }
    }

    /**
     * The property map is created on first use and keyed by the tag's annotation type, so a later
     * tag of the same type replaces the earlier one.
     */
    fun withTag(tag: Annotation) {
        if ((extra as HashMap<*, *>?) == null) {
            extra = HashMap<Any?, Any?>()
        }
        (extra as HashMap<Any?, Any?>).put(tag.annotationType(), tag)
    }

    /**
     * Size, format, surface, close and listener removal pass straight to the reader in target;
     * only the acquire calls and the listener setter change behavior.
     */
    override fun getHeight(): Int {
        return (target as ImageReaderProxy).height
    }

    /**
     * Kind 17 sends an authorization request and every other kind a sign-in request to the
     * identity service. That service's client, its callback binder and its request codec are
     * internal to Play services and not part of the served library, so the call reports the
     * service as unreachable and the caller's task fails.
     */
    @Throws(RemoteException::class)
    override fun accept(o: Any, o1: Any) {
        when (kind) {
            17 -> throw RemoteException("Authorization service not available")
            else -> throw RemoteException("Sign-in service not available")
        }
    }

    override fun getWidth(): Int {
        return (target as ImageReaderProxy).width
    }

    /**
     * Runs one call on the auth manager service: the account name (target) and the options bundle
     * (extra) go out with code 2, and the reply bundle's booleanResult decides success.
     */
    @Throws(RemoteException::class, GoogleAuthException::class, IOException::class)
    fun exec(binder: IBinder): Any? {
        val descriptor = "com.google.android.auth.IAuthManagerService"
        val request = Parcel.obtain()
        val reply = Parcel.obtain()
        val bundle: Bundle?
        try {
            // The interface token is written before the arguments so the remote side can check
            // which interface the caller expects.
            request.writeInterfaceToken(descriptor)
            request.writeString(target as String?)
            // A parcelable is written behind a presence flag, 0 for null.
            val options = extra as Bundle?
            if (options == null) {
                request.writeInt(0)
            } else {
                request.writeInt(1)
                options.writeToParcel(request, 0)
            }
            // Flags 0 make this a blocking two-way call, so reply holds the service's answer when
            // transact returns.
            binder.transact(2, request, reply, 0)
            // readException rethrows any exception the service wrote into the reply before the
            // result is read.
            reply.readException()
            // The reply uses the same presence flag: 0 means no bundle.
            bundle = if (reply.readInt() == 0) null else Bundle.CREATOR.createFromParcel(reply)
        } finally {
            // Recycling in finally returns both parcels to the pool even when transact or
            // readException throws.
            request.recycle()
            reply.recycle()
        }
        if (bundle == null) {
            Log.w("GoogleAuthUtil", "Service call returned null.")
            // A missing reply bundle is reported as IOException rather than as an auth failure.
            throw IOException("Service unavailable.")
        }
        // The Error string becomes the exception message; a bundle lacking booleanResult reads as
        // false and also fails.
        val error = bundle.getString("Error")
        if (!bundle.getBoolean("booleanResult")) {
            throw GoogleAuthException(error)
        }
        // Success yields null, so callers learn the outcome only from whether an exception was
        // thrown.
        return null
    }

    override fun close() {
        (target as ImageReaderProxy).close()
    }

    override fun getSurface(): Surface? {
        return (target as ImageReaderProxy).surface
    }

    override fun onFailure2(error: Throwable?) {
        // Kind 21 reports a failed sheet creation, kind 6 a failed spreadsheet query and any other
        // kind a failed spreadsheet creation.
        when (kind) {
            // A new sheet could not be added: the title is named in a toast.
            21 -> (target as com.milerio.android.tecmicrosheets.activities.SheetSelectorActivity)
                .showToast(R.string.microsheets_toast__createSheet_failed, extra as String?)
            6 -> {
                // An ExecutionException is unwrapped to its cause, so the log names the underlying
                // error; one without a cause is described as it is.
                val message = ExceptionUtils.describe(if (error is ExecutionException && error.cause != null) error.cause else error)
                SheetConnectionUpdater.LOG.debug("SheetConnectionQueryTask.getSpreadsheets() failed: ".plus(message))
                ErrorReporter.getInstance().log("GoogleSheetsAPI: Get spreadsheets failed: ".plus(message))
                // Every requested (spreadsheet id, sheet id) pair in target becomes a connected
                // entry marked GET_SHEETS_FAILED, with no titles, so the failure is recorded per
                // connection.
                val connections = ArrayList<SheetConnection>()
                for (entry in target as ArrayList<androidx.core.util.Pair<*, *>>) {
                    val spreadsheetId = entry.first as String?
                    val sheetId = entry.second as Int?
                    val connection = SheetConnection(spreadsheetId, null, sheetId, null, null, null, null)
                    connection.connected = true
                    connection.status = SheetsTransmitResult.GET_SHEETS_FAILED
                    connections.add(connection)
                }
                // extra's job must be a SheetConnectionManager; only when mergeConnections returns
                // true is the database marked ready and the list change announced.
                val manager = (extra as ResponseCallback).job as SheetConnectionManager
                if (manager.mergeConnections(connections)) {
                    DbManager.getInstance().setReady(true)
                    manager.notifyListChanged(false)
                }
            }
            else -> {
                // The text in target fills the toast's format argument; extra is the activity
                // showing it.
                val args = arrayOf<Any?>(target as String?)
                SpreadsheetSelectorActivity.LOG
                (extra as SpreadsheetSelectorActivity).showToast(R.string.microsheets_toast__createSpreadsheet_failed, *args)
            }
        }
    }

    /**
     * The finished source is removed so the registry no longer holds it. extra is the registry's
     * map of pending sources.
     */
    override fun onComplete(task: Task<Any?>) {
        (extra as MutableMap<*, *>).remove(target)
    }

    /**
     * Raising the initial expanded count to Int.MAX_VALUE makes the group show all its children;
     * returning true marks the click as handled.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        (target as PreferenceGroup).initialExpandedChildrenCount = Int.MAX_VALUE
        val adapter = extra as PreferenceGroupAdapter
        // The adapter removes a pending sync before posting a new one, so at most one sync is
        // pending, however often the preference is clicked.
        adapter.onPreferenceHierarchyChange(preference)
        return true
    }

    @Throws(IOException::class)
    override fun writeTo(stream: OutputStream?) {
        // The buffer only flushes on close, so closing the GZIP stream leaves stream open.
        val wrapped = object : BufferedOutputStream(stream) {
            override fun close() {
                try {
                    flush()
                } catch (ignored: IOException) {
                }
            }
        }
        // Closing the GZIP stream writes its trailer into the buffer, and the overridden close
        // then flushes that buffer to stream.
        val output: OutputStream = GZIPOutputStream(wrapped)
        (target as StreamingContent).writeTo(output)
        // Without this close the compressed data and trailer could stay buffered and never reach
        // stream.
        output.close()
    }

    override fun acquireLatestImage(): ImageProxy? {
        // wrapImage attaches the pending tag, if any, to the returned image, and returns null when
        // the reader has no image.
        return wrapImage((target as ImageReaderProxy).acquireLatestImage())
    }

    override fun getImageFormat(): Int {
        return (target as ImageReaderProxy).imageFormat
    }

    override fun getMaxImages(): Int {
        return (target as ImageReaderProxy).maxImages
    }

    /**
     * end jumps the animator to its final state instead of leaving it mid-run; the message is
     * logged only when FragmentManager's verbose logging is enabled.
     */
    override fun onCancel() {
        (target as Animator).end()
        if (Log.isLoggable("FragmentManager", 2)) {
            Log.v("FragmentManager", "Animator from operation " + extra + " has been canceled.")
        }
    }

    override fun acquireNextImage(): ImageProxy? {
        return wrapImage((target as ImageReaderProxy).acquireNextImage())
    }

    override fun onSuccess(o: Any?) {
        // Same kind split as onFailure2: kind 21 reloads sheets, kind 6 builds connections from
        // the fetched spreadsheets, and any other kind tells the activity the spreadsheet was
        // created.
        when (kind) {
            // A new sheet was added: the sheet list is loaded again so that it shows.
            21 -> (target as com.milerio.android.tecmicrosheets.activities.SheetSelectorActivity).loadSheets(1)
            6 -> {
                // For kind 6 the result must be the list of fetched spreadsheets; each requested
                // pair in target is looked up in it by spreadsheet id.
                val spreadsheets = o as List<Spreadsheet>
                val connections = ArrayList<SheetConnection>()
                for (entry in target as ArrayList<androidx.core.util.Pair<*, *>>) {
                    val spreadsheetId = entry.first as String?
                    SheetsDriveProvider.LOG
                    var sheet: Sheet? = null
                    var spreadsheet: Spreadsheet? = null
                    // The loop does not stop at a match, so with duplicate ids the last matching
                    // spreadsheet wins.
                    for (candidate in spreadsheets) {
                        if (candidate.spreadsheetId.equals(spreadsheetId)) {
                            spreadsheet = candidate
                        }
                    }
                    val sheetId = entry.second
                    if (spreadsheet != null) {
                        // The pair's second value must be a non-null Int when the spreadsheet is
                        // found; findSheetById then picks the sheet within it.
                        sheet = SheetsDriveProvider.findSheetById(spreadsheet, sheetId as Int)
                    }
                    val id = entry.first as String?
                    val sheetNumber = sheetId as Int?
                    val connection = SheetConnection(id, null, sheetNumber, null, null, null, null)
                    connection.connected = true
                    // Titles, locale and time zone are copied only when both spreadsheet and sheet
                    // were found; otherwise the connection is marked GET_SHEETS_FAILED, so a
                    // missing sheet inside a found spreadsheet fails on its own.
                    if (spreadsheet != null && sheet != null) {
                        connection.setSpreadsheetTitle(spreadsheet.properties.title)
                        connection.setSheetTitle(sheet.properties.title)
                        connection.setLocale(spreadsheet.properties.locale)
                        connection.setTimeZone(spreadsheet.properties.timeZone)
                    } else {
                        connection.status = SheetsTransmitResult.GET_SHEETS_FAILED
                    }
                    connections.add(connection)
                }
                val manager = (extra as ResponseCallback).job as SheetConnectionManager
                // As in onFailure2, readiness and the list notification follow only a true result
                // from mergeConnections.
                if (manager.mergeConnections(connections)) {
                    DbManager.getInstance().setReady(true)
                    manager.notifyListChanged(false)
                }
            }
            else -> {
                // The created spreadsheet is only cast, to Spreadsheet or null; the activity is
                // notified without it.
                o as Spreadsheet?
                SpreadsheetSelectorActivity.LOG
                (extra as SpreadsheetSelectorActivity).onSpreadsheetCreated()
            }
        }
    }

    override fun clearOnImageAvailableListener() {
        (target as ImageReaderProxy).clearOnImageAvailableListener()
    }

    override fun setOnImageAvailableListener(listener: ImageReaderProxy.OnImageAvailableListener, executor: Executor) {
        // The listener hears of this reader, not of the wrapped one, so it acquires wrapped images.
        val forwarding = ImageReaderProxy.OnImageAvailableListener { listener.onImageAvailable(this) }
        (target as ImageReaderProxy).setOnImageAvailableListener(forwarding, executor)
    }

    fun build(): encoding2.FieldDescriptor {
        val properties: Map<Any?, Any?>
        // Without any withTag call the descriptor gets an empty map.
        if ((extra as HashMap<*, *>?) == null) {
            properties = Collections.emptyMap<Any?, Any?>()
        } else {
            val current = extra as HashMap<Any?, Any?>
            // The copy is wrapped read-only, so later withTag calls on this holder do not change a
            // descriptor already built.
            properties = Collections.unmodifiableMap(HashMap<Any?, Any?>(current))
        }
        // target is the field name and may be null.
        val name = target as String?
        return encoding2.FieldDescriptor(name, properties)
    }

    /**
     * extra holds a one-shot capture request: its tag key and its tag values. Only the first image
     * after it is set carries its tag, and later images get the empty TagBundle. A null image
     * returns null and leaves the pending request in place.
     */
    fun wrapImage(image: ImageProxy?): ImageProxy? {
        if (image == null) {
            return null
        }
        val tags: TagBundle
        if ((extra as Pair<*, *>?) == null) {
            tags = TagBundle.emptyBundle()
        } else {
            val request = extra as Pair<*, *>
            // Only the first value of the request's list is used; an empty list throws
            // IndexOutOfBoundsException.
            val entry = Pair<String, Any?>(request.first as String, (request.second as List<*>).get(0))
            tags = TagBundle.create(entry)
        }
        // Clearing extra makes the request one-shot, whether or not it held a tag.
        extra = null
        // The image info carries the tags and the image's timestamp, with no rotation, an identity
        // transform and an unknown flash state.
        val info = ImmutableImageInfo.create(tags, image.imageInfo.timestamp, 0, Matrix(), 0)
        // The wrapper reports the source image's own width and height as its size.
        return SettableImageProxy(image, Size(image.width, image.height), info)
    }

    fun getCameras(): LinkedHashSet<Any?> {
        // Synchronizing on target, the lock addCameras also holds, gives a consistent view; the
        // result is a fresh set, so callers can change it without touching the repository.
        synchronized(target!!) {
            return LinkedHashSet((extra as LinkedHashMap<Any?, Any?>).values)
        }
    }

    override fun toString(): String {
        // Kinds 4, 15 and 22 have their own text; any other kind falls back to Object.toString.
        when (kind) {
            4 -> {
                // The solver keeps a variable's strength entries to itself, so only the brackets and
                // the variable are printed; a null variable gives "[ ] null".
                val variable = target as androidx.constraintlayout.solver.SolverVariable?
                return "[ ] " + variable
            }
            15 -> {
                // Kind 15 dumps every stored key in sorted order with its string value, for
                // example keys b and a as "  a = 'x';" then "  b = 'y';" between the BASE markers.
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
                // Sorting puts keys in alphabetical order regardless of the map's iteration order;
                // every slot has been filled, so no null reaches the sort.
                Arrays.sort(names)
                while (i1 < count) {
                    val name = names[i1]
                    val line = StringBuilder("  ")
                    try {
                        line.append(name)
                        line.append(" = '")
                        // A value that is not a String makes getString throw ClassCastException,
                        // which prints <error> for that key and moves on to the next.
                        line.append((target as SharedPreferences).getString(name, null))
                        line.append("';")
                    } catch (e: PreferenceException) {
                        line.append("<error>")
                    } catch (e: ClassCastException) {
                        line.append("<error>")
                    }
                    builder.append(line.append("\n"))
                    i1++
                }
                return builder.append("} -- BASE\n").toString()
            }
            22 -> {
                // Kind 22 reverses the parsing constructor: prefix "abc" with a UUID gives
                // "abc:<uuid>", a UUID alone gives the UUID text, and a missing UUID gives
                // "abc:null" with a prefix or "null" without one.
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
                return text.toString()
            }
            else -> return super.toString()
        }
    }

    fun getDependentWorkIds(prerequisiteId: String?): ArrayList<String?> {
        val statement = RoomSQLiteQuery.acquire("SELECT work_spec_id FROM dependency WHERE prerequisite_id=?", 1)
        // A null prerequisite binds SQL NULL, and since prerequisite_id=NULL is never true, that
        // returns an empty list.
        if (prerequisiteId == null) {
            statement.bindNull(1)
        } else {
            statement.bindString(1, prerequisiteId)
        }
        val database: WorkDatabase = target as WorkDatabase_Impl
        // Room rejects this blocking query inside a suspending transaction, before the cursor is
        // opened.
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = database.query(statement, null)
        val ids: ArrayList<String?>
        try {
            // The list is sized to the row count; each row adds one id, or null when the column is
            // NULL.
            ids = ArrayList(cursor.count)
            while (cursor.moveToNext()) {
                ids.add(if (cursor.isNull(0)) null else cursor.getString(0))
            }
        } finally {
            // The finally block closes the cursor and releases the statement back to Room's pool
            // even when reading fails.
            cursor.close()
            statement.release()
        }
        return ids
    }

    fun getEditor(): SharedPreferences.Editor {
        // The editor is created on the first call and reused, so several setBooleanPreference
        // calls collect into one editor; nothing here commits it.
        if ((extra as SharedPreferences.Editor?) == null) {
            extra = (target as SharedPreferences).edit()
        }
        return extra as SharedPreferences.Editor
    }

    /**
     * false answers with a finished task and true continues with the target task. The crash
     * reporter whose cached reports this deleted or sent is not a served library, so only the
     * decision between the two tasks is kept.
     */
    override fun then(value: Any?): Task<Any?> {
        // The value must be a non-null Boolean; null fails the cast.
        val send = value as Boolean
        if (!send) {
            return Tasks.forResult(null)
        }
        return target as Task<Any?>
    }

    @Throws(InitializationException::class)
    fun addCameras(factory: CameraFactory) {
        // Holding the lock on target keeps getCameras from seeing a half-filled map.
        synchronized(target!!) {
            try {
                // The ids are copied into a set first, so the loop does not iterate the factory's
                // own collection; a repeated id replaces the camera stored earlier.
                for (id in LinkedHashSet(factory.availableCameraIds)) {
                    androidx.camera.core.Logger.d("CameraRepository", "Added camera: " + id)
                    (extra as LinkedHashMap<Any?, Any?>).put(id, factory.getCamera(id))
                }
            } catch (e: CameraUnavailableException) {
                // A camera that cannot be opened aborts the loop as InitializationException, and
                // cameras added before it stay in the map.
                throw InitializationException(e)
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
            // For a positive groupSize the result equals count / groupSize: with count 5 and
            // groupSize 2, inGroup reaches 2 twice, each time adding a group and resetting, and
            // the leftover single item adds none, giving 2; a count of zero or less gives 0.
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
            return if (inGroup + 1 > groupSize) groups + 1 else groups
        }
    }
}
