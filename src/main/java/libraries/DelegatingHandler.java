package libraries;

import androidx.concurrent.futures.CallbackToFutureAdapter.Completer;
import androidx.concurrent.futures.CallbackToFutureAdapter.Resolver;

import compat.AccessibilityCompat;
import compat.InsetsCompat;
import compat.InsetsImpl;
import compat.OnApplyInsetsListener;
import compat.ViewDelegate;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.PendingIntent;
import android.content.Context;
import android.content.IntentSender;
import android.device.PathUtils;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.camera.camera2.internal.compat.quirk.ExtraCroppingQuirk;
import androidx.camera.core.impl.c_2;
import androidx.camera.core.impl.p0_2;
import androidx.camera.core.impl.q0_2;
import androidx.camera.core.impl.q1_2;
import androidx.camera.core.impl.v_2;

import settings.SelectionContext;

import crash.PreferenceWriter;
import crash.TaskUtils;
import crash.UncaughtExceptionTask;

import com.google.android.material.navigationrail.NavigationRailView;
import com.milerio.android.bluescanner.inputform.FormError;
import com.milerio.android.bluescanner.inputform.InputForm;
import com.milerio.android.bluescanner.inputform.InputFormException;
import com.milerio.android.bluescanner.inputform.InputFormManager;
import com.milerio.android.bluescanner.inputform.activity.InputFormsActivity;
import com.milerio.android.bluescanner.office.R;

import camera.ImageProxy;

import fragment.Fragment;
import fragment.FragmentHost;
import fragment.FragmentMenuProvider;
import util.StringUtils;

import app.scan2.LocationTracker2;

import requests.ParcelableRequest;

import compatapp.CompatDelegate;
import compatapp.ToolbarBackedActionBar;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeoutException;

import playservices.ParcelUtils;
import playservices.ServiceClient;
import playservices.ServiceProxy;

import barcode.BarcodeFormat;
import barcode.BarcodeWriter;

import api.ApiException;
import api.ResolvableApiException;

import menu.MenuBuilder;
import menu.MenuCallback;

import remote.RemoteInvocation;

import widget.MenuItemClickListener;
import widget.ToolbarItemClickListener;
import widget.ViewUtils;
import widget.ViewUtilsApi29;

import graphics.BroadcastAction;
import graphics.Insets;

import util.HandlerFactory;
import app.util.PreconditionChecks;
import util.UriNames;

import tasks.FailureListener;
import tasks.PendingTask;
import tasks.TaskSource;

import device2.LayoutDirectionUtils;
import device2.PaddingInsetsListener;
import device2.RelativePadding;

import app.futures.ForwardingFuture;
import app.futures.ResultCallback;

import activity.ActivityResultListener;
import activity.ResultRegistryOwner;

import functions.Transform;

import shared.SharedState;

import transport.TransportInfo;

import app.signal.SignalState;

import toolbar.MenuViewListener;

import listeners.ToolbarMenuListener;

import app.config.AppConfiguration;

import ui.dialog.ConfigDialog;
import ui.dialog.DialogArgs;

import content.ContextColors;

import options.ActivityOptionsApi34;

import checks.ArgumentChecks;

import app.common.MultiHandler;

import quirks.QuirkRegistry;

import app.scan.ui.DispatchingCallback;

import callbacks.TaskBinderCallback;

import matrix.BitMatrix;

import linear.EanWriter;

/**
 * Wraps one untyped delegate chosen by the constructor. Each method casts it to the type it
 * expects, so calling a method meant for another kind of delegate throws ClassCastException.
 */
public final class DelegatingHandler implements v_2, ResultCallback, PaddingInsetsListener, ActivityResultListener, Transform, Resolver, RemoteInvocation, FailureListener, OnApplyInsetsListener, BarcodeWriter, MenuCallback {

	public static volatile DelegatingHandler lastInstance;
	public static DelegatingHandler pendingInstance;
	public static DelegatingHandler instance;
	public static DelegatingHandler cachedInstance;
	public static Object lock;
	public static Class targetClass;
	public static SharedState helper;
	public static legacy.BluetoothStateReceiver receiver;

	public Object delegate;

	/**
	 * Gets the single instance of this class.
	 *
	 * @return the single instance of DelegatingHandler
	 */
	public static DelegatingHandler getInstance() {
		// Throws NullPointerException until the static instance field has been assigned; this
		// method never creates it.
		if (instance != null) {
			return instance;
		}
		throw new NullPointerException("Internal Error: PlatformCharacteristics instance must be created before use!");
	}

	public DelegatingHandler(final Object delegate) {
		this.delegate = delegate;
	}

	@Override
	public boolean onMenuItemSelected(final MenuBuilder menu, final MenuItem item) {
		final MenuItemClickListener moreMenuCallback = ((ActionMenuView) this.delegate).w0;
		if (moreMenuCallback == null) {
			return false;
		}
		final Toolbar toolbar = (Toolbar) ((MenuViewListener) moreMenuCallback).toolbar;
		boolean handled = false;
		// Fragment menu providers get the item first; the loop stops at the first one that handles
		// it.
		final Iterator iterator = ((CopyOnWriteArrayList) toolbar.C0.menuProviders).iterator();
		while (iterator.hasNext()) {
			if (((FragmentMenuProvider) iterator.next()).manager.dispatchOptionsItemSelected(item)) {
				handled = true;
				break;
			}
		}
		// Falls back to the action bar's window callback with feature id 0; with no listener the
		// item stays unhandled.
		if (!handled) {
			final ToolbarItemClickListener listener = toolbar.E0;
			handled = listener != null
					? ((ToolbarBackedActionBar) ((ToolbarMenuListener) listener).actionBar).windowCallback.wrapped.onMenuItemSelected(0, item)
					: false;
		}
		return handled;
	}

	@Override
	public q0_2 L() {
		return q1_2.L;
	}

	@Override
	public void O(final DispatchingCallback dispatchingCallback) {
		PathUtils.findOptions(this, dispatchingCallback);
	}

	@Override
	public p0_2 R(final c_2 key) {
		return PathUtils.getOptionPriority(this, key);
	}

	@Override
	public Object S(final c_2 key, final Object o) {
		return PathUtils.retrieveOptionOrDefault(this, key, o);
	}

	public Set getSnapshot() {
		// Locks on the set itself. The result is an unmodifiable view, not a copy, so later
		// changes to the set show through it, and reads through it happen outside this lock.
		synchronized (this.delegate) {
			return Collections.unmodifiableSet((HashSet) this.delegate);
		}
	}

	public void assertNotSet() {
		// Returns quietly only when the lookup under v_2.c yields null; any value makes it throw
		// ClassCastException.
		final Object serviceProvider = ((q1_2) L()).S(v_2.c, null);
		if (serviceProvider == null) return;
		throw new ClassCastException();
	}

	public TransportInfo getNetworkStatus() {
		final ConnectivityManager methodOwner = (ConnectivityManager) this.delegate;
		// A null manager and the absence of an active network both report NOT_AVAILABLE.
		if (methodOwner == null) return TransportInfo.NOT_AVAILABLE;
		try {
			final NetworkInfo info = methodOwner.getActiveNetworkInfo();
			if (info != null) {
				// SUSPENDED still counts as usable; connecting and disconnecting are reported as
				// ERROR, like DISCONNECTED.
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

	public void handleUncaughtException(final SelectionContext context, final Thread thread, final Throwable ex) {
		final PreferenceWriter controller = (PreferenceWriter) this.delegate;
		// Holding the controller's monitor for the whole call means crashes from several threads
		// are handled one after another.
		synchronized (controller) {
			final String formatMessage = String.format("Handling uncaught exception \"%s\" from thread %s", ex, thread.getName());
			// Level 3 is Log.DEBUG.
			if (Log.isLoggable("FirebaseCrashlytics", 3)) {
				Log.d("FirebaseCrashlytics", formatMessage, null);
			}
			final long timeMillis = System.currentTimeMillis();
			final PendingTask task = controller.backgroundWorker.queue.submit(new UncaughtExceptionTask(controller, timeMillis, ex, thread, context));
			try {
				// Blocks the crashing thread until the report task ends or the wait times out;
				// failures are only logged, so this handler never throws.
				TaskUtils.awaitTask(task);
			} catch (TimeoutException ex2) {
				Log.e("FirebaseCrashlytics", "Cannot send reports. Timed out while fetching settings.", null);
			} catch (Exception ex3) {
				Log.e("FirebaseCrashlytics", "Error handling uncaught exception", ex3);
			}
		}
	}

	public synchronized void reset() {
		delegate = SignalState.NULL;
	}

	public synchronized void signal() {
		// notify wakes only one thread waiting in await or awaitAndReset.
		delegate = SignalState.SIGNALED;
		notify();
	}

	public synchronized boolean await(final long timeoutMillis) throws InterruptedException {
		// A signal already set returns at once. A negative timeout checks without waiting, while 0
		// makes Object.wait block until notified.
		if (delegate == SignalState.SIGNALED) return true;
		if (timeoutMillis >= 0) wait(timeoutMillis);
		return (delegate == SignalState.SIGNALED);
	}

	public synchronized void cancel() {
		// Wakes a waiter, which then sees CANCELED and returns false.
		delegate = SignalState.CANCELED;
		notify();
	}

	/**
	 * Like await, but always resets the state to NULL afterwards, even after a timeout or cancel,
	 * so each signal satisfies exactly one call.
	 */
	public synchronized boolean awaitAndReset(final long timeoutMillis) throws InterruptedException {
		// wait...
		if (delegate != SignalState.SIGNALED && timeoutMillis >= 0) {
			// Same timeout rules as await: negative skips the wait, 0 waits until notified.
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
		final Fragment delegate = (Fragment) this.delegate;
		final FragmentHost owner = delegate.host;
		// A host that owns a result registry supplies its activity's registry; otherwise the
		// fragment's attached activity is used.
		if (owner instanceof ResultRegistryOwner) {
			registry = owner.activity.activityResultRegistry;
		} else registry = delegate.requireActivity().activityResultRegistry;
		return registry;
	}

	@Override
	public void onError(final Throwable error) {
		try {
			((ImageProxy) this.delegate).close();
		} catch (Throwable thrown) {
			// Any throwable from close, checked or not, propagates unchanged through rethrow.
			throw rethrow(thrown);
		}
	}

	@Override
	public InsetsCompat onApplyWindowInsets(final View view, final InsetsCompat windowInsets) {
		boolean layoutChanged = true;
		// Compared with newTop at the end; new insets are built only when the top changed.
		final int originalTop = windowInsets.getSystemWindowInsetTop();
		final CompatDelegate appCompatDelegateImpl = (CompatDelegate) this.delegate;
		int newTop = windowInsets.getSystemWindowInsetTop();
		boolean showStatusGuard;
		if (appCompatDelegateImpl.actionModeView != null && appCompatDelegateImpl.actionModeView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			final ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) appCompatDelegateImpl.actionModeView.getLayoutParams();
			if (appCompatDelegateImpl.actionModeView.isShown()) {
				// The two rects are allocated once and reused on every insets pass.
				if (appCompatDelegateImpl.tempRect1 == null) {
					appCompatDelegateImpl.tempRect1 = new Rect();
					appCompatDelegateImpl.tempRect2 = new Rect();
				}
				final Rect insetsRect = appCompatDelegateImpl.tempRect1;
				final Rect localRect = appCompatDelegateImpl.tempRect2;
				insetsRect.set(windowInsets.getSystemWindowInsetLeft(), windowInsets.getSystemWindowInsetTop(), windowInsets.getSystemWindowInsetRight(), windowInsets.getSystemWindowInsetBottom());
				final ViewGroup subDecor = appCompatDelegateImpl.subDecor;
				// API 29+ calls the public helper; the reflective path below runs only on older
				// releases.
				if (Build.VERSION.SDK_INT >= 29) {
					final boolean initialized = ViewUtils.initialized;
					ViewUtilsApi29.computeFitSystemWindows(subDecor, insetsRect, localRect);
				} else {
					// before API 29 the hidden method is reached through reflection, looked up once
					if (!ViewUtils.initialized) {
						// Set before the lookup so a failed lookup is not retried; the method then
						// stays null and every later pass skips the call.
						ViewUtils.initialized = true;
						try {
							if (!(ViewUtils.computeFitSystemWindowsMethod = View.class
									.getDeclaredMethod("computeFitSystemWindows", Rect.class, Rect.class))
									.isAccessible()) {
								ViewUtils.computeFitSystemWindowsMethod.setAccessible(true);
							}
						} catch (NoSuchMethodException ex) {
							Log.d("ViewUtils", "Could not find method computeFitSystemWindows. Oh well.");
						}
					}
					final Method method = ViewUtils.computeFitSystemWindowsMethod;
					if (method != null) {
						try {
							method.invoke(subDecor, insetsRect, localRect);
						} catch (Exception ex) {
							Log.d("ViewUtils", "Could not invoke computeFitSystemWindows", ex);
						}
					}
				}
				final int top = insetsRect.top;
				final int left = insetsRect.left;
				final int right = insetsRect.right;
				final InsetsCompat rootInsets = AccessibilityCompat.getRootWindowInsets(appCompatDelegateImpl.subDecor);
				int leftInset;
				// Without root insets the guard gets no side margins.
				if (rootInsets == null) {
					leftInset = 0;
				} else leftInset = rootInsets.getSystemWindowInsetLeft();
				int rightInset;
				if (rootInsets == null) {
					rightInset = 0;
				} else rightInset = rootInsets.getSystemWindowInsetRight();
				boolean marginsChanged = false;
				// Margins are written, and layout requested below, only when one of them differs.
				if (marginLayoutParams.topMargin != top || marginLayoutParams.leftMargin != left || marginLayoutParams.rightMargin != right) {
					marginLayoutParams.topMargin = top;
					marginLayoutParams.leftMargin = left;
					marginLayoutParams.rightMargin = right;
					marginsChanged = true;
				}
				final Context context = appCompatDelegateImpl.context;
				// The guard view is created lazily, only once a positive top inset appears;
				// visibility 8 is View.GONE until it is shown below.
				if (top > 0 && appCompatDelegateImpl.statusGuard == null) {
					appCompatDelegateImpl.statusGuard = new View(context);
					appCompatDelegateImpl.statusGuard.setVisibility(8);
					// -1 is MATCH_PARENT width, the height follows the top margin, and gravity 51
					// is TOP|LEFT (48|3).
					final FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(-1, marginLayoutParams.topMargin, 51);
					mLayoutParams.leftMargin = leftInset;
					mLayoutParams.rightMargin = rightInset;
					appCompatDelegateImpl.subDecor.addView(appCompatDelegateImpl.statusGuard, -1, mLayoutParams);
				} else {
					final View existingGuard = appCompatDelegateImpl.statusGuard;
					if (existingGuard != null) {
						final ViewGroup.MarginLayoutParams guardParams = (ViewGroup.MarginLayoutParams) existingGuard.getLayoutParams();
						if (guardParams.height != marginLayoutParams.topMargin || guardParams.leftMargin != leftInset || guardParams.rightMargin != rightInset) {
							guardParams.height = marginLayoutParams.topMargin;
							guardParams.leftMargin = leftInset;
							guardParams.rightMargin = rightInset;
							appCompatDelegateImpl.statusGuard.setLayoutParams(guardParams);
						}
					}
				}
				showStatusGuard = appCompatDelegateImpl.statusGuard != null;
				if (showStatusGuard && appCompatDelegateImpl.statusGuard.getVisibility() != 0) {
					final View guard = appCompatDelegateImpl.statusGuard;
					int n;
					// 0x2000 is View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which picks the light guard
					// color.
					if ((guard.getWindowSystemUiVisibility() & 0x2000) != 0x0) {
						n = ContextColors.getColor(context, R.color.abc_decor_view_status_guard_light);
					} else n = ContextColors.getColor(context, R.color.abc_decor_view_status_guard);
					guard.setBackgroundColor(n);
				}
				// Unless action mode overlays content, the guard takes the top inset, and the
				// insets passed on get a top of 0.
				if (!appCompatDelegateImpl.overlayActionMode && showStatusGuard) {
					newTop = 0;
				}
				// Only margin changes require setLayoutParams; guard changes were applied to the
				// guard directly.
				layoutChanged = marginsChanged;
			} else if (marginLayoutParams.topMargin != 0) {
				// The action mode view is hidden: a leftover top margin is cleared and layout is
				// updated.
				marginLayoutParams.topMargin = 0;
				showStatusGuard = false;
			} else {
				showStatusGuard = false;
				// Nothing changed, so setLayoutParams is skipped.
				layoutChanged = false;
			}
			if (layoutChanged) {
				appCompatDelegateImpl.actionModeView.setLayoutParams(marginLayoutParams);
			}
		} else showStatusGuard = false;
		final View statusGuard = appCompatDelegateImpl.statusGuard;
		if (statusGuard != null) {
			// 8 is View.GONE and 0 is View.VISIBLE; the guard shows only while the action mode
			// view is shown.
			int visibility = 8;
			if (showStatusGuard) visibility = 0;
			statusGuard.setVisibility(visibility);
		}
		InsetsCompat result;
		if (originalTop != newTop) {
			result = windowInsets.replaceSystemWindowInsets(windowInsets.getSystemWindowInsetLeft(), newTop, windowInsets.getSystemWindowInsetRight(), windowInsets.getSystemWindowInsetBottom());
		} else result = windowInsets;
		return AccessibilityCompat.applyWindowInsets(view, result);
	}

	@Override
	public void onActivityResult(final Object result) {
		final Uri uri = (Uri) result;
		final BroadcastAction action = (BroadcastAction) this.delegate;
		// A null result returns without loading anything.
		if (uri == null) {
			return;
		}
		try {
			final InputForm loadFormFromUri = InputFormManager.getInstance().loadFormFromUri(uri, null);
			// Only a form that actually loaded is saved.
			if (loadFormFromUri != null) {
				AppConfiguration.getInstance().saveInputForm(loadFormFromUri);
			}
		} catch (InputFormException ex) {
			String s = null;
			final FormError invalidFileType = FormError.INVALID_FILE_TYPE;
			final String fileName = ex.fileName;
			final Uri uri2 = ex.uri;
			final InputFormsActivity inputFormsActivity = (InputFormsActivity) action.activity;
			final FormError errorType = ex.errorType;
			// The shown name is the URI's display name when the exception carries a URI, else its
			// file name; invalid file types also get a hint paragraph.
			if (errorType == invalidFileType) {
				if (uri2 != null) {
					s = UriNames.getDisplayName(inputFormsActivity, uri2);
				} else {
					s = fileName;
				}
				s = s + ": " + inputFormsActivity.getString(errorType.getResId()) + "\n\n" + inputFormsActivity.getString(R.string.inputform_file_invalid_type_hint_textEx);
			} else {
				String s2;
				if (uri2 != null) {
					s2 = UriNames.getDisplayName(inputFormsActivity, uri2);
				} else {
					s2 = fileName;
				}
				s = PathUtils.concat(s2, ": ", inputFormsActivity.getString(errorType.getResId()));
			}
			// Shown as a cancelable dialog tagged "dlgInputFormError" with only an OK button.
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
			cfgDlg.show(inputFormsActivity);
		}
	}

	@Override
	public BitMatrix encode(final String contents, final BarcodeFormat format, final int width, final int height, final EnumMap hints) {
		// Only UPC_A is accepted; it is written through the wrapped writer as EAN_13 with "0"
		// joined to the contents.
		if (format != BarcodeFormat.UPC_A) {
			throw new IllegalArgumentException("Can only encode UPC-A, but got " + format);
		}
		return ((EanWriter) this.delegate).encode(StringUtils.join("0", contents), BarcodeFormat.EAN_13, width, height, hints);
	}

	@Override
	public Object attachCompleter(final Completer completer) {
		final ForwardingFuture futureChain = (ForwardingFuture) this.delegate;
		// A completer can be attached only once; a second call fails the state check.
		PreconditionChecks.checkState("The result can only set once!", futureChain.listener == null);
		futureChain.listener = completer;
		return "FutureChain[" + futureChain + "]";
	}

	@Override
	public void onMenuModeChange(final MenuBuilder menu) {
		final MenuCallback callback = ((ActionMenuView) this.delegate).r0;
		if (callback != null) {
			callback.onMenuModeChange(menu);
		}
	}

	@Override
	public void accept(final Object clientObject, final Object taskSource) {
		try {
			final com.google.android.gms.common.internal.a_2 client = (ServiceClient) clientObject;
			final TaskBinderCallback callback = new TaskBinderCallback((TaskSource) taskSource);
			final ServiceProxy proxy = (ServiceProxy) client.q();
			final Parcel obtain = Parcel.obtain();
			// The write order must match what the remote side reads: interface token, callback
			// binder, then the request.
			obtain.writeInterfaceToken(proxy.descriptor);
			final int marker = ParcelUtils.marker;
			obtain.writeStrongBinder(callback);
			final ParcelableRequest request = (ParcelableRequest) this.delegate;
			// 1 marks that a non-null parcelable follows, as AIDL-generated code expects.
			obtain.writeInt(1);
			request.writeToParcel(obtain, 0);
			final Parcel obtain2 = Parcel.obtain();
			try {
				// Transaction code 1; readException rethrows an exception reported by the remote
				// side. Both parcels are recycled even when the call fails.
				proxy.remote.transact(1, obtain, obtain2, 0);
				obtain2.readException();
			} finally {
				obtain.recycle();
				obtain2.recycle();
			}
		} catch (Throwable thrown) {
			// Checked exceptions, including RemoteException, escape unchanged through rethrow.
			throw rethrow(thrown);
		}
	}

	@Override
	public Set j() {
		return PathUtils.listOptions(this);
	}

	@Override
	public boolean k(final c_2 key) {
		return PathUtils.containsOption(this, key);
	}

	@Override
	public Object f(final c_2 key) {
		return PathUtils.retrieveOption(this, key);
	}

	@Override
	public Object w(final c_2 key, final p0_2 priority) {
		return PathUtils.retrieveOptionWithPriority(this, key, priority);
	}

	@Override
	public Set z(final c_2 key) {
		return PathUtils.getPriorities(this, key);
	}

	@Override
	public void onFailure(final Exception mLocationListener) {
		// Only resolvable failures are handled; all others are ignored.
		if (mLocationListener instanceof ResolvableApiException) {
			try {
				final LocationTracker2 mLocationTracker = (LocationTracker2) this.delegate;
				// The flag alternates: a failure while it is clear starts the resolution and sets
				// it, the next failure only clears it, so resolutions never launch back to back.
				if (mLocationTracker.listening == false) {
					mLocationTracker.listening = true;
					final ApiException mResolvableApiException = (ResolvableApiException) mLocationListener;
					final Activity mActivity = mLocationTracker.activity;
					final int mRequestCode = mLocationTracker.priority;
					// Nothing is launched when the status carries no resolution intent.
					if (mResolvableApiException.status.L != null) {
						Bundle toBundle = null;
						// Activity options are passed only on API 34+; earlier releases get null.
						if (Build.VERSION.SDK_INT >= 34) {
							toBundle = ActivityOptionsApi34.configure(ActivityOptions.makeBasic()).toBundle();
						}
						final PendingIntent resolution = mResolvableApiException.status.L;
						ArgumentChecks.checkNotNull(resolution);
						// The tracker's priority field serves as the request code for the result.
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
	public InsetsCompat applyInsetsWithPadding(final View view, final InsetsCompat insets, final RelativePadding padding) {
		final InsetsImpl impl = insets.impl;
		// 7 and 128 select the system bar and display cutout insets.
		final Insets systemBarInsets = impl.getInsets(7);
		final Insets cutoutInsets = impl.getInsets(128);
		final NavigationRailView mNavigationRailView = (NavigationRailView) this.delegate;
		final Boolean fitTop = mNavigationRailView.f0;
		int n;
		// An explicit Boolean on the rail overrides getFitsSystemWindows for that side; null falls
		// back to it.
		if (fitTop != null) {
			n = (fitTop ? 1 : 0);
		} else n = (mNavigationRailView.getFitsSystemWindows() ? 1 : 0);
		if (n != 0) {
			padding.top += systemBarInsets.top;
		}
		final Boolean fitBottom = mNavigationRailView.g0;
		int n2;
		if (fitBottom != null) {
			n2 = (fitBottom ? 1 : 0);
		} else n2 = (mNavigationRailView.getFitsSystemWindows() ? 1 : 0);
		if (n2 != 0) {
			padding.bottom += systemBarInsets.bottom;
		}
		final Boolean fitStart = mNavigationRailView.h0;
		int n3;
		if (fitStart != null) {
			n3 = (fitStart ? 1 : 0);
		} else n3 = (mNavigationRailView.getFitsSystemWindows() ? 1 : 0);
		// The start edge is the right one in RTL; it takes the larger of the bar and cutout inset,
		// e.g. bar 0 and cutout 80 add 80.
		if (n3 != 0) {
			if (LayoutDirectionUtils.isLayoutRtl(view)) {
				padding.start += Math.max(systemBarInsets.right, cutoutInsets.right);
			} else {
				padding.start += Math.max(systemBarInsets.left, cutoutInsets.left);
			}
		}
		// Adds onto the given padding object; end padding is never changed, and the insets are
		// returned unconsumed.
		view.setPaddingRelative(padding.start, padding.top, padding.end, padding.bottom);
		return insets;
	}

	@Override
	public void onSuccess(final Object o) {
	}

	// the type code selects which delegate this handler wraps
	public DelegatingHandler(final int type) {
		// Codes: 2 the cropping quirk, 4 a new d_2 with a fresh lock object, 21 a main-looper
		// handler, 24 an EanWriter, 28 signal state NULL; any other code gets the HashSet read by
		// getSnapshot.
		switch (type) {
			case 2: {
				final ExtraCroppingQuirk quirk = (ExtraCroppingQuirk) QuirkRegistry.instance.get(ExtraCroppingQuirk.class);
				this.delegate = quirk;
				return;
			}
			case 4: {
				final Object lockObject = new Object();
				this.delegate = new androidx.camera.core.impl.d_2(lockObject);
				return;
			}
			case 21:
				this.delegate = HandlerFactory.create(Looper.getMainLooper());
				return;
			case 24:
				this.delegate = new EanWriter(0);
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
		// API 30+ wraps the view in ViewDelegate, older releases in MultiHandler; both use code 2.
		if (Build.VERSION.SDK_INT >= 30) {
			final ViewDelegate viewDelegate = new ViewDelegate(2, view);
			viewDelegate.view = view;
			this.delegate = viewDelegate;
		} else {
			this.delegate = new MultiHandler(2, view);
		}
	}

	public DelegatingHandler() {
	}

	// throws a checked exception without declaring it
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		// The cast to T is erased, so any throwable is thrown as is; callers write throw
		// rethrow(x) so the compiler treats that path as ending.
		throw (T) thrown;
	}

}
