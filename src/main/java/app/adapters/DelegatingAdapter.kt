package app.adapters

import android.content.ContentProviderClient
import android.database.Cursor
import android.graphics.Point
import android.graphics.Rect
import android.net.Uri
import android.os.RemoteException
import android.util.Log

import android.app.Activity

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.room.migration.Migration

import com.google.api.services.oauth2.model.Userinfo
import com.google.firebase.encoders.DataEncoder
import com.milerio.android.bluescanner.office.accounts.SignInActivity

import java.io.IOException
import java.io.StringWriter
import java.net.UnknownHostException
import java.util.LinkedHashMap
import java.util.TreeMap
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicReference

import signin.SignInError

import cloudsync.ResultCallback

class DelegatingAdapter : ResultCallback<Userinfo>, ActivityResultCallback<ActivityResult> {

    @JvmField
    var delegate: Any? = null

    constructor()

    constructor(delegate: Any?) {
        this.delegate = delegate
    }

    /**
     * A count of 2 builds the map used by addMigrations. Any other value builds a state holder
     * that holds no state yet.
     */
    constructor(states: Int) {
        val delegate: Any
        when (states) {
            2 -> delegate = LinkedHashMap<Any?, Any?>()
            else -> delegate = AtomicReference<Any?>(null)
        }
        this.delegate = delegate
    }

    override fun onFailure2(e: Throwable) {
        var activity = delegate
        activity = activity as SignInActivity
        // Network failures leave runningTask as it is. Every other failure clears it and
        // reports access denied.
        if (e is UnknownHostException || e is TimeoutException) {
            val vm = activity.viewModel
            vm.setTaskState(SignInError.GOOGLE_NETWORK_ISSUE)
            return
        }
        val vm = activity.viewModel
        vm.runningTask = null
        vm.setTaskState(SignInError.GOOGLE_ACCESS_DENIED)
    }

    override fun onSuccess(result: Userinfo?) {
        var activity = delegate
        activity = (activity as SignInActivity)
        val vm = activity.viewModel
        vm.runningTask = null
        vm.setTaskState(SignInError.GOOGLE_ACCESS_GRANTED)
    }

    fun query(uri: Uri, projection: Array<String>?, args: Array<String>?): Cursor? {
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

    /**
     * The store's state kinds and their ordering are not part of a served library, so the holder
     * keeps whatever state was set last; null means no state yet.
     */
    fun getState(): Any? {
        return (delegate as AtomicReference<*>).get()
    }

    fun updateState(newState: Any) {
        (delegate as AtomicReference<Any?>).set(newState)
    }

    /**
     * The billing library's proxy activity and its result receiver are internal to the library, so
     * only the response code in the result's extras is read and logged, and the activity
     * finishes either way.
     */
    override fun onActivityResult(result: ActivityResult) {
        val activity = delegate as Activity

        val data = result.data
        // A missing intent or extra counts as response code 6, an error.
        val responseCode = data?.extras?.getInt("RESPONSE_CODE", 6) ?: 6

        val resultCode = result.resultCode
        if (resultCode != -1 || responseCode != 0) {
            Log.w(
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

    fun close() {
        // A null delegate makes close a no-op.
        val client = delegate as ContentProviderClient?
        client?.release()
    }

    fun serialize(doc: Any?): String {
        val writer = StringWriter()
        try {
            // The encoder writes the document as JSON into the writer and flushes it.
            (delegate as DataEncoder).encode(doc!!, writer)
        } catch (ce: IOException) {
            // ignored; whatever was written so far is returned
        }

        return writer.toString()
    }

}
