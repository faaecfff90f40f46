package app.common

import a2.k2_2
import a2.u_2
import a2.z_2

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.camera.camera2.internal.compat.quirk.ExtraCroppingQuirk
import androidx.camera.core.impl.l1_2
import androidx.core.content.FileProvider
import androidx.lifecycle.d0_2
import androidx.lifecycle.t_2
import androidx.viewpager2.widget.ViewPager2
import androidx.work.impl.WorkDatabase_Impl

import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.navigation.NavigationView
import com.milerio.android.bluescanner.office.R
import com.milerio.android.bluescanner.office.connections.ConnectionManager
import com.milerio.android.bluescanner.office.connections.SheetConnection
import com.milerio.android.bluescanner.wizard.WizardActivity
import com.milerio.bluetooth.android.AndroidBluetoothAdapter
import com.milerio.bluetooth.android.sdk1x.GerdavaxBluetoothAdapter
import com.milerio.bluetooth.android.sdk2x.OfficialBluetoothAdapter
import com.milerio.bluetooth.android.sdk2x.OfficialBluetoothAdapterV10

import ec.a1_2

import app.scan2.l0

import j.g0_2

import java.io.UnsupportedEncodingException
import java.nio.charset.StandardCharsets
import java.util.Objects
import java.util.UUID

import p.c0_2
import p.v_2

import app.scan.datawedge.cf_2

import app.util.a6_2

/**
 * Behaviour depends on kind, and each method casts target to the type it expects, so calling a
 * method meant for another kind throws ClassCastException.
 */
open class MultiHandler(
    @JvmField val kind: Int,
    @JvmField var target: Any?,
) : p.i_2, u_2, gc.b_2, hh.d_2, d0_2, w1.b_2, y7.e_2, b2.u_2, g.b_2, n8.g_2, p6.k, v_2, y7.c_2 {

    constructor(activity: AppCompatActivity, listener: jh.f_2) : this(
        kind = 20,
        target = run {
            val callback = g3.g0_2(3)
            activity.o(rc.c_2(20, listener), callback)
        }
    )

    companion object {
        @JvmStatic
        fun selectCredentialProvider(handler: MultiHandler): h2.i_2? {
            val sdk = Build.VERSION.SDK_INT
            var provider: h2.i_2? = null
            // On SDK 34 and above the provider from h2.m_2 wins when available on the device; the
            // providers declared in service metadata are the fallback.
            if (sdk >= 34) {
                val genericProvider = h2.m_2(handler.target as ContextWrapper)
                if (genericProvider.isAvailableOnDevice()) {
                    provider = genericProvider
                }
                if (provider == null) {
                    provider = handler.findCredentialProvider()
                }
            } else if (sdk <= Build.VERSION_CODES.TIRAMISU) {
                provider = handler.findCredentialProvider()
            }
            return provider
        }

        @JvmField
        var instance: MultiHandler? = null
    }

    constructor(kind: Int, z1: Boolean) : this(
        kind = kind,
        target = null,
    )

    /**
     * Builds seven controllers in this order, three of them sharing tracker b; allConstraintsMet
     * walks this list.
     */
    constructor(trackers: s4.l_2) : this(
        kind = 28,
        target = run {
            val tracker = trackers.b as e9.q_2
            nj.j_2.e(
                r4.a_2(trackers.a as e9.q_2, 0),
                r4.a_2(trackers.d as s4.a_2),
                r4.a_2(trackers.c as e9.q_2, 4),
                r4.a_2(tracker, 2),
                r4.a_2(tracker, 3),
                r4.g_2(tracker),
                r4.f_2(tracker),
            )
        },
    )

    constructor(text: EditText) : this(
        kind = 5,
        target = e_2(text),
    )

    constructor(impl: WorkDatabase_Impl) : this(
        kind = 0,
        target = impl,
    ) {
        b_2(impl, 3)
    }

    /**
     * Kinds 4, 8 and 23 get their own target; every other kind gets the ExtraCroppingQuirk lookup.
     */
    constructor(kind: Int) : this(kind, null) {
        when (kind) {
            4 -> target = (
                    if (Build.VERSION.SDK_INT >= 26) b2.m_2(this)
                    else b2.l_2(this)
                    )

            8 -> {
                val config = l1_2.c()
                target = config
                var targetClass: Any? = null
                try {
                    // A missing option shows up as IllegalArgumentException and is treated as
                    // unset.
                    targetClass = config.f(i0.l_2.P)
                } catch (_: IllegalArgumentException) {
                }
                val configuredClass = targetClass as Class<*>?
                if (configuredClass != null && configuredClass != d0.u_2::class.java) {
                    throw IllegalArgumentException(
                        "Invalid target class configuration for $this: $configuredClass"
                    )
                }
                val mutableConfig = target as l1_2
                mutableConfig.l(i0.l_2.P, d0.u_2::class.java)
                var targetName: Any? = null
                try {
                    targetName = mutableConfig.f(i0.l_2.O)
                } catch (_: IllegalArgumentException) {
                }
                // Without a configured name, derive a unique one from the target class
                if (targetName == null) {
                    // Gives a name such as "<canonical name>-<random UUID>", so every unnamed
                    // config gets a distinct one.
                    mutableConfig.l(
                        i0.l_2.O,
                        "${d0.u_2::class.java.canonicalName}-${UUID.randomUUID()}"
                    )
                }
            }

            23 -> {
                target = a0.c_2(11, ge.a_2.o)
            }

            else -> {
                target = z.a_2.a.q(ExtraCroppingQuirk::class.java)
            }
        }
    }

    override fun H(k1: p.k?, item: MenuItem?): Boolean {
        when (kind) {
            6 -> {
                target as NavigationView
                return false
            }

            else -> return false
        }
    }

    fun putStringValue(value: Any?, name: String?) {
        // Null values are skipped rather than stored; other values are stored through toString.
        if (value == null) {
            return
        }
        (target as HashMap<String?, String?>)[name] = value.toString()
    }

    override fun b(k1: p.k?, z1: Boolean) {
        if (k1 is c0_2) {
            k1.z.k().c(false)
        }
        val callback = (target as q.k).Q
        callback?.b(k1, z1)
    }

    /**
     * A controller counts only if it applies to the work spec and reports a constraint for its
     * tracker's current value; true means none did.
     */
    fun allConstraintsMet(workSpec: o_2): Boolean {
        val constrained = ArrayList<Any?>()
        for (item in target as List<*>) {
            val controller = item as r4.e_2
            if (controller.b(workSpec) && controller.c(controller.a.h())) {
                constrained.add(item)
            }
        }
        if (constrained.isNotEmpty()) {
            l4.s_2.d()
                .a(
                    q4.h.a,
                    "Work " + workSpec.a + " constrained by " + nj.i_2.o(
                        constrained, null, null, null, q4.f_2.q, 31
                    )
                )
        }
        return constrained.isEmpty()
    }

    @Throws(nd.c_2::class)
    fun decodeReedSolomon(bs: ByteArray?, i: Int, i1: Int, i3: Int, i4: Int) {
        val rsDecoder = target as a0.c_2
        val i5 = i1 + i3
        // With i4 of 0 all bytes are used; 1 or 2 takes only even or odd positions. For example,
        // i1=10, i3=6, i4=2 reads positions 1,3,…,15 into 8 slots and passes 3 as the count.
        val i6 = if (i4 == 0) 1 else 2

        val iArr = IntArray(
            (i5) / i6
        )
        for (i8 in 0 until i5) {
            if (i4 == 0 || i8 % 2 == i4 - 1) {
                iArr[i8 / i6] = bs!![i8 + i].toInt() and 0xFF
            }
        }
        try {
            rsDecoder.n(iArr, i3 / i6)
        } catch (e: ge.c_2) {
            // Decoder failures reach callers only as nd.c_2.
            throw nd.c_2.a()
        }
        // Only the first i1 positions are written back; the trailing i3 stay untouched.
        for (i7 in 0 until i1) {
            if (i4 == 0 || i7 % 2 == i4 - 1) {
                bs!![i7 + i] = iArr[i7 / i6].toByte()
            }
        }
    }

    override fun e(o: Any?) {
        val lock = (target as o7.g_2).e
        // H is cleared and the request read under the same lock; b runs after the lock is
        // released.
        val request = synchronized(lock) {
            lock.H = false
            (lock.L as a3.f_2).c as p6.j_2?
        }
        if (request != null) {
            (lock.M as o7.a_2).b(request, 2441)
        }
    }

    override fun f(o: Any?) {
        val owner = o as t_2?
        if (owner != null) {
            val fragment = target as g3.l_2
            if (fragment.Z0) {
                val view = fragment.j0()
                // The view becomes the dialog's content view, so it must not already have a
                // parent.
                if (view.parent != null) {
                    throw java.lang.IllegalStateException(
                        "DialogFragment can not be attached to a container view"
                    )
                }

                if (fragment.d1 != null) {
                    if (Log.isLoggable("FragmentManager", Log.DEBUG)) {
                        Log.d(
                            "FragmentManager", ("DialogFragment " + this
                                    + " setting the content view on " + fragment.d1)
                        )
                    }
                    fragment.d1.setContentView(view)
                }
            }
        }
    }

    override fun g(task: y7.n_2) {
        val exception = task.g()
        // With no exception, task.d selects p(null) over passing the result to m.
        if (exception == null) {
            if (task.d) {
                (target as hk.f_2).p(null)
            } else {
                (target as hk.f_2).m(task.h())
            }
        } else {
            (target as hk.f_2).m(cf_2.a(exception))
        }
    }

    override fun get(): Any {
        val subContext = (target as gc.c_2).q
        return a1_2(subContext as Context)
    }

    override fun h(view: View): Boolean {
        // The page index comes from the view argument, but the scroll is applied to the pager held
        // in target, and only when n0 is set.
        val i = (view as ViewPager2).M - 1
        val pager = (target as i_2).Q as ViewPager2
        if (pager.n0) {
            pager.d(i, true)
        }
        return true
    }

    override fun i(z1: Boolean) {
        val capture = target as ef.f_2
        if (z1) {
            val activity = capture.a
            val context: Context = capture.a
            // The authority is "<package name>.provider", so it must match the declared
            // FileProvider.
            val uri: Uri = FileProvider.d(
                activity, context.packageName + ".provider", capture.c
            )
            try {
                capture.e.a(uri)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(
                    context, R.string.commons_toast_cannot_resolve_activity,
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
        } else {
            // A false result drops the pending file reference.
            capture.c = null
        }
    }

    fun resolveLoader(i: Int): b2.k? {
        return null
    }

    fun resolveCallbacks(i: Int): b2.k? {
        return null
    }

    @Throws(bi.d_2::class)
    fun createBluetoothAdapter(): AndroidBluetoothAdapter? {
        if (Build.MODEL == "sdk") {
            throw bi.d_2("Bluetooth disabled on SDK")
        }

        // If SDK_INT cannot be read reflectively, 3 is assumed, selecting the oldest adapter.
        var sdk = 3

        try {
            sdk = Build.VERSION::class.java.getDeclaredField("SDK_INT").getInt(null)
        } catch (e: Throwable) {
        }

        // Below 5 uses the Gerdavax adapter, 5 to 9 the official one, and 10 or above the V10
        // variant; any construction failure is rethrown as bi.d_2.
        try {
            return if (sdk < 5) {
                GerdavaxBluetoothAdapter(target as Context)
            } else if (sdk < 10) {
                OfficialBluetoothAdapter(target as Context)
            } else {
                OfficialBluetoothAdapterV10(target as Context)
            }
        } catch (e: Throwable) {
            throw bi.d_2(
                "Unexcepted error for SDK " + Build.VERSION.SDK_INT, e
            )
        }
    }

    override fun n() {
        (target as g3.a1_2).a()
    }

    override fun u(view: View?, insets: k2_2): k2_2 {
        val layout = target as CollapsingToolbarLayout
        // Insets are kept only when the layout fits system windows; layout is requested only when
        // the stored value changes.
        val newInsets = if (layout.fitsSystemWindows) insets else null
        if (!Objects.equals(layout.A0, newInsets)) {
            layout.A0 = newInsets
            layout.requestLayout()
        }
        return insets.a.c()
    }

    override fun o(k1: p.k?): Boolean {
        val presenter = target as q.k
        // The presenter's own L menu is ignored; for others r0 is recorded before the callback,
        // and no callback means false.
        if (k1 === presenter.L) {
            return false
        }
        presenter.r0 = (k1 as c0_2).A.a
        val callback = presenter.Q
        return callback?.o(k1) ?: false
    }

    override fun onSuccess(o: Any?) {
        val owner = target as l0
        owner.c()
        owner.f = false
    }

    override fun v(k1: p.k?) {
        // Kind 6 does nothing. Otherwise an open panel is closed; the menu opens only if
        // onPreparePanel accepts it.
        when (kind) {
            6 -> {
            }

            else -> {
                val bar = target as g0_2
                val panelOpen = bar.a.a.u()
                val callback = bar.b
                if (panelOpen) {
                    callback.onPanelClosed(108, k1)
                    return
                }
                if (callback.onPreparePanel(0, null, k1)) {
                    callback.onMenuOpened(108, k1)
                }
            }
        }
    }

    fun onCommandSent(i: Int, i1: Int, bundle: Bundle?): Boolean {
        return false
    }

    fun hideKeyboard() {
        val view = target as View?
        if (view != null) {
            val context = view.context
            val inputMethodManager = context.getSystemService("input_method") as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    fun focusAndShowKeyboard() {
        // A null target does nothing.
        val view = target as View? ?: return
        val focused: View?
        if (!view.isInEditMode && !view.onCheckIsTextEditor()) {
            focused = view.rootView.findFocus()
        } else {
            view.requestFocus()
            focused = view
        }
        // Without a focused view, fall back to the content view
        val focusSearch = focused ?: view.rootView.findViewById<View>(android.R.id.content)
        // The task is posted only when the chosen view has window focus.
        if (focusSearch != null && focusSearch.hasWindowFocus()) {
            focusSearch
                .post(
                    z_2(0, focusSearch)
                )
        }
    }

    private fun setActionRowTopMargin(k1: p.k?) {
    }

    override fun t(o: Any?) {
        val result = o as g.a_2
        // Only a result code of -1 creates a connection; any other result leaves the stored
        // connections as they are.
        if (result.q == -1) {
            val intent = result.H!!
            val spreadsheetConnection = SheetConnection(
                intent.getStringExtra("SPREADSHEET_ID"),
                intent.getStringExtra("SPREADSHEET_TITLE"),
                intent.getIntExtra("SHEET_ID", -1),
                intent.getStringExtra("SHEET_TITLE"),
                "A:A",
                intent.getStringExtra("SPREADSHEET_INFO_LOCALE"),
                intent.getStringExtra("SPREADSHEET_INFO_TIMEZONE")
            )

            val connections = ConnectionManager.getInstance()

            val connectionsDao = connections.sheetConnections
            // replace the stored connections with the created connection
            val list = connectionsDao.getAll()
            // Settings are copied from the first existing connection before the list is replaced.
            if (!list.isEmpty()) {
                spreadsheetConnection.copySettingsFrom(list[0] as SheetConnection)
            }
            // Clear, add and save happen under the DAO's lock, so code holding that lock never
            // sees the emptied list.
            synchronized(connectionsDao) {
                connectionsDao.items.clear()
                connectionsDao.items.add(spreadsheetConnection)
                connectionsDao.save(true)
            }

            (target as WizardActivity).onConnectionCreated()
        }
    }

    override fun toString(): String {
        when (kind) {
            21 -> {
                try {
                    // Encoding failure yields the literal text "null" instead of throwing.
                    return "toas-01.ashx?" + a6_2.a(
                        StandardCharsets.UTF_8.name(),
                        target as HashMap<String?, String?>,
                    )
                } catch (e: UnsupportedEncodingException) {
                }
                return "null"
            }

            else -> return super.toString()
        }
    }

    fun findCredentialProvider(): h2.i_2? {
        val context: Context = target as ContextWrapper
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 132)
        // Collect the provider class names declared in the services' metadata
        val classNames = ArrayList<String>()
        val services = packageInfo.services
        if (services != null) {
            for (info in services) {
                val metaData = info.metaData
                if (metaData != null) {
                    val string = metaData.getString("androidx.credentials.CREDENTIAL_PROVIDER_KEY")
                    if (string != null) {
                        classNames.add(string)
                    }
                }
            }
        }
        val candidates = nj.i_2.t(classNames)
        if (candidates.isEmpty()) {
            return null
        }
        var provider: h2.i_2? = null
        // Classes that fail to load, construct or cast are skipped; a second available provider
        // makes the result null.
        for (className in candidates as List<String>) {
            try {
                val instance = Class.forName(className).getConstructor(Context::class.java).newInstance(context)
                val candidate = instance as h2.i_2
                if (!candidate.isAvailableOnDevice()) {
                    continue
                }
                if (provider == null) {
                    provider = candidate
                    continue
                }
                Log.i("CredProviderFactory", "Only one active OEM CredentialProvider allowed")
            } catch (e: Throwable) {
                continue
            }
            return null
        }
        return provider
    }
}
