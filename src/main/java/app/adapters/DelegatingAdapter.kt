package app.adapters

import android.content.ContentProviderClient
import android.database.Cursor
import android.graphics.Point
import android.graphics.Rect
import android.net.Uri
import android.os.RemoteException
import android.util.Log

import com.android.billingclient.api.ProxyBillingActivityV2
import com.google.android.gms.internal.play_billing.p1_2
import com.google.api.services.oauth2.model.Userinfo
import com.milerio.android.bluescanner.office.accounts.SignInActivity

import java.io.IOException
import java.io.StringWriter
import java.net.UnknownHostException
import java.util.LinkedHashMap
import java.util.TreeMap
import java.util.concurrent.TimeoutException

import async.CompletionCallback

import coroutines.impl.StateHolder
import coroutines.impl.SuspendCallable

import app.scan.datawedge.DetectedBarcode

import store.ActiveState
import store.Flow
import store.InitialState
import store.OrderedState
import store.State
import store.TerminalState

import signin.SignInError

import app.functions.BinaryFunction

import wrappers.FlowWrapper

import migration.Migration

import errors.UnexpectedStateException

import sentinels.SentinelHolder

import cloudsync.ResultCallback

import barcode.BarcodeInfo

import provider.QueryProvider

import listeners.SuccessListener

import activityresult.ActivityResult
import activityresult.ActivityResultListener

class DelegatingAdapter : Flow, SuccessListener<Userinfo>, ResultCallback, BarcodeInfo, QueryProvider, ActivityResultListener<ActivityResult> {

    @JvmField
    var delegate: Any? = null

    constructor()

    constructor(delegate: Any?) {
        this.delegate = delegate
    }

    /**
     * A count of 2 builds the map used by addMigrations. Any other value builds a state holder in
     * the default initial state.
     */
    constructor(states: Int) {
        val delegate: Any
        when (states) {
            2 -> delegate = LinkedHashMap<Any?, Any?>()
            else -> delegate = StateHolder(InitialState.DEFAULT)
        }
        this.delegate = delegate
    }

    override fun updateData(transform: BinaryFunction, callback: CompletionCallback): Any? {
        val wrapper = FlowWrapper(transform, null)
        return (delegate as Flow).updateData(wrapper, callback)
    }

    override fun getContext(): SuspendCallable? {
        var flow = delegate
        flow = flow as Flow
        return flow.getContext()
    }

    override fun getDisplayValue(): String {
        var barcode = delegate
        barcode = barcode as DetectedBarcode
        return barcode.displayValue
    }

    override fun getFlags(): Int {
        var barcode = delegate
        barcode = barcode as DetectedBarcode
        return barcode.flags
    }

    override fun getBoundingBox(): Rect? {
        var barcode = delegate
        barcode = barcode as DetectedBarcode
        val points = barcode.cornerPoints

        if (points != null) {
            // The bounds start at the extremes so the first point sets all four edges. Corners
            // (2,5) and (8,1) give Rect(2, 1, 8, 5). An empty array leaves the extremes in place
            // and gives an inverted Rect.
            var left = Int.MAX_VALUE
            var right = Int.MIN_VALUE
            var top = Int.MAX_VALUE
            var bottom = Int.MIN_VALUE
            for (i in points.indices) {
                val point = points[i]
                left = Math.min(left, point.x)
                right = Math.max(right, point.x)
                top = Math.min(top, point.y)
                bottom = Math.max(bottom, point.y)
            }
            return Rect(left, top, right, bottom)
        }
        return null
    }

    override fun getFormat(): Int {
        var barcode = delegate
        barcode = barcode as DetectedBarcode
        return barcode.format
    }

    override fun getCornerPoints(): Array<Point>? {
        var barcode = delegate
        barcode = barcode as DetectedBarcode
        return barcode.cornerPoints
    }

    override fun getText(): String {
        var barcode = delegate
        barcode = barcode as DetectedBarcode
        return barcode.text
    }

    override fun onFailure(e: Throwable) {
        var activity = delegate
        activity = activity as SignInActivity
        // Network failures leave pendingRequest as it is. Every other failure clears it and
        // reports access denied.
        if (e is UnknownHostException || e is TimeoutException) {
            val vm = activity.viewModel
            vm.reportResult(SignInError.GOOGLE_NETWORK_ISSUE)
            return
        }
        val vm = activity.viewModel
        vm.pendingRequest = null
        vm.reportResult(SignInError.GOOGLE_ACCESS_DENIED)
    }

    override fun onSuccess(result: Userinfo) {
        var activity = delegate
        activity = (activity as SignInActivity)
        val vm = activity.viewModel
        vm.pendingRequest = null
        vm.reportResult(SignInError.GOOGLE_ACCESS_GRANTED)
    }

    override fun query(uri: Uri, projection: Array<String>?, args: Array<String>?): Cursor? {
        val obj = delegate
        // A null client returns null without querying.
        val client = obj as ContentProviderClient? ?: return null
        try {
            return client
                .query(
                    uri,
                    projection,
                    "query = ?",
                    args,
                    null,
                    null,
                )
        } catch (ex: RemoteException) {
            // A RemoteException becomes a null cursor instead of propagating.
            Log.w("FontsProvider", "Unable to query the content provider", ex)
            return null
        }
    }

    fun getState(): State? {
        val holder = delegate as StateHolder
        val sentinel = SentinelHolder.NONE
        val value = StateHolder.STATE_UPDATER.get(holder)

        // the holder keeps a sentinel in place of null
        return (if (value === sentinel) null else value) as State?
    }

    /**
     * Lock-free update: the holder's value is read, a replacement is chosen, and compareAndSet
     * retries until no other thread changed the value in between.
     */
    fun updateState(newState: State) {
        var holder: StateHolder
        var expected: Any?
        var update: Any?

        do {
            holder = delegate as StateHolder
            val sentinel = SentinelHolder.NONE
            expected = StateHolder.STATE_UPDATER.get(holder)
            // The stored sentinel stands for no state, so it is turned into null before the rules
            // below are applied.
            if (expected === sentinel) {
                expected = null
            }
            var next = expected as State?

            when {
                // A terminal state or the default initial state is always replaced. A null current
                // state matches no branch and throws.
                next is TerminalState || next == InitialState.DEFAULT -> {
                    next = newState
                }
                next is OrderedState -> {
                    // only a newer state replaces the current one
                    if (newState.order > next.order) {
                        next = newState
                    }
                }
                next is ActiveState -> {
                    // the current state is kept
                }
                else -> throw UnexpectedStateException()
            }

            // The sentinel is put back so the expected value matches what the holder actually
            // stores, and a null next is stored as the sentinel too.
            if (expected == null) {
                expected = sentinel
            }
            update = next ?: sentinel
        } while (!holder.compareAndSet(expected, update))
    }

    override fun handleResult(result: ActivityResult) {
        var activity = delegate
        activity = activity as ProxyBillingActivityV2

        val data = result.intent
        val responseCode = p1_2.d(data, "ProxyBillingActivityV2").a

        val resultReceiver = activity.q0
        // The receiver gets the response code even when the intent is null, in which case the
        // extras are null.
        resultReceiver?.send(
            responseCode,
            if (data == null) null else data.extras
        )

        val resultCode = result.resultCode
        // This is only logged, and the activity finishes either way.
        if (resultCode != -1 || responseCode != 0) {
            p1_2.g(
                "ProxyBillingActivityV2",
                "External offer dialog finished with resultCode: $resultCode and billing's responseCode: $responseCode"
            )
        }

        activity.finish()
    }

    fun addMigrations(vararg migrations: Migration) {
        var migrationsByStart = delegate
        migrationsByStart = migrationsByStart as LinkedHashMap<Int, TreeMap<Int, Migration>>

        var i = 0
        while (i < migrations.size) {
            val migration = migrations[i]
            val start = migration.startVersion

            // Migrations are grouped by start version, and each group is kept sorted by end
            // version.
            var targetMap = migrationsByStart.get(start)

            if (targetMap == null) {
                targetMap = TreeMap<Int, Migration>()
                migrationsByStart.put(start, targetMap)
            }
            val end = migration.endVersion

            // A later migration with the same start and end replaces the earlier one, and only a
            // warning is logged.
            if (targetMap.containsKey(end)) {
                Log.w("ROOM", "Overriding migration ${targetMap.get(end)} with $migration")
            }
            targetMap.put(end, migration)

            i++
        }
    }

    override fun close() {
        // A null delegate makes close a no-op.
        val client = delegate as ContentProviderClient?
        client?.release()
    }

    fun serialize(doc: Any?): String {
        val writer = StringWriter()
        try {
            val config = delegate as SentReceivedTimes

            val channel = Channel(writer, config.objectEncoders, config.valueEncoders, config.fallbackEncoder, config.ignoreNullValues)

            channel.add(doc)
            channel.close()
            channel.writer.flush()
        } catch (ce: IOException) {
            // ignored; whatever was written so far is returned
        }

        return writer.toString()
    }

}
