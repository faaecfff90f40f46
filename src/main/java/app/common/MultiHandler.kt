/*
 * Routes many unrelated callbacks through one object. Each constructor fixes a numeric kind and
 * stores in target the object that kind works on, such as a result launcher, a list of constraint
 * controllers, a camera options bundle, a Reed-Solomon decoder, a View or a string map. Every
 * callback or helper casts target to the type it needs, so calling a method on a handler built for
 * another kind fails with a ClassCastException. A few methods also branch on kind itself. Target
 * is mutable: the kind-only constructor overwrites it after the primary constructor has set it to
 * null, and i can clear it later.
 */
package app.common

import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.menu.BaseMenuPresenter
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPresenter
import androidx.appcompat.view.menu.SubMenuBuilder
import androidx.camera.camera2.internal.compat.quirk.DeviceQuirks
import androidx.camera.camera2.internal.compat.quirk.ExtraCroppingQuirk
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.impl.MutableOptionsBundle
import androidx.camera.core.internal.TargetConfig
import androidx.core.os.CancellationSignal
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.core.view.accessibility.AccessibilityNodeProviderCompat
import androidx.core.view.accessibility.AccessibilityViewCommand
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import androidx.work.Logger
import androidx.work.impl.WorkDatabase_Impl
import androidx.work.impl.constraints.controllers.BatteryChargingController
import androidx.work.impl.constraints.controllers.BatteryNotLowController
import androidx.work.impl.constraints.controllers.ConstraintController
import androidx.work.impl.constraints.controllers.NetworkConnectedController
import androidx.work.impl.constraints.controllers.NetworkMeteredController
import androidx.work.impl.constraints.controllers.NetworkNotRoamingController
import androidx.work.impl.constraints.controllers.NetworkUnmeteredController
import androidx.work.impl.constraints.controllers.StorageNotLowController
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.utils.taskexecutor.TaskExecutor

import app.scan3.ScanListener
import app.scan4.Dispatcher

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.navigation.NavigationView
import com.google.zxing.ChecksumException
import com.google.zxing.common.reedsolomon.GenericGF
import com.google.zxing.common.reedsolomon.ReedSolomonDecoder
import com.google.zxing.common.reedsolomon.ReedSolomonException
import com.milerio.android.bluescanner.wizard.WizardActivity
import com.milerio.bluetooth.android.AndroidBluetoothAdapter
import com.milerio.bluetooth.android.sdk1x.GerdavaxBluetoothAdapter
import com.milerio.bluetooth.android.sdk2x.OfficialBluetoothAdapter
import com.milerio.bluetooth.android.sdk2x.OfficialBluetoothAdapterV10

import kotlinx.coroutines.CancellableContinuation

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.util.UUID

/**
 * kind is read only where a method branches on it. target is untyped, and each method casts it on
 * use.
 */
open class MultiHandler(
    @JvmField val kind: Int,
    @JvmField var target: Any?,
) : MenuBuilder.Callback, OnApplyWindowInsetsListener, Observer<Any?>,
    CancellationSignal.OnCancelListener, OnCompleteListener<Any?>, AccessibilityViewCommand,
    ActivityResultCallback<Any?>, MenuPresenter.Callback {

    /** Kind 20: the launcher of the scanner activities; their result goes to the listener. */
    constructor(activity: AppCompatActivity, listener: ScanListener) : this(
        kind = 20,
        target = activity.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            Dispatcher(20, listener) as ActivityResultCallback<ActivityResult>,
        )
    )

    companion object {
        // Delegates to the handler's own lookup, so the handler's target must be a ContextWrapper.
        @JvmStatic
        fun selectCredentialProvider(handler: MultiHandler): Any? {
            // Reduced: the framework provider of SDK 34 and above is not in the served libraries,
            // so on every level the providers declared in service metadata decide.
            return handler.findCredentialProvider()
        }

        // Static slot that starts as null. Through JvmField, Java code sees it as a plain field.
        @JvmField
        var instance: MultiHandler? = null
    }

    /**
     * z1 is ignored and target stays null. hideKeyboard and focusAndShowKeyboard then return
     * early, while methods that cast without a null check fail until target is set.
     */
    constructor(kind: Int, z1: Boolean) : this(
        kind = kind,
        target = null,
    )

    /**
     * Builds seven controllers in this order, the last four on the network state tracker;
     * allConstraintsMet walks this list.
     */
    constructor(context: Context, taskExecutor: TaskExecutor) : this(
        kind = 28,
        target = listOf<ConstraintController<*>>(
            BatteryChargingController(context, taskExecutor),
            BatteryNotLowController(context, taskExecutor),
            StorageNotLowController(context, taskExecutor),
            NetworkConnectedController(context, taskExecutor),
            NetworkUnmeteredController(context, taskExecutor),
            NetworkNotRoamingController(context, taskExecutor),
            NetworkMeteredController(context, taskExecutor),
        ),
    )

    /**
     * Kind 5 wraps an EditText, which the keyboard helpers read back as a View.
     */
    constructor(text: EditText) : this(
        kind = 5,
        target = text,
    )

    constructor(impl: WorkDatabase_Impl) : this(
        kind = 0,
        target = impl,
    )

    /**
     * Runs the primary constructor with a null target, then replaces target by kind. Kind 4 gets
     * an empty node provider, 8 a camera options bundle, 23 a MaxiCode decoder, and any other kind
     * whatever DeviceQuirks returns for ExtraCroppingQuirk.
     */
    constructor(kind: Int) : this(kind, null) {
        when (kind) {
            4 -> target = AccessibilityNodeProviderCompat()

            8 -> {
                // A freshly created bundle is empty. Each lookup below that throws
                // IllegalArgumentException is caught and leaves its variable null.
                val config = MutableOptionsBundle.create()
                target = config
                var targetClass: Any? = null
                try {
                    targetClass = config.retrieveOption(TargetConfig.OPTION_TARGET_CLASS)
                } catch (_: IllegalArgumentException) {
                }
                // A target class that is already set to anything other than ImageAnalysis is
                // rejected; null or ImageAnalysis passes.
                val configuredClass = targetClass as Class<*>?
                if (configuredClass != null && configuredClass != ImageAnalysis::class.java) {
                    throw IllegalArgumentException(
                        "Invalid target class configuration for $this: $configuredClass"
                    )
                }
                val mutableConfig = target as MutableOptionsBundle
                mutableConfig.insertOption(TargetConfig.OPTION_TARGET_CLASS, ImageAnalysis::class.java)
                var targetName: Any? = null
                try {
                    targetName = mutableConfig.retrieveOption(TargetConfig.OPTION_TARGET_NAME)
                } catch (_: IllegalArgumentException) {
                }
                // Without a configured name, derive a unique one from the target class
                if (targetName == null) {
                    // The name is the canonical class name, a hyphen and a random UUID, so two
                    // bundles built this way get different names.
                    mutableConfig.insertOption(
                        TargetConfig.OPTION_TARGET_NAME,
                        "${ImageAnalysis::class.java.canonicalName}-${UUID.randomUUID()}"
                    )
                }
            }

            23 -> {
                // The decoder works over MaxiCode's 64-element field, and correctErrors casts
                // target back to it.
                target = ReedSolomonDecoder(GenericGF.MAXICODE_FIELD_64)
            }

            else -> {
                target = DeviceQuirks.get(ExtraCroppingQuirk::class.java)
            }
        }
    }

    /**
     * Selection is never handled here, because every branch returns false. Kind 6 only checks that
     * target is a NavigationView.
     */
    override fun onMenuItemSelected(k1: MenuBuilder, item: MenuItem): Boolean {
        when (kind) {
            6 -> {
                target as NavigationView
                return false
            }

            else -> return false
        }
    }

    /**
     * Null values are skipped rather than stored. A repeated name overwrites the earlier value,
     * and a null name becomes the map's null key. Kind 21's toString encodes this map.
     */
    fun putStringValue(value: Any?, name: String?) {
        if (value == null) {
            return
        }
        (target as HashMap<String?, String?>)[name] = value.toString()
    }

    /**
     * Closing a submenu closes the whole menu tree from its root. The close is then forwarded to
     * the presenter's callback if one is set.
     */
    override fun onCloseMenu(k1: MenuBuilder, z1: Boolean) {
        if (k1 is SubMenuBuilder) {
            k1.rootMenu.close(false)
        }
        val callback = (target as BaseMenuPresenter).callback
        callback?.onCloseMenu(k1, z1)
    }

    /**
     * Returns true when no controller in target's list reports the spec as constrained, and true
     * for an empty list. The controllers are asked in list order.
     */
    fun allConstraintsMet(workSpec: WorkSpec): Boolean {
        val constrained = ArrayList<Any?>()
        for (item in target as List<*>) {
            val controller = item as ConstraintController<*>
            // The served controllers answer only for the work specs they track, so each one
            // tracks this spec for the question and is reset afterwards.
            controller.replace(listOf(workSpec))
            if (controller.isWorkSpecConstrained(workSpec.id)) {
                constrained.add(item)
            }
            controller.reset()
        }
        // For example, if only the charging and connected controllers block, the debug line ends
        // with their simple class names joined by ", ".
        if (constrained.isNotEmpty()) {
            Logger.get().debug(
                "WorkConstraintsTracker",
                "Work " + workSpec.id + " constrained by " +
                    constrained.joinToString { it!!.javaClass.simpleName }
            )
        }
        return constrained.isEmpty()
    }

    @Throws(ChecksumException::class)
    fun correctErrors(bs: ByteArray?, i: Int, i1: Int, i3: Int, i4: Int) {
        val rsDecoder = target as ReedSolomonDecoder
        val i5 = i1 + i3
        // i6 is the stride: an even or odd half holds half the codewords and half the
        // error-correction count.
        val i6 = if (i4 == 0) 1 else 2

        // Example: with i1 10, i3 20 and i4 1, i5 is 30 and i6 is 2. iArr then has 15 slots,
        // filled from even positions 0, 2 and so on up to 28, and decoding uses 10
        // error-correction codewords.
        val iArr = IntArray(
            (i5) / i6
        )
        for (i8 in 0 until i5) {
            if (i4 == 0 || i8 % 2 == i4 - 1) {
                // The mask maps signed bytes to 0..255, the range the decoder expects.
                iArr[i8 / i6] = bs!![i8 + i].toInt() and 0xFF
            }
        }
        try {
            rsDecoder.decode(iArr, i3 / i6)
        } catch (e: ReedSolomonException) {
            // Decoder failures reach callers only as ChecksumException.
            throw ChecksumException.getChecksumInstance()
        }
        // Only data positions are written back; error-correction codewords in bs are left as read.
        // In the example above, positions 0, 2, 4, 6 and 8 are rewritten.
        for (i7 in 0 until i1) {
            if (i4 == 0 || i7 % 2 == i4 - 1) {
                bs!![i7 + i] = iArr[i7 / i6].toByte()
            }
        }
    }

    /**
     * Reduced: the request lock this callback released belongs to a library class that the
     * served libraries do not hold, so there is nothing to release here.
     */
    fun e(o: Any?) {
    }

    /**
     * A null owner is ignored. Otherwise, if the fragment shows a dialog, its view becomes the
     * dialog's content view, provided that view has no parent yet.
     */
    override fun onChanged(o: Any?) {
        val owner = o as LifecycleOwner?
        if (owner != null) {
            val fragment = target as DialogFragment
            if (fragment.showsDialog) {
                // requireView throws when the fragment has no view at this point.
                val view = fragment.requireView()
                if (view.parent != null) {
                    throw java.lang.IllegalStateException(
                        "DialogFragment can not be attached to a container view"
                    )
                }

                // With no dialog yet, the view is not attached anywhere.
                val dialog = fragment.dialog
                if (dialog != null) {
                    if (Log.isLoggable("FragmentManager", Log.DEBUG)) {
                        Log.d(
                            "FragmentManager", ("DialogFragment " + this
                                    + " setting the content view on " + dialog)
                        )
                    }
                    dialog.setContentView(view)
                }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onComplete(task: Task<Any?>) {
        // An exception takes precedence: the continuation resumes with that failure whether or not
        // the task was cancelled.
        val exception = task.exception
        val continuation = target as CancellableContinuation<Any?>
        // With no exception, a cancelled task cancels the continuation instead of resuming it.
        if (exception == null) {
            if (task.isCanceled) {
                continuation.cancel(null)
            } else {
                // The result is read only after the exception check, because Task.getResult throws
                // on a failed task.
                continuation.resumeWith(Result.success(task.result))
            }
        } else {
            continuation.resumeWith(Result.failure(exception))
        }
    }

    /** Reduced: the value this provider built is not in the served libraries; it hands on its target. */
    fun get(): Any {
        // Throws NullPointerException when target is null, for example after i(false).
        return target!!
    }

    override fun perform(view: View, arguments: AccessibilityViewCommand.CommandArguments?): Boolean {
        // Pages back by one, and only while user input is enabled on the pager.
        val pager = view as ViewPager2
        if (pager.isUserInputEnabled) {
            pager.setCurrentItem(pager.currentItem - 1, true)
        }
        // Reports the command as handled even when input is disabled and the page did not change.
        return true
    }

    /**
     * Reduced: the photo-capture holder whose permission result this took is not in the served
     * libraries; a refusal still drops the pending reference.
     */
    fun i(z1: Boolean) {
        // Only false clears target; true leaves it unchanged.
        if (!z1) {
            target = null
        }
    }

    /**
     * Returns null for every id.
     */
    fun resolveLoader(i: Int): AccessibilityNodeInfoCompat? {
        return null
    }

    /**
     * Returns null for every id.
     */
    fun resolveCallbacks(i: Int): AccessibilityNodeInfoCompat? {
        return null
    }

    @Throws(bluetooth.BluetoothException::class)
    fun createBluetoothAdapter(): AndroidBluetoothAdapter? {
        // A device whose model string is exactly "sdk" is refused before any adapter is built.
        if (Build.MODEL == "sdk") {
            throw bluetooth.BluetoothException("Bluetooth disabled on SDK")
        }

        // Defaults to 3 when SDK_INT cannot be read by reflection, which selects the Gerdavax
        // adapter. For example, a reading of 29 selects the V10 adapter.
        var sdk = 3

        try {
            sdk = Build.VERSION::class.java.getDeclaredField("SDK_INT").getInt(null)
        } catch (e: Throwable) {
        }

        // Below 5 uses the Gerdavax adapter, 5 to 9 the official one, and 10 or above the V10
        // variant; any construction failure is rethrown as a BluetoothException.
        try {
            return if (sdk < 5) {
                GerdavaxBluetoothAdapter(target as Context)
            } else if (sdk < 10) {
                OfficialBluetoothAdapter(target as Context)
            } else {
                OfficialBluetoothAdapterV10(target as Context)
            }
        } catch (e: Throwable) {
            // The message reports Build.VERSION.SDK_INT directly, not the sdk value that picked
            // the adapter.
            throw bluetooth.BluetoothException(
                "Unexcepted error for SDK " + Build.VERSION.SDK_INT, e
            )
        }
    }

    /** The operation to cancel is handed in as a Runnable. */
    override fun onCancel() {
        (target as Runnable).run()
    }

    /**
     * The system window insets are consumed, so they are not passed on as unconsumed. The layout
     * is laid out again only when it fits system windows.
     */
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val layout = target as CollapsingToolbarLayout
        // The layout's stored insets are not public: it is laid out again whenever it fits
        // system windows.
        if (layout.fitsSystemWindows) {
            layout.requestLayout()
        }
        return insets.consumeSystemWindowInsets()
    }

    override fun onOpenSubMenu(k1: MenuBuilder): Boolean {
        // No callback means false.
        val callback = (target as BaseMenuPresenter).callback
        return callback?.onOpenSubMenu(k1) ?: false
    }

    /** Reduced: the owner this listener reset is not in the served libraries. */
    fun onSuccess(o: Any?) {
    }

    override fun onMenuModeChange(k1: MenuBuilder) {
        // Kind 6 does nothing. Otherwise the menu opens only if onPreparePanel accepts it.
        when (kind) {
            6 -> {
            }

            else -> {
                val callback = target as Window.Callback
                // onMenuOpened is called only after onPreparePanel returns true for this menu.
                if (callback.onPreparePanel(0, null, k1)) {
                    callback.onMenuOpened(108, k1)
                }
            }
        }
    }

    /**
     * Reports the command as not handled for every input.
     */
    fun onCommandSent(i: Int, i1: Int, bundle: Bundle?): Boolean {
        return false
    }

    /**
     * Hides the soft keyboard using the view's window token. A null target does nothing.
     */
    fun hideKeyboard() {
        val view = target as View?
        if (view != null) {
            val context = view.context
            // "input_method" is the input method service name, so the cast to InputMethodManager
            // holds.
            val inputMethodManager = context.getSystemService("input_method") as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * A text editor, or any view in edit mode, requests focus for itself. Otherwise the keyboard
     * targets whatever already has focus in the view's window, falling back to the content view.
     */
    fun focusAndShowKeyboard() {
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
        // Nothing is shown unless that view's window has focus. showSoftInput is posted to the
        // view's queue, so it runs after the current call returns.
        if (focusSearch != null && focusSearch.hasWindowFocus()) {
            focusSearch.post {
                val imm = focusSearch.context.getSystemService("input_method") as InputMethodManager
                imm.showSoftInput(focusSearch, 0)
            }
        }
    }

    private fun setActionRowTopMargin(k1: MenuBuilder?) {
    }

    override fun onActivityResult(o: Any?) {
        val result = o as ActivityResult
        // Only RESULT_OK creates a connection; the wizard replaces the stored connection with it.
        (target as WizardActivity).onConnectionCreated(result.resultCode, result.data)
    }

    /**
     * Kind 21 renders target's map as "toas-01.ashx?" followed by URL-encoded key=value pairs
     * joined with &, in HashMap iteration order. Example: one entry "a b" to "1" gives
     * "toas-01.ashx?a+b=1". Every other kind uses the default string.
     */
    override fun toString(): String {
        when (kind) {
            21 -> {
                try {
                    val charset = StandardCharsets.UTF_8.name()
                    return "toas-01.ashx?" + (target as HashMap<String?, String?>).entries
                        .joinToString("&") {
                            URLEncoder.encode(it.key, charset) + "=" + URLEncoder.encode(it.value, charset)
                        }
                } catch (e: UnsupportedEncodingException) {
                }
                // Reached only when encoding throws UnsupportedEncodingException.
                return "null"
            }

            else -> return super.toString()
        }
    }

    /**
     * Returns the available provider when exactly one of the providers declared in the app's
     * service metadata reports being available. Otherwise it returns null: when none is declared,
     * when none is available, or when two are available.
     */
    fun findCredentialProvider(): Any? {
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
        // An empty declaration list returns null before any class is loaded.
        val candidates = classNames.toList()
        if (candidates.isEmpty()) {
            return null
        }
        var provider: Any? = null
        for (className in candidates) {
            try {
                // Each class needs a public constructor taking a Context. A class that fails to
                // load, construct or answer is skipped.
                val instance = Class.forName(className).getConstructor(Context::class.java).newInstance(context)
                // The provider interface is not in the served libraries; its availability check
                // is called by name.
                val candidate: Any = instance
                // Any answer other than Boolean true, including null, counts as unavailable.
                if (candidate.javaClass.getMethod("isAvailableOnDevice").invoke(candidate) != true) {
                    continue
                }
                if (provider == null) {
                    provider = candidate
                    continue
                }
                // A second available provider ends the whole lookup with null. Example: for
                // classes A available, B unavailable and C available, A is kept, B is skipped, and
                // C triggers this log and the null return.
                Log.i("CredProviderFactory", "Only one active OEM CredentialProvider allowed")
            } catch (e: Throwable) {
                continue
            }
            return null
        }
        return provider
    }
}
