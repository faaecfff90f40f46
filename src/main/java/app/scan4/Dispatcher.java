package app.scan4;

import a2.k2_2;
import a2.u_2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Location;
import android.media.Image;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.camera.camera2.internal.compat.quirk.CaptureSessionOnClosedNotCalledQuirk;
import androidx.camera.core.impl.p0_2;
import androidx.camera.core.impl.q0_2;
import androidx.camera.core.impl.v1;
import androidx.viewpager2.widget.ViewPager2;

import app.bluetooth.StdIoSettingsHandler;
import app.capture.CameraImageHelper;
import app.common.ActivityCallback;
import app.common.MultiPurposeHolder;
import app.inject.ConstantProvider;
import app.inject.Provider;
import app.logging.Logger;
import app.prefs.PrefType;
import app.prefs.PreferenceFilterBase;
import app.scan2.LocationState;
import app.scan2.LocationTracker;
import app.scan2.LocationTracker2;
import app.scan3.ScanData;
import app.scan3.ScanException;
import app.scan3.ScanListener;
import app.scan3.ScanResult;
import app.scan3.ScanResultData;
import app.scan3.ScanResultDataType;
import app.scan3.ScanResultType;
import app.scan3.ScannerModule;
import app.scan3.ScannerModuleBase;
import app.util.EnumResolver;

import billing.client.ResponseHelper;

import collection.ResultCollection;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.location.LocationResult;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationBarView;
import com.milerio.android.bluescanner.office.R;

import device.DeviceSettings;

import device2.ConfigException;
import device2.ConfigParseException;
import device2.ErrorCode;

import g3.c0_2;
import g3.g0_2;
import g3.h0_2;
import g3.m0_2;
import g3.n0_2;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import p.i_2;

import p6.k;

import providers.ProviderData;

import q.w2_2;

import results.ProviderResult;

import app.prefs.PreferenceStore;

import systembar.SystemBarStyle;

/**
 * One class serves many callback interfaces. The id picks the behaviour, and target holds the
 * object that behaviour casts to, so target's type must match the id it was built with.
 */
public class Dispatcher
		implements v1, i_2, u_2, Provider, g.b_2, w2_2, b2.u_2, n3.a_2, k {
	// Selects which behaviour the shared callbacks perform.
	public final int id;
	public Object target;

	/**
	 * Only the id is set here; target stays null until something assigns it.
	 */
	public Dispatcher(int id) {
		this.id = id;
	}

	/**
	 * Null settings give an empty string rather than a JSON array, so callers storing the result
	 * must accept "".
	 */
	public static String toJsonString(DeviceSettings deviceSettings) {
		String jsonString = "";
		if (deviceSettings != null) {
			ResponseHelper responseHelper = new ResponseHelper();
			deviceSettings.save(responseHelper);
			return ((JSONArray) responseHelper.array).toString();
		} else {
			return jsonString;
		}
	}

	/**
	 * Writes the type prefix followed by the value text, the format readTypedValue parses back.
	 * Strings are JSON-quoted and sets become JSON arrays. A value whose class does not match
	 * dataType fails its cast.
	 */
	public static String encodeTypedValue(PrefType dataType, Object value) {
		switch (dataType) {
		case BOOLEAN:
			return PrefType.typePrefix(dataType) + value;
		case INTEGER:
			return PrefType.typePrefix(dataType) + value;
		case STRING:
			return PrefType.typePrefix(dataType) + JSONObject.quote((String) value);
		case STRING_SET:
			return PrefType.typePrefix(dataType) + (new JSONArray((Set<String>) value)).toString();
		default:
			throw new IllegalArgumentException("Unknown type of data: " + dataType);
		}
	}

	/**
	 * A missing key throws ConfigParseException, so an absent entry can be told apart from one
	 * that is present but fails to parse.
	 */
	public static DeviceSettings readJsonPreference(PreferenceStore preferenceStore, String str)
			throws ConfigException, ConfigParseException {
		if (((SharedPreferences) preferenceStore.preferences).contains(str)) {
			return parseJsonPreference(((SharedPreferences) preferenceStore.preferences).getString(str, null));
		} else {
			throw new ConfigParseException(g3.m_2.l("Key ", str, " not found."));
		}
	}

	/**
	 * The count is stored as text. A missing key counts as zero, and non-numeric text throws
	 * NumberFormatException.
	 */
	public static int readDeviceCount(PreferenceStore preferenceStore) {
		return Integer.parseInt(
				((SharedPreferences) preferenceStore.preferences).getString(StdIoSettingsHandler.numDevicesKey, "0"));
	}

	/**
	 * The false argument marks the collection as not hierarchical; the result carries id 4.
	 */
	public static Dispatcher forCollectionInfo(int rowCount, int columnCount, int selectionMode) {
		Object info = AccessibilityNodeInfo.CollectionInfo.obtain(rowCount, columnCount, false, selectionMode);
		return new Dispatcher(4, info);
	}

	private final void onMenuEmpty(p.k menu) {
	}

	/**
	 * The JSON text is passed first and the key second.
	 */
	public static void putJsonPreference(PreferenceStore preferenceStore, String key, DeviceSettings value) {
		preferenceStore.putString(toJsonString(value), key);
	}

	/**
	 * Null input builds a fresh ResponseHelper instead of parsing. Malformed JSON becomes a
	 * ConfigException tagged INVALID_STRING_FORMAT, with the JSONException kept as its cause.
	 */
	public static DeviceSettings parseJsonPreference(String str) throws ConfigException {
		try {
			ResponseHelper responseHelper;
			if (str != null) {
				JSONArray jSONArray = new JSONArray(str);
				responseHelper = new ResponseHelper(false);
				responseHelper.array = jSONArray;
				// Reading starts at the first element of the parsed array.
				responseHelper.position = 0;
			} else {
				responseHelper = new ResponseHelper();
			}
			return DeviceSettings.load(responseHelper);
		} catch (JSONException e) {
			throw new ConfigException(ErrorCode.INVALID_STRING_FORMAT.toString(), e);
		}
	}

	@Override
	public boolean H(p.k menuBuilder, MenuItem menuItem) {
		// Id 6 handles no items. Other ids forward to the toolbar's callback and report handled
		// only when that callback does.
		switch (this.id) {
		case 6:
			NavigationBarView navigationBarView = (NavigationBarView) target;
			int i = NavigationBarView.Q;
			navigationBarView.getClass();
			break;
		default:
			Toolbar toolbar = (Toolbar) target;
			i_2 callback = toolbar.K0;
			if (callback != null && callback.H(menuBuilder, menuItem)) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public q0_2 L() {
		return (q0_2) target;
	}

	@Override
	public void O(b6.i_2 callback) {
		L().O(callback);
	}

	@Override
	public p0_2 R(androidx.camera.core.impl.c_2 option) {
		return android.device.a_2.e(this, option);
	}

	@Override
	public Object S(androidx.camera.core.impl.c_2 option, Object obj) {
		return android.device.a_2.o(this, option, obj);
	}

	public ByteBuffer getPlaneBuffer() {
		return ((Image.Plane) target).getBuffer();
	}

	public int getPixelStride2() {
		return ((Image.Plane) target).getPixelStride();
	}

	/**
	 * First matching PrefType prefix decides how the rest is parsed. A missing property or unknown
	 * prefix is logged and then ends in IllegalArgumentException.
	 */
	public Serializable readTypedValue(String propertyName) throws JSONException {
		String encodedValue = ((Properties) target).getProperty(propertyName);
		PrefType dataType = null;
		if (encodedValue != null) {
			PrefType[] types = PrefType.values();
			int length = types.length;
			int i = 0;
			while (true) {
				if (i >= length) {
					PreferenceFilterBase.LOG.warn("Failed to check data type of object. encodedValue=" + encodedValue);
					break;
				} else {
					PrefType checkType = types[i];
					// The first match in enum order wins, so order matters if one prefix begins
					// another.
					if (encodedValue.startsWith(PrefType.typePrefix(checkType))) {
						dataType = checkType;
						break;
					} else {
						i++;
					}
				}
			}
		} else {
			PreferenceFilterBase.LOG.notice("Could not check data type of object. Object is null");
		}
		if (dataType != null) {
			String asJson = encodedValue.substring(PrefType.typePrefix(dataType).length());
			switch (dataType) {
			case BOOLEAN:
				// parseBoolean never throws; any text other than "true", in any case, gives false.
				Object booleanValue = Boolean.valueOf(Boolean.parseBoolean(asJson));
				PreferenceFilterBase.LOG.info("Value: " + booleanValue);
				return (Serializable) booleanValue;
			case INTEGER:
				int intValue = Integer.parseInt(asJson);
				PreferenceFilterBase.LOG.info(g3.m_2.h(intValue, "Value: "));
				return intValue;
			case STRING:
				// Wrapping in brackets lets JSONArray undo the quoting and escaping written by
				// JSONObject.quote.
				Object string = new JSONArray("[" + asJson + "]").getString(0);
				PreferenceFilterBase.LOG.info(g3.m_2.k("Value: ", (String) string));
				return (Serializable) string;
			case STRING_SET:
				// Duplicate entries collapse in the set.
				JSONArray jsonArray = new JSONArray(asJson);
				Object stringSet = new HashSet();
				for (int i2 = 0; i2 < jsonArray.length(); i2++) {
					((Set) stringSet).add(jsonArray.optString(i2));
				}
				PreferenceFilterBase.LOG.info("Value: " + stringSet);
				return (Serializable) stringSet;
			default:
				throw new IllegalArgumentException("Unknown type of data: " + dataType);
			}
		} else {
			throw new IllegalArgumentException("Could not decode value. dataType=null");
		}
	}

	public int getRowStride2() {
		return ((Image.Plane) target).getRowStride();
	}

	@Override
	public void a() {
	}

	/**
	 * Only device 0 is read. A count of zero or less throws WRONG_OR_MISSING_DEVICE_COUNT before
	 * any key lookup.
	 */
	public DeviceSettings readDeviceSetting() throws ConfigException, ConfigParseException {
		PreferenceStore preferenceStore = (PreferenceStore) target;
		if (readDeviceCount(preferenceStore) > 0) {
			return readJsonPreference(preferenceStore, StdIoSettingsHandler.deviceKey(0));
		} else {
			throw new ConfigException(ErrorCode.WRONG_OR_MISSING_DEVICE_COUNT);
		}
	}

	@Override
	public void c(Object obj) {
		// The incoming value is unused; the activity finishes with the result code and data it
		// already holds.
		Void result = (Void) obj;
		SignInHubActivity signInHubActivity = (SignInHubActivity) target;
		signInHubActivity.setResult(signInHubActivity.w0, signInHubActivity.x0);
		signInHubActivity.finish();
	}

	@Override
	public void e(Object obj) {
		LocationTracker locationTracker = (LocationTracker) obj;
		LocationTracker2 locationTracker2 = locationTracker.manager;
		// Only a STARTING manager moves to STARTED; every other state is left as it is.
		if (locationTracker2.state == LocationState.STARTING) {
			locationTracker2.state = LocationState.STARTED;
		}
		// Queued last-location requests are drained one at a time before logging. An interrupt
		// while taking stops the draining and falls through to logging.
		while (true) {
			LinkedBlockingQueue pendingRequests = locationTracker2.pendingRequests;
			try {
				if (!pendingRequests.isEmpty()) {
					locationTracker2.doRequestLastLocation((String) pendingRequests.take());
					continue;
				}
			} catch (InterruptedException unused) {
			}
			LocationResult locationResult = (LocationResult) target;
			if (locationResult == null) {
				LocationTracker2.log.info("**** null");
			} else {
				List locations = locationResult.q;
				int size = locations.size();
				Location location;
				if (size == 0) {
					location = null;
				} else {
					// An empty list gives a null location; otherwise the last entry in the list is
					// used.
					location = (Location) locations.get(size - 1);
				}
				LocationTracker2.log.info("**** " + location.toString());
			}
			return;
		}
	}

	public kb.a_2 parseSettings(JSONObject json) throws JSONException {
		// getInt throws JSONException when settings_version is absent. Only version 3 gets its own
		// transform; any other version is logged and uses the other transform.
		int settingsVersion = json.getInt("settings_version");
		kb.c_2 jsonTransform;
		if (settingsVersion != 3) {
			jsonTransform = new p7.u_2(15);
			Log.e("FirebaseCrashlytics",
					"Could not determine SettingsJsonTransform for settings version " + settingsVersion
							+ ". Using default settings values.",
					null);
		} else {
			jsonTransform = new qc.a_2(15);
		}
		return jsonTransform.i((ub.d_2) target, json);
	}

	@Override
	public Object f(androidx.camera.core.impl.c_2 option) {
		return android.device.a_2.n(this, option);
	}

	/**
	 * Releases only when no permit is free, so this path never adds a permit while one is
	 * available.
	 */
	public synchronized void releasePermit() {
		if (((Semaphore) target).availablePermits() == 0) {
			((Semaphore) target).release();
		}
	}

	@Override
	public Object get() {
		// Each call wraps the constant provider's instance in a new ProviderResult.
		ProviderData data = (ProviderData) ((ConstantProvider) target).instance;
		return new ProviderResult(data);
	}

	@Override
	public boolean h(View view) {
		ViewPager2 viewPager2 = (ViewPager2) view;
		// Targets the page after the current one, e.g. current 2 gives 3, and moves only when the
		// pager's n0 flag is set. The view is always reported as handled.
		int nextItem = viewPager2.M + 1;
		ViewPager2 pager = (ViewPager2) ((MultiPurposeHolder) target).fourth;
		if (pager.n0) {
			pager.d(nextItem, true);
		}
		return true;
	}

	public synchronized boolean tryAcquirePermit(TimeUnit timeUnit) {
		try {
			// Waits at most 500 of the given unit, e.g. 500 ms for MILLISECONDS. An interrupt
			// returns false.
			return ((Semaphore) target).tryAcquire(500L, timeUnit);
		} catch (InterruptedException unused) {
			return false;
		}
	}

	@Override
	public Set j() {
		return android.device.a_2.l(this);
	}

	@Override
	public boolean k(androidx.camera.core.impl.c_2 option) {
		return android.device.a_2.a(this, option);
	}

	@Override
	public o3.b_2 l() {
		SignInHubActivity signInHubActivity = (SignInHubActivity) target;
		Set set = o6.l_2.a;
		synchronized (set) {
		}
		return new l6.d_2(signInHubActivity, set);
	}

	@Override
	public void t(Object obj) {
		ScanResult scanResult = null;
		switch (this.id) {
		// The Uri is delivered only when the flag is true and a file exists; otherwise null is
		// delivered. The file is cleared either way, so a later capture starts without it.
		case 11:
			boolean booleanValue = ((Boolean) obj).booleanValue();
			CameraImageHelper cameraImageHelper = (CameraImageHelper) target;
			if (booleanValue && cameraImageHelper.cameraImageFile != null) {
				CameraImageHelper.deliverImageResult(cameraImageHelper,
						Uri.fromFile(cameraImageHelper.cameraImageFile));
			} else {
				CameraImageHelper.deliverImageResult(cameraImageHelper, null);
			}
			cameraImageHelper.cameraImageFile = null;
			return;
		// The result goes to the oldest pending IntentSender request. An empty queue or an unknown
		// fragment is logged and the result dropped.
		case 13:
			g.a_2 activityResult = (g.a_2) obj;
			m0_2 fragmentManager = (n0_2) target;
			h0_2 pollFirst = (h0_2) fragmentManager.E.pollFirst();
			if (pollFirst == null) {
				Log.w("FragmentManager", "No IntentSenders were started for " + this);
				return;
			}
			String fragmentWho = pollFirst.q;
			g3.t_2 fragment = fragmentManager.c.k(fragmentWho);
			if (fragment == null) {
				Log.w("FragmentManager", "Intent Sender result delivered for unknown Fragment " + fragmentWho);
				return;
			}
			int i = activityResult.q;
			fragment.N(pollFirst.H, i, activityResult.H);
			return;
		// A parcelable ScanResult is preferred; a plain string extra becomes an UNKNOWN-typed
		// result.
		default:
			g.a_2 activityResult2 = (g.a_2) obj;
			Logger logger = ScannerModuleBase.LOG;
			int resultCode = activityResult2.q;
			ScanListener scanListener = (ScanListener) target;
			Intent intent = activityResult2.H;
			if (intent != null) {
				Parcelable parcelableExtra = intent.getParcelableExtra("SCAN_RESULT");
				ScanResult scanResult2 = parcelableExtra instanceof ScanResult ? (ScanResult) parcelableExtra : null;
				if (scanResult2 == null) {
					String stringExtra = intent.getStringExtra("SCAN_RESULT");
					if (stringExtra != null) {
						scanResult = new ScanResult(ScanResultType.UNKNOWN,
								new ScanData(new ScanResultData(ScanResultDataType.UNKNOWN, stringExtra)));
					}
				} else {
					scanResult = scanResult2;
				}
				// An exception extra takes precedence. A result is delivered only with RESULT_OK
				// (-1) and a decoded scan; anything else calls onFinished.
				ScanException scanException = (ScanException) intent.getSerializableExtra("SCAN_EXCEPTION");
				if (scanException == null) {
					if (resultCode != -1 || scanResult == null) {
						scanListener.onFinished();
					} else {
						scanListener.onResult(scanResult);
					}
				} else {
					scanListener.onError(scanException);
				}
			} else {
				// A missing intent is reported as an error, not as a cancellation.
				scanListener.onError(new ScanException("Scanner returned no data"));
			}
			ActivityCallback registry = ActivityCallback.getInstance();
			registry.getClass();
			// Iterates a copy of the module values, so changes to the map during the loop do not
			// affect it.
			for (ScannerModule scannerModule : new ArrayList<ScannerModule>(((HashMap) registry.modules).values())) {
				scannerModule.getClass();
			}
			return;
		}
	}

	@Override
	public k2_2 u(View view, k2_2 insets) {
		AppBarLayout appBarLayout = (AppBarLayout) target;
		// Insets are kept only when the bar fits system windows. The incoming insets are always
		// returned as they came.
		k2_2 appliedInsets = appBarLayout.getFitsSystemWindows() ? insets : null;
		// Layout is requested only when the stored insets change. Drawing is enabled only when t0
		// is set and g() is positive.
		if (!Objects.equals(appBarLayout.c0, appliedInsets)) {
			appBarLayout.c0 = appliedInsets;
			appBarLayout.setWillNotDraw(!(appBarLayout.t0 != null && appBarLayout.g() > 0));
			appBarLayout.requestLayout();
		}
		return insets;
	}

	@Override
	public void v(p.k menuBuilder) {
		switch (this.id) {
		case 6:
			return;
		default:
			Toolbar toolbar = (Toolbar) target;
			q.k actionMenuPresenter = toolbar.q_3.p0;
			// Listeners are told only when there is no presenter or its j() returns false. The
			// toolbar callback is notified in every case.
			if (actionMenuPresenter == null || !actionMenuPresenter.j()) {
				Iterator it = ((CopyOnWriteArrayList) toolbar.C0.L).iterator();
				while (it.hasNext()) {
					((c0_2) it.next()).a.s(menuBuilder);
				}
			}
			i_2 callback = toolbar.K0;
			if (callback != null) {
				callback.v(menuBuilder);
				return;
			}
			return;
		}
	}

	@Override
	public Object w(androidx.camera.core.impl.c_2 option, p0_2 priority) {
		return android.device.a_2.p(this, option, priority);
	}

	@Override
	public Set z(androidx.camera.core.impl.c_2 option) {
		return android.device.a_2.g(this, option);
	}

	/**
	 * The id selects the behaviour, and second must be of the type that id's callbacks cast target
	 * to.
	 */
	public Dispatcher(int id, Object second) {
		this.id = id;
		this.target = second;
	}

	public Dispatcher(p6.m_2 task, p6.j_2 marker) {
		this.id = 27;
		this.target = task;
	}

	public Dispatcher(SignInHubActivity signInHubActivity) {
		this.id = 22;
		// Null is rejected here, so the casts in c and l always get an activity.
		this.target = (SignInHubActivity) Objects.requireNonNull(signInHubActivity);
	}

	public Dispatcher(Set<ProviderHolder> set) {
		this.id = 0;
		this.target = new HashMap();
		Iterator<ProviderHolder> it = set.iterator();
		while (it.hasNext()) {
			ProviderHolder holder = it.next();
			((HashMap) this.target).put(AutoFocusMode.class, holder.data);
		}
	}

	public Dispatcher() {
		this.id = 14;
		this.target = new ResultCollection();
	}

	public Dispatcher(a0.c_2 quirks) {
		this.id = 1;
		this.target = (CaptureSessionOnClosedNotCalledQuirk) quirks.q(CaptureSessionOnClosedNotCalledQuirk.class);
	}

	public Dispatcher(Resources resources) {
		this.id = 3;
		// The resource text is upper-cased before the enum is matched; AUTO is the fallback passed
		// for text that does not match.
		this.target = (SystemBarStyle) EnumResolver.parseEnum(SystemBarStyle.class,
				resources.getString(R.string.commons_systembar_style).toUpperCase(), SystemBarStyle.AUTO);
	}

	public Dispatcher(AppCompatActivity appCompatActivity) {
		this.id = 24;
		this.target = appCompatActivity.o(new p7.u_2(19), new g0_2(4));
	}
}
