/*
 * Bundles many unrelated callbacks into one class around a single delegate object, and each
 * callback casts that delegate to the type it expects, so a handler works only for the roles that
 * match what its constructor stored. The int constructor picks the delegate by code, the View
 * constructor wraps the view in a MultiHandler, and the Object constructor takes any value. The
 * Config query methods forward to an empty options bundle rather than to the delegate. reset,
 * signal, cancel, await and awaitAndReset reuse the delegate as a SignalState and use the
 * handler's own monitor for wait and notify, so another thread's signal or cancel wakes a waiter.
 */
package libraries;

import androidx.concurrent.futures.CallbackToFutureAdapter.Completer;
import androidx.concurrent.futures.CallbackToFutureAdapter.Resolver;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.OnApplyWindowInsetsListener;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.PendingIntent;
import android.content.Context;
import android.content.IntentSender;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.camera.camera2.internal.compat.quirk.DeviceQuirks;
import androidx.camera.camera2.internal.compat.quirk.ExtraCroppingQuirk;
import androidx.camera.core.impl.CameraConfig;
import androidx.camera.core.impl.Config;
import androidx.camera.core.impl.Identifier;
import androidx.camera.core.impl.OptionsBundle;

import com.google.android.material.navigationrail.NavigationRailView;
import com.milerio.android.bluescanner.inputform.FormError;
import com.milerio.android.bluescanner.inputform.InputForm;
import com.milerio.android.bluescanner.inputform.InputFormException;
import com.milerio.android.bluescanner.inputform.InputFormManager;
import com.milerio.android.bluescanner.inputform.activity.InputFormsActivity;
import com.milerio.android.bluescanner.office.R;

import androidx.camera.core.ImageProxy;

import androidx.fragment.app.Fragment;
import util.StringUtils;

import app.scan2.LocationTracker2;

import java.util.Collections;
import java.util.Map;
import java.util.HashSet;
import java.util.Set;

import com.google.android.gms.common.internal.BaseGmsClient;

import com.google.zxing.BarcodeFormat;

import com.google.android.gms.common.api.ResolvableApiException;

import androidx.appcompat.view.menu.MenuBuilder;

import com.google.android.gms.common.api.internal.RemoteCall;

import com.google.android.material.internal.ViewUtils;

import androidx.core.graphics.Insets;

import androidx.core.os.HandlerCompat;
import androidx.core.util.Preconditions;

import com.google.android.gms.tasks.OnFailureListener;

import app.futures.ForwardingFuture;
import app.futures.ResultCallback;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultRegistryOwner;

import androidx.arch.core.util.Function;

import transport.TransportInfo;

import app.signal.SignalState;

import app.config.AppConfiguration;

import ui.dialog.ConfigDialog;
import ui.dialog.DialogArgs;

import app.common.MultiHandler;

import com.google.zxing.common.BitMatrix;

import com.google.zxing.oned.EAN13Writer;

public final class DelegatingHandler implements CameraConfig, ResultCallback, ViewUtils.OnApplyWindowInsetsListener, ActivityResultCallback, Function, Resolver, RemoteCall, OnFailureListener, OnApplyWindowInsetsListener, MenuBuilder.Callback {

	public static volatile DelegatingHandler lastInstance;
	public static DelegatingHandler pendingInstance;
	public static DelegatingHandler instance;
	public static DelegatingHandler cachedInstance;
	public static Object lock;
	public static Class targetClass;
	public static Object helper;
	public static legacy.BluetoothStateReceiver receiver;

	/**
	 * The one wrapped object. A method that casts it to a type other than the one its constructor
	 * stored throws ClassCastException.
	 */
	public Object delegate;

	/**
	 * Gets the single instance of this class.
	 *
	 * @return the single instance of DelegatingHandler
	 */
	public static DelegatingHandler getInstance() {
		// Throws NullPointerException rather than returning null while the shared instance is
		// unset.
		if (instance != null) {
			return instance;
		}
		throw new NullPointerException("Internal Error: PlatformCharacteristics instance must be created before use!");
	}

	/**
	 * The caller must pass an object of the type expected by the methods it will call, for example
	 * an InputFormsActivity for onActivityResult.
	 */
	public DelegatingHandler(final Object delegate) {
		this.delegate = delegate;
	}

	@Override
	public boolean onMenuItemSelected(final MenuBuilder menu, final MenuItem item) {
		// The menu view's click listener and the toolbar's menu providers are private to the
		// library (ActionMenuView, Toolbar), so the item is left unhandled here.
		return false;
	}

	@Override
	public Config getConfig() {
		// A new empty bundle on each call, so every query below finds no option: listOptions is
		// empty, containsOption is false, and retrieveOption with a default gives back that
		// default.
		return OptionsBundle.emptyBundle();
	}

	@Override
	public Identifier getCompatibilityId() {
		// Valid for the type-4 constructor, whose Identifier wraps a fresh Object, so each such
		// handler has an id distinct from the others.
		return (Identifier) this.delegate;
	}

	@Override
	public void findOptions(final String idSearchString, final Config.OptionMatcher dispatchingCallback) {
		getConfig().findOptions(idSearchString, dispatchingCallback);
	}

	@Override
	public Config.OptionPriority getOptionPriority(final Config.Option key) {
		return getConfig().getOptionPriority(key);
	}

	@Override
	public Object retrieveOption(final Config.Option key, final Object o) {
		return getConfig().retrieveOption(key, o);
	}

	public Set getSnapshot() {
		// Locks on the set itself and returns a read-only view, not a copy, so later additions
		// show through it; needs the default-code constructor's HashSet.
		synchronized (this.delegate) {
			return Collections.unmodifiableSet((HashSet) this.delegate);
		}
	}

	public void assertNotSet() {
		// Returns quietly only when the lookup under the session processor option yields null; any
		// value makes it throw ClassCastException.
		final Object serviceProvider = getConfig().retrieveOption(CameraConfig.OPTION_SESSION_PROCESSOR, null);
		if (serviceProvider == null) return;
		throw new ClassCastException();
	}

	public TransportInfo getNetworkStatus() {
		final ConnectivityManager methodOwner = (ConnectivityManager) this.delegate;
		// A null delegate counts as no transport at all.
		if (methodOwner == null) return TransportInfo.NOT_AVAILABLE;
		try {
			final NetworkInfo info = methodOwner.getActiveNetworkInfo();
			// A null NetworkInfo means no active network, which falls through to NOT_AVAILABLE
			// below.
			if (info != null) {
				// Example: a SUSPENDED network still counts as READY, CONNECTING reports ERROR,
				// and NetworkInfo.State.UNKNOWN takes the default branch.
				switch (info.getState()) {
					case CONNECTED:
					case SUSPENDED:
						return TransportInfo.READY;
					case CONNECTING:
					case DISCONNECTING:
					case DISCONNECTED:
						return TransportInfo.ERROR;
					default:
						return TransportInfo.UNKNOWN;
				}
			}
			return TransportInfo.NOT_AVAILABLE;
		} catch (final SecurityException ex) {
			return TransportInfo.UNKNOWN;
		}
	}

	public void handleUncaughtException(final Object context, final Thread thread, final Throwable ex) {
		final Object controller = this.delegate;
		// Holding the delegate's monitor makes concurrent calls that share a delegate log one
		// after another; the context argument is not read.
		synchronized (controller) {
			final String formatMessage = String.format("Handling uncaught exception \"%s\" from thread %s", ex, thread.getName());
			// The message is formatted even when logging is off; only the Log.d call is gated.
			if (Log.isLoggable("FirebaseCrashlytics", 3)) {
				Log.d("FirebaseCrashlytics", formatMessage, null);
			}
			// The crash report task of the controller belongs to Crashlytics, which is not served;
			// only the log line above is kept.
		}
	}

	/**
	 * Clears a signal or cancel without notify, so a thread already waiting keeps waiting until
	 * its timeout.
	 */
	public synchronized void reset() {
		delegate = SignalState.NULL;
	}

	/**
	 * notify wakes at most one thread waiting on this handler; any other waiters stay blocked
	 * until their timeouts.
	 */
	public synchronized void signal() {
		delegate = SignalState.SIGNALED;
		notify();
	}

	/**
	 * Returns at once if already signaled. A negative timeout only checks the state, zero waits
	 * with no time limit because Object.wait(0) waits until notified, and a positive value waits
	 * up to that many milliseconds. The state is read again after waking, so a cancel, a timeout
	 * or a wake without notify returns false; e.g. await(100) with no signal returns false after
	 * about 100 ms.
	 */
	public synchronized boolean await(final long timeoutMillis) throws InterruptedException {
		if (delegate == SignalState.SIGNALED) return true;
		if (timeoutMillis >= 0) wait(timeoutMillis);
		return (delegate == SignalState.SIGNALED);
	}

	/**
	 * The woken waiter sees CANCELED and returns false; the state stays CANCELED until reset,
	 * signal or awaitAndReset.
	 */
	public synchronized void cancel() {
		delegate = SignalState.CANCELED;
		notify();
	}

	/**
	 * Same waiting rules as await, but the state always goes back to NULL afterwards, so each
	 * signal is consumed by one call and a cancel is cleared as well.
	 */
	public synchronized boolean awaitAndReset(final long timeoutMillis) throws InterruptedException {
		// wait...
		if (delegate != SignalState.SIGNALED && timeoutMillis >= 0) {
			wait(timeoutMillis);
		}

		// get status...
		final boolean signaled = (delegate == SignalState.SIGNALED);

		// reset...
		delegate = SignalState.NULL;
		return signaled;
	}

	@Override
	public Object apply(final Object o_unused) {
		Object registry;
		// The argument is ignored. The host's registry is preferred when the host is an
		// ActivityResultRegistryOwner; otherwise requireActivity is used, which throws
		// IllegalStateException if the fragment is not attached.
		final Fragment delegate = (Fragment) this.delegate;
		final Object owner = delegate.getHost();
		if (owner instanceof ActivityResultRegistryOwner) {
			registry = ((ActivityResultRegistryOwner) owner).getActivityResultRegistry();
		} else registry = delegate.requireActivity().getActivityResultRegistry();
		return registry;
	}

	/**
	 * Closes the delegate ImageProxy when the awaited task fails; any exception from close is
	 * rethrown unchanged through rethrow.
	 */
	@Override
	public void onFailure(final Throwable error) {
		try {
			((ImageProxy) this.delegate).close();
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	@Override
	public WindowInsetsCompat onApplyWindowInsets(final View view, final WindowInsetsCompat windowInsets) {
		// The status guard and action mode view live in AppCompat's private delegate fields, so
		// the insets are passed on unchanged.
		return ViewCompat.onApplyWindowInsets(view, windowInsets);
	}

	@Override
	public void onActivityResult(final Object result) {
		final Uri uri = (Uri) result;

		// A null result returns without loading anything.
		if (uri == null) {
			return;
		}
		try {
			final InputForm loadFormFromUri = InputFormManager.getInstance().loadFormFromUri(uri, null);
			// Only a loaded form is saved; a null form is skipped without a message.
			if (loadFormFromUri != null) {
				AppConfiguration.getInstance().saveInputForm(loadFormFromUri);
			}
		} catch (InputFormException ex) {
			String s = null;
			final FormError invalidFileType = FormError.INVALID_FILE_TYPE;
			final String fileName = ex.fileName;
			final Uri uri2 = ex.uri;
			// The delegate must be an InputFormsActivity, which supplies the strings and hosts the
			// dialog.
			final InputFormsActivity inputFormsActivity = (InputFormsActivity) this.delegate;
			final FormError errorType = ex.errorType;
			if (errorType == invalidFileType) {
				if (uri2 != null) {
					s = uri2.getLastPathSegment();
				} else {
					s = fileName;
				}
				s = s + ": " + inputFormsActivity.getString(errorType.getResId()) + "\n\n" + inputFormsActivity.getString(R.string.inputform_file_invalid_type_hint_textEx);
			} else {
				String s2;
				if (uri2 != null) {
					s2 = uri2.getLastPathSegment();
				} else {
					s2 = fileName;
				}
				s = s2 + ": " + inputFormsActivity.getString(errorType.getResId());
			}
			final DialogArgs dialogArgs = new DialogArgs();
			dialogArgs.cancelable = true;
			dialogArgs.touchOutsideCancels = true;
			dialogArgs.tag = "dlgInputFormError";
			dialogArgs.messageRes = -1;
			dialogArgs.messageText = s;
			dialogArgs.positiveRes = R.string.commons_button_ok;
			final ConfigDialog cfgDlg = new ConfigDialog(null);
			final Bundle args = new Bundle();
			args.putParcelable("ARG_CREATE_STRUCT", dialogArgs);
			cfgDlg.setArguments(args);
			cfgDlg.dialogTag = dialogArgs.tag;
			cfgDlg.showIfAlive(inputFormsActivity);
		}
	}

	/**
	 * Any format other than UPC_A is rejected with IllegalArgumentException. Accepted contents go
	 * to the EAN-13 writer of type code 24 as EAN_13, after StringUtils.join combines "0" with
	 * them.
	 */
	public BitMatrix encode(final String contents, final BarcodeFormat format, final int width, final int height, final Map hints) {
		if (format != BarcodeFormat.UPC_A) {
			throw new IllegalArgumentException("Can only encode UPC-A, but got " + format);
		}
		return ((EAN13Writer) this.delegate).encode(StringUtils.join("0", contents), BarcodeFormat.EAN_13, width, height, hints);
	}

	@Override
	public Object attachCompleter(final Completer completer) {
		final ForwardingFuture futureChain = (ForwardingFuture) this.delegate;
		// A second attach throws IllegalStateException, so one future chain takes exactly one
		// completer.
		Preconditions.checkState(futureChain.listener == null, "The result can only set once!");
		futureChain.listener = completer;
		// CallbackToFutureAdapter uses the returned object only as a debug label for its future.
		return "FutureChain[" + futureChain + "]";
	}

	@Override
	public void onMenuModeChange(final MenuBuilder menu) {
		// The menu view's own callback is private to AppCompat's ActionMenuView; nothing to forward.
	}

	@Override
	public void accept(final Object clientObject, final Object taskSource) {
		try {
			final BaseGmsClient client = (BaseGmsClient) clientObject;
			final IInterface proxy = (IInterface) client.getService();
			final Parcel obtain = Parcel.obtain();
			// The write order must match what the remote side reads: interface token, callback
			// binder, then the request. The task-completing callback binder is internal to Play
			// services, so none is passed.
			obtain.writeInterfaceToken(proxy.asBinder().getInterfaceDescriptor());
			obtain.writeStrongBinder(null);
			final Parcelable request = (Parcelable) this.delegate;
			obtain.writeInt(1);
			request.writeToParcel(obtain, 0);
			// obtain2 receives the reply, and readException rethrows any exception reported by the
			// remote side; the finally block recycles both parcels whether or not transact throws.
			final Parcel obtain2 = Parcel.obtain();
			try {
				proxy.asBinder().transact(1, obtain, obtain2, 0);
				obtain2.readException();
			} finally {
				obtain.recycle();
				obtain2.recycle();
			}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	@Override
	public Set listOptions() {
		return getConfig().listOptions();
	}

	@Override
	public boolean containsOption(final Config.Option key) {
		return getConfig().containsOption(key);
	}

	@Override
	public Object retrieveOption(final Config.Option key) {
		return getConfig().retrieveOption(key);
	}

	@Override
	public Object retrieveOptionWithPriority(final Config.Option key, final Config.OptionPriority priority) {
		return getConfig().retrieveOptionWithPriority(key, priority);
	}

	@Override
	public Set getPriorities(final Config.Option key) {
		return getConfig().getPriorities(key);
	}

	/**
	 * Only ResolvableApiException is acted on. The listening flag alternates: when it is false,
	 * the resolution is launched and the flag becomes true, and when it is true, the flag is
	 * cleared and nothing is launched. For example, the first failure opens the resolution, the
	 * second only resets the flag, and the third opens it again.
	 */
	@Override
	public void onFailure(final Exception mLocationListener) {
		if (mLocationListener instanceof ResolvableApiException) {
			try {
				final LocationTracker2 mLocationTracker = (LocationTracker2) this.delegate;
				if (mLocationTracker.listening == false) {
					mLocationTracker.listening = true;
					final ResolvableApiException mResolvableApiException = (ResolvableApiException) mLocationListener;
					final Activity mActivity = mLocationTracker.activity;
					// The tracker's priority field doubles as the request code that the activity's
					// result callback will receive.
					final int mRequestCode = mLocationTracker.priority;
					if (mResolvableApiException.getResolution() != null) {
						Bundle toBundle = null;
						// From API 34, the options allow the resolution's PendingIntent to start
						// an activity from the background; older releases pass null.
						if (Build.VERSION.SDK_INT >= 34) {
							toBundle = ActivityOptions.makeBasic().setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED).toBundle();
						}
						final PendingIntent resolution = mResolvableApiException.getResolution();
						Preconditions.checkNotNull(resolution);
						mActivity.startIntentSenderForResult(resolution.getIntentSender(), mRequestCode, null, 0, 0, 0, toBundle);
					}
				} else {
					mLocationTracker.listening = false;
				}
			} catch (IntentSender.SendIntentException ex) {
			}
		}
	}

	@Override
	public WindowInsetsCompat onApplyWindowInsets(final View view, final WindowInsetsCompat insets, final ViewUtils.RelativePadding padding) {
		final Insets systemBarInsets = insets.getInsets(7);
		final Insets cutoutInsets = insets.getInsets(128);
		// Each side's padding is increased in place, so the RelativePadding passed in accumulates
		// the insets. Example, LTR with a left system bar inset of 0 and a left cutout inset of
		// 40: start grows by 40.
		final NavigationRailView mNavigationRailView = (NavigationRailView) this.delegate;
		// The rail's own per-side fit settings are private to Material, so each side follows
		// getFitsSystemWindows.
		final Boolean fitTop = null;
		int n;
		if (fitTop != null) {
			n = (fitTop ? 1 : 0);
		} else n = (mNavigationRailView.getFitsSystemWindows() ? 1 : 0);
		if (n != 0) {
			padding.top += systemBarInsets.top;
		}
		final Boolean fitBottom = null;
		int n2;
		if (fitBottom != null) {
			n2 = (fitBottom ? 1 : 0);
		} else n2 = (mNavigationRailView.getFitsSystemWindows() ? 1 : 0);
		if (n2 != 0) {
			padding.bottom += systemBarInsets.bottom;
		}
		final Boolean fitStart = null;
		int n3;
		if (fitStart != null) {
			n3 = (fitStart ? 1 : 0);
		} else n3 = (mNavigationRailView.getFitsSystemWindows() ? 1 : 0);
		if (n3 != 0) {
			// In RTL the start edge is the right side, so the right insets are used there.
			if (ViewUtils.isLayoutRtl(view)) {
				padding.start += Math.max(systemBarInsets.right, cutoutInsets.right);
			} else {
				padding.start += Math.max(systemBarInsets.left, cutoutInsets.left);
			}
		}
		// end keeps its incoming value because no inset is added to it.
		view.setPaddingRelative(padding.start, padding.top, padding.end, padding.bottom);
		// The insets are returned unconsumed, so child views still receive them.
		return insets;
	}

	@Override
	public void onSuccess(final Object o) {
	}

	// the type code selects which delegate this handler wraps
	public DelegatingHandler(final int type) {
		// Codes: 2 the cropping quirk, 4 a camera identifier for a fresh lock object, 21 a main-looper
		// handler, 24 an EanWriter, 28 signal state NULL; any other code gets the HashSet read by
		// getSnapshot.
		switch (type) {
			case 2: {
				final ExtraCroppingQuirk quirk = (ExtraCroppingQuirk) DeviceQuirks.get(ExtraCroppingQuirk.class);
				this.delegate = quirk;
				return;
			}
			case 4: {
				final Object lockObject = new Object();
				this.delegate = Identifier.create(lockObject);
				return;
			}
			// createAsync gives a main-thread Handler whose messages are not held back by
			// synchronization barriers.
			case 21:
				this.delegate = HandlerCompat.createAsync(Looper.getMainLooper());
				return;
			case 24:
				this.delegate = new EAN13Writer();
				return;
			case 28:
				this.delegate = SignalState.NULL;
				return;
			default:
				this.delegate = new HashSet<>();
				return;
		}
	}

	public DelegatingHandler(final View view) {
		// Both releases wrap the view in MultiHandler with code 2 (the API 30+ view delegate is
		// internal to androidx.core).
		if (Build.VERSION.SDK_INT >= 30) {
			final MultiHandler viewDelegate = new MultiHandler(2, view);
			viewDelegate.target = view;
			this.delegate = viewDelegate;
		} else {
			this.delegate = new MultiHandler(2, view);
		}
	}

	/**
	 * Leaves delegate null, so only methods that never read it behave normally; await then returns
	 * false and getNetworkStatus returns NOT_AVAILABLE.
	 */
	public DelegatingHandler() {
	}

	// throws a checked exception without declaring it
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		// The cast to T erases to Throwable, so the original exception is thrown as is; the
		// RuntimeException return type lets callers write throw rethrow(...) so the compiler sees
		// the path end.
		throw (T) thrown;
	}

}
