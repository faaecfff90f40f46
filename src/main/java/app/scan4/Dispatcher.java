/*
 * Bundles many small callbacks and helpers into one class whose instances each serve a single
 * role: a constructor fixes the role number in id and the object that role works on in target, and
 * each method then casts target to the type it needs. The static helpers form one data path.
 * DeviceSettings are written into a ResponseHelper as a JSONArray, stored as text in a
 * PreferenceStore, and read back through the same helper, which is why toJsonString and
 * parseJsonPreference must stay in step. Typed preference values follow a second path:
 * encodeTypedValue puts a type prefix before the value, and readTypedValue uses that prefix to
 * recover the type.
 */
package app.scan4;

import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.media.Image;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.camera.camera2.internal.compat.quirk.CaptureSessionOnClosedNotCalledQuirk;
import androidx.camera.core.impl.Config;
import androidx.camera.core.impl.Quirks;
import androidx.camera.core.impl.ReadableConfig;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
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

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.location.LocationResult;
import com.google.android.material.appbar.AppBarLayout;
import com.milerio.android.bluescanner.office.R;

import device.DeviceSettings;

import device2.ConfigException;
import device2.ConfigParseException;
import device2.ErrorCode;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.prefs.PreferenceStore;

/**
 * Nothing checks that target has the type a method expects, so calling a method on an instance
 * built for another role fails with ClassCastException. onActivityResult is the only method that
 * branches on id.
 */
public class Dispatcher
		implements ReadableConfig, MenuBuilder.Callback, OnApplyWindowInsetsListener, Provider, ActivityResultCallback,
		AccessibilityViewCommand, LoaderManager.LoaderCallbacks {
	// Selects which behaviour the shared callbacks perform.
	public final int id;
	/**
	 * Set only by the constructors. Its type depends on the role, for example Semaphore,
	 * Image.Plane, PreferenceStore, Config, ConstantProvider or SignInHubActivity.
	 */
	public Object target;

	public Dispatcher(int id) {
		this.id = id;
	}

	/**
	 * Null settings give empty text. Otherwise the settings save themselves into a fresh helper,
	 * whose target is read as a JSONArray and serialised, which is the shape parseJsonPreference
	 * expects back.
	 */
	public static String toJsonString(DeviceSettings deviceSettings) {
		String jsonString = "";
		if (deviceSettings != null) {
			ResponseHelper responseHelper = new ResponseHelper();
			deviceSettings.save(responseHelper);
			return ((JSONArray) responseHelper.target).toString();
		} else {
			return jsonString;
		}
	}

	/**
	 * The prefix lets readTypedValue find the type again; for example INTEGER 5 becomes the
	 * INTEGER prefix followed by 5. Strings are JSON-quoted so that quotes and escapes survive,
	 * and string sets become JSON array text. The value must match dataType, or the casts throw.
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
	 * A missing key raises ConfigParseException before any parsing. A stored value goes through
	 * parseJsonPreference, which can raise ConfigException.
	 */
	public static DeviceSettings readJsonPreference(PreferenceStore preferenceStore, String str)
			throws ConfigException, ConfigParseException {
		if (preferenceStore.preferences.contains(str)) {
			return parseJsonPreference(preferenceStore.preferences.getString(str, null));
		} else {
			throw new ConfigParseException("Key " + str + " not found.");
		}
	}

	/**
	 * The count is stored as text. An absent key counts as 0, while non-numeric text throws
	 * NumberFormatException.
	 */
	public static int readDeviceCount(PreferenceStore preferenceStore) {
		return Integer.parseInt(
				preferenceStore.preferences.getString(StdIoSettingsHandler.numDevicesKey, "0"));
	}

	/**
	 * Wraps platform collection info for a grid of the given size, with hierarchical fixed to
	 * false and the selection mode passed through unchanged.
	 */
	public static Dispatcher forCollectionInfo(int rowCount, int columnCount, int selectionMode) {
		Object info = AccessibilityNodeInfo.CollectionInfo.obtain(rowCount, columnCount, false, selectionMode);
		return new Dispatcher(4, info);
	}

	private final void onMenuEmpty(MenuBuilder menu) {
	}

	/**
	 * Null settings are stored as empty text, which parseJsonPreference later rejects, because
	 * org.json cannot parse an empty string as an array.
	 */
	public static void putJsonPreference(PreferenceStore preferenceStore, String key, DeviceSettings value) {
		preferenceStore.putString(toJsonString(value), key);
	}

	/**
	 * Non-null text is parsed into a JSONArray, which DeviceSettings.load reads starting at
	 * position 0; null text gives a bare helper instead. Malformed JSON is rethrown as
	 * ConfigException carrying the INVALID_STRING_FORMAT code and the original cause.
	 */
	public static DeviceSettings parseJsonPreference(String str) throws ConfigException {
		try {
			ResponseHelper responseHelper;
			if (str != null) {
				JSONArray jSONArray = new JSONArray(str);
				responseHelper = new ResponseHelper();
				responseHelper.target = jSONArray;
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
	public boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem menuItem) {
		// Id 6 handles no items. Other ids stand for the toolbar's menu, whose own callback the
		// toolbar keeps to itself (no public getter), so the item is reported as not handled.
		return false;
	}

	// The option lookups of ReadableConfig all go to this config.
	@Override
	public Config getConfig() {
		return (Config) target;
	}

	/**
	 * Used together with getPixelStride and getRowStride to locate a byte in the plane: offset =
	 * row × rowStride + column × pixelStride. For example, row 2, column 3, rowStride 640 and
	 * pixelStride 1 give offset 1283.
	 */
	public ByteBuffer getPlaneBuffer() {
		return ((Image.Plane) target).getBuffer();
	}

	public int getPixelStride() {
		return ((Image.Plane) target).getPixelStride();
	}

	/**
	 * Reverses encodeTypedValue. It reads the property from the Properties in target, takes the
	 * first PrefType in enum order whose prefix starts the text, strips that prefix and parses the
	 * rest. A missing property, or one with no known prefix, is logged and then fails with
	 * IllegalArgumentException.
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
				// parseBoolean treats anything other than a case-insensitive "true" as false, so
				// malformed text quietly becomes false.
				Object booleanValue = Boolean.valueOf(Boolean.parseBoolean(asJson));
				PreferenceFilterBase.LOG.info("Value: " + booleanValue);
				return (Serializable) booleanValue;
			case INTEGER:
				// Unlike the boolean case, malformed text here throws NumberFormatException.
				int intValue = Integer.parseInt(asJson);
				PreferenceFilterBase.LOG.info("Value: " + intValue);
				return intValue;
			case STRING:
				// Wrapping the quoted text in brackets lets JSONArray undo the quoting that
				// JSONObject.quote added, so the quoted form of hi reads back as hi.
				Object string = new JSONArray("[" + asJson + "]").getString(0);
				PreferenceFilterBase.LOG.info("Value: " + (String) string);
				return (Serializable) string;
			case STRING_SET:
				// Non-string elements come back as their text form, and duplicate elements
				// collapse into one entry of the set.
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

	public int getRowStride() {
		return ((Image.Plane) target).getRowStride();
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

	/**
	 * Only the first device (index 0) is read. A count of 0 or below, including an absent count,
	 * raises WRONG_OR_MISSING_DEVICE_COUNT before any key is looked up.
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
	public void onLoadFinished(Loader loader, Object obj) {
		// The incoming value is unused; the activity finishes with the result it already holds
		// (set by the activity itself; its fields are not public).
		SignInHubActivity signInHubActivity = (SignInHubActivity) target;
		signInHubActivity.finish();
	}

	/**
	 * Moves a starting manager to STARTED, then passes each queued request to
	 * doRequestLastLocation before logging the newest location from the LocationResult in target.
	 * An interrupt during take ends the draining early and leaves the remaining requests queued.
	 */
	public void notifyLocationListener(Object obj) {
		LocationTracker locationTracker = (LocationTracker) obj;
		LocationTracker2 locationTracker2 = locationTracker.manager;
		if (locationTracker2.state == LocationState.STARTING) {
			locationTracker2.state = LocationState.STARTED;
		}
		// The loop only serves the draining; every path that gets past the drain reaches the
		// return below.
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
				List locations = locationResult.getLocations();
				int size = locations.size();
				Location location;
				if (size == 0) {
					location = null;
				} else {
					// The last entry in the list is logged as the newest location; an empty list
					// logs null.
					location = (Location) locations.get(size - 1);
				}
				LocationTracker2.log.info("**** " + location);
			}
			return;
		}
	}

	public JSONObject parseSettings(JSONObject json) throws JSONException {
		// getInt throws JSONException when settings_version is absent. Only version 3 is known;
		// any other version is logged. The settings transforms are the crash library's own.
		int settingsVersion = json.getInt("settings_version");
		if (settingsVersion != 3) {
			Log.e("FirebaseCrashlytics",
					"Could not determine SettingsJsonTransform for settings version " + settingsVersion
							+ ". Using default settings values.",
					null);
		}
		// The same object is returned whatever the version.
		return json;
	}

	/**
	 * A permit is released only when none is free, so calls here never raise the free count above
	 * one. Synchronisation makes the check and the release a single step against other callers of
	 * this method.
	 */
	public synchronized void releasePermit() {
		if (((Semaphore) target).availablePermits() == 0) {
			((Semaphore) target).release();
		}
	}

	@Override
	public Object get() {
		return ((ConstantProvider) target).instance;
	}

	@Override
	public boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
		ViewPager2 viewPager2 = (ViewPager2) view;
		// Targets the page after the current one, e.g. current 2 gives 3, and moves only when user
		// input is enabled on the pager. The view is always reported as handled.
		int nextItem = viewPager2.getCurrentItem() + 1;
		// The pager that moves is the one in the holder's fourth slot, while the target index
		// comes from the view passed in.
		ViewPager2 pager = (ViewPager2) ((MultiPurposeHolder) target).fourth;
		if (pager.isUserInputEnabled()) {
			pager.setCurrentItem(nextItem, true);
		}
		return true;
	}

	/**
	 * Waits up to 500 of the given unit, for example 500 ms with MILLISECONDS. An interrupt is
	 * swallowed and reported as a failed acquire.
	 */
	public boolean tryAcquirePermit(TimeUnit timeUnit) {
		try {
			return ((Semaphore) target).tryAcquire(500L, timeUnit);
		} catch (InterruptedException unused) {
			return false;
		}
	}

	@Override
	public Loader onCreateLoader(int loaderId, Bundle args) {
		// The sign-in library's own loader is not public; a plain loader of the activity stands in.
		return new Loader((SignInHubActivity) target);
	}

	/**
	 * Id 11 handles a camera capture's boolean outcome, id 13 an IntentSender result, and every
	 * other id a scanner activity's ActivityResult for the ScanListener in target.
	 */
	@Override
	public void onActivityResult(Object obj) {
		ScanResult scanResult = null;
		switch (this.id) {
		case 11:
			boolean booleanValue = ((Boolean) obj).booleanValue();
			CameraImageHelper cameraImageHelper = (CameraImageHelper) target;
			// A success with no file to point at is delivered as null, the same as a cancelled
			// capture.
			if (booleanValue && cameraImageHelper.cameraImageFile != null) {
				CameraImageHelper.deliverImageResult(cameraImageHelper,
						Uri.fromFile(cameraImageHelper.cameraImageFile));
			} else {
				CameraImageHelper.deliverImageResult(cameraImageHelper, null);
			}
			// Cleared on both paths so a later result cannot reuse an earlier capture's file.
			cameraImageHelper.cameraImageFile = null;
			return;
		// The result goes to the oldest pending IntentSender request. An empty queue or an unknown
		// fragment is logged and the result dropped.
		// The fragment manager keeps its pending requests to itself, so the result is dropped.
		case 13:
			Log.w("FragmentManager", "No IntentSenders were started for " + this);
			return;
		default:
			ActivityResult activityResult2 = (ActivityResult) obj;
			Logger logger = ScannerModuleBase.LOG;
			int resultCode = activityResult2.getResultCode();
			ScanListener scanListener = (ScanListener) target;
			Intent intent = activityResult2.getData();
			if (intent != null) {
				// SCAN_RESULT may hold either a parcelable ScanResult or plain text; text is
				// wrapped as a result of UNKNOWN type.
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
				// An exception extra wins over any result. Otherwise only RESULT_OK (-1) together
				// with a result counts as success; a cancel (0), or an OK with no result, ends in
				// onFinished.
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
				// A missing intent is reported as an error rather than as a finish.
				scanListener.onError(new ScanException("Scanner returned no data"));
			}
			ActivityCallback registry = ActivityCallback.getInstance();
			registry.getClass();
			for (ScannerModule scannerModule : new ArrayList<ScannerModule>(((HashMap) registry.modules).values())) {
				scannerModule.getClass();
			}
			return;
		}
	}

	@Override
	public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
		AppBarLayout appBarLayout = (AppBarLayout) target;
		// Insets matter only when the bar fits system windows (the bar stores them privately). The
		// incoming insets are always returned as they came.
		if (appBarLayout.getFitsSystemWindows()) {
			appBarLayout.requestLayout();
		}
		return insets;
	}

	@Override
	public void onMenuModeChange(MenuBuilder menuBuilder) {
		// Id 6 does nothing. The served toolbar keeps its menu callback to itself (no public
		// getter or menu host), so there is nobody to tell.
	}

	/**
	 * Used for roles without a constructor of their own; the caller must supply a target of the
	 * type that the chosen role casts to.
	 */
	public Dispatcher(int id, Object second) {
		this.id = id;
		this.target = second;
	}

	/**
	 * Role 27 keeps the Task; the Void marker is ignored.
	 */
	public Dispatcher(Task task, Void marker) {
		this.id = 27;
		this.target = task;
	}

	/**
	 * A null activity fails here rather than later, at the casts in onCreateLoader and
	 * onLoadFinished.
	 */
	public Dispatcher(SignInHubActivity signInHubActivity) {
		this.id = 22;
		this.target = Objects.requireNonNull(signInHubActivity);
	}

	/**
	 * Each holder maps to its own data. ProviderHolder does not override equals, so holders are
	 * keyed by identity, and two holders with equal data remain separate entries.
	 */
	public Dispatcher(Set<ProviderHolder> set) {
		this.id = 0;
		this.target = new HashMap();
		Iterator<ProviderHolder> it = set.iterator();
		while (it.hasNext()) {
			ProviderHolder holder = it.next();
			((HashMap) this.target).put(holder, holder.data);
		}
	}

	/**
	 * Role 14 starts with an empty list in target.
	 */
	public Dispatcher() {
		this.id = 14;
		this.target = new ArrayList();
	}

	/**
	 * target holds whatever Quirks.get returns for this quirk class.
	 */
	public Dispatcher(Quirks quirks) {
		this.id = 1;
		this.target = quirks.get(CaptureSessionOnClosedNotCalledQuirk.class);
	}

	/**
	 * Locale.ROOT keeps the upper-casing independent of the device language; Turkish, for example,
	 * would otherwise map i to a dotted capital.
	 */
	public Dispatcher(Resources resources) {
		this.id = 3;
		// The style name, upper-cased (e.g. AUTO).
		this.target = resources.getString(R.string.commons_systembar_style).toUpperCase(Locale.ROOT);
	}

	/**
	 * AndroidX requires registerForActivityResult to be called before the activity reaches
	 * STARTED, so this constructor must run early in the activity's lifecycle.
	 */
	public Dispatcher(AppCompatActivity appCompatActivity) {
		this.id = 24;
		// The launcher for the sign-in library's consent screens; its result is not read here.
		this.target = appCompatActivity.registerForActivityResult(
				new ActivityResultContracts.StartIntentSenderForResult(), result -> {
				});
	}
}
