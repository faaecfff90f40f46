/*
 * Hosts an HTML input form in a WebView and bridges it to the native scanner screen. Native events
 * such as scan results, NFC reads, OCR text and location fixes become JavaScript calls, built by
 * buildScriptCall and passed through enqueueScript. Each script runs at once when the page is
 * READY, and is otherwise queued until onResume flushes it. onResume publishes and loads the form
 * page when the view is new or the form has changed, and it handles location permission and
 * updates. onPause asks the page to save its state through the "Android" bridge.
 * onSaveInstanceState persists that state only if it can take the single-permit semaphore.
 */
package app.scan2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.camera.ImageCache;
import app.camera.ImageCacheEntry;
import app.capture.CameraImageHelper;
import app.common.TaskHolder;
import app.scan3.ScanImage;
import app.scan4.Dispatcher;
import app.hardware.ScanButton;
import app.hardware.ScanResult;
import app.listeners.LinkViewClient;
import app.logging.Logger;
import app.logging.LoggerProvider;
import app.menu.HostConfig;
import app.config.ScannerPreferences;
import app.model.ParcelableData;
import app.permissions.PermissionRequester;
import app.futures.DispatchRunnable;
import com.milerio.android.bluescanner.Secrets;
import com.milerio.android.bluescanner.inputform.FormEditor;
import com.milerio.android.bluescanner.inputform.FormViewType;
import com.milerio.android.bluescanner.inputform.InputForm;
import com.milerio.android.bluescanner.inputform.InputFormManager;
import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.scanview.ScanViewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ScanViewEditFormFragment extends ScanViewFragment {

    /**
     * Shared logger; runScript records each script here before it runs.
     */
    public static final Logger LOG = LoggerProvider.getLogger("LogForm");

    public WebView webView;
    /**
     * Guarded by this object's monitor; read and written only inside synchronized blocks.
     */
    public EditFormState state;
    /**
     * Holds scripts that arrive while the page is not READY; onResume drains it after moving from
     * PAUSED to READY.
     */
    public final LinkedBlockingQueue<String> pendingScripts;
    /**
     * Wraps a one-permit semaphore that onPause, onResume and onSaveInstanceState use to
     * coordinate access to formState.
     */
    public final Dispatcher webViewLock;
    /**
     * onPause asks the page to save its state only when this is true; each page load resets it to
     * false.
     */
    public boolean loadPending;
    public ViewGroup webContainer;
    public boolean fullscreen;
    /**
     * Pending scan request from the page. Its timestamp filters out older scan results, and its
     * text is returned to the page as the request id.
     */
    public ScanRequest pickerAction;
    public LocationTracker2 locationManager;
    public boolean needsLocation;
    public boolean locationGranted;
    /**
     * Form state saved across recreation. Loading a new form clears it, and its presence
     * suppresses the location permission prompt.
     */
    public ParcelableData formState;
    /**
     * Its target is a map of ImageCacheEntry values keyed by request id. A value may be null when
     * an image could not be stored.
     */
    public final TaskHolder imageMap;
    public CameraImageHelper stateHolder;
    /**
     * Set to true by onCreateView so the next onResume loads the page even if the form did not
     * change.
     */
    public boolean resuming;

    public static final String MAPS_API_KEY =
            new Secrets().getMapsEmbedApiKey("com.milerio.android.bluescanner");

    public ScanViewEditFormFragment() {
        super();
        // Starts as INVALID, so any script sent before the page is ready is queued instead of run.
        state = EditFormState.INVALID;
        pendingScripts = new LinkedBlockingQueue<String>();
        webViewLock = new Dispatcher(16);
        // A single permit means only one of onPause or onSaveInstanceState holds the form-state
        // lock at a time.
        webViewLock.target = new Semaphore(1);
        loadPending = false;
        fullscreen = false;
        pickerAction = null;
        needsLocation = false;
        locationGranted = false;
        formState = null;
        imageMap = new TaskHolder(this);
        resuming = false;
    }

    @Override
    public final void raiseOverlayViews() {
        // Lifts both the overlay and the web container above the other views so they draw on top.
        overlayLayout.setTranslationZ(100F);
        webContainer.setTranslationZ(100F);
    }

    /**
     * Posts a non-empty script to the UI thread, because WebView may only be driven from that
     * thread; it does nothing when detached.
     */
    public final void runScript(final String script) {
        final Activity activity = getActivity();
        if (activity != null && script != null && !script.isEmpty()) {
            // Reverses the backslash escapes that JSONObject.quote adds, so quotes, backslashes
            // and slashes read plainly in the log.
            LOG.info("**** " + script
                    .replace("\\\"", "\"")
                    .replace("\\\\", "\\")
                    .replace("\\/", "/"));
            activity.runOnUiThread(new DispatchRunnable(this, script, 4, false));
        }
    }

    // scripts are queued until the page is ready
    public final void enqueueScript(final String script) {
        // The state check is done under the lock, but the script is run outside it, so runScript
        // never posts while holding the monitor.
        boolean runScript;
        synchronized (this) {
            runScript = state == EditFormState.READY && getActivity() != null;
        }
        if (runScript) {
            runScript(script);
        } else {
            try {
                if (script != null && !script.isEmpty()) {
                    // Null or empty scripts are dropped rather than queued. An interrupt during
                    // put also loses the script.
                    pendingScripts.put(script);
                }
            } catch (InterruptedException e) {
                // NOP
            }
        }
    }

    /**
     * Formats an entry as its file name and its size rounded to whole KiB; for example a
     * 3,500-byte file gives "name (3 Kb)".
     */
    public static String describeImageFile(ScanViewEditFormFragment self, final ImageCacheEntry entry) {
        String size = String.format("%s (%s Kb)",
                entry.file.getName(), Math.round(entry.file.length() / 1024.0));
        return size;
    }

    /**
     * Fills the %s placeholders in jsMethod with JavaScript literals. Strings are quoted and
     * escaped, null becomes the literal null, and other values use toString. For example, ("f(%s,
     * %s);", "a\"b", 2.5) gives f("a\"b", 2.5);. The placeholder count must match the number of
     * args.
     */
    public static String buildScriptCall(final String jsMethod, final Object... args) {
        final String[] strArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg == null) {
                strArgs[i] = "null";
            } else if (arg instanceof String) {
                strArgs[i] = JSONObject.quote(arg.toString());
            } else {
                strArgs[i] = arg.toString();
            }
        }
        String script = String.format(jsMethod, (Object[]) strArgs);
        return script;
    }

    /**
     * Builds the call and hands it to enqueueScript, so it is queued whenever the page is not
     * READY.
     */
    public final void callScript(final String jsMethod, final Object... args) {
        final String script = buildScriptCall(jsMethod, args);
        enqueueScript(script);
    }

    public final void setState(final EditFormState state) {
        synchronized (this) {
            this.state = state;
        }
    }

    /**
     * The callback id goes through as a quoted string and the coordinates as plain numbers. For
     * example "cb1" at 52.5, 13.4 becomes ("cb1", 52.5, 13.4); with no fix, both coordinates are
     * sent as null.
     */
    public final void sendLocationUpdate(String callback, Location location) {
        if (location!=null)
            callScript("_milerio_OnLocationUpdate(%s, %s, %s);", callback, location.getLatitude(), location.getLongitude());
        else
            callScript("_milerio_OnLocationUpdate(%s, %s, %s);", callback, null, null);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the location-settings flow; every other code goes to the parent class.
        if (requestCode != 1) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            LocationTracker2 tracker = locationManager;
            if (requestCode == tracker.requestCode) {
                // Updates stop if the user declined the settings change and start if the user
                // accepted it.
                if (resultCode == Activity.RESULT_CANCELED) {
                    tracker.stopLocationUpdates();
                } else if (resultCode == Activity.RESULT_OK) {
                    tracker.startLocationUpdates();
                }
            }
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final FragmentActivity activity = requireActivity();
        // The helper is given the saved bundle, so the camera image file written by
        // onSaveInstanceState comes back after recreation.
        stateHolder = new CameraImageHelper(activity, this, this, savedInstanceState);

        locationManager = new LocationTracker2(activity, this);

        // The bundle keys here must match those written in onSaveInstanceState.
        if (savedInstanceState != null) {
            // restore edit state
            pickerAction = savedInstanceState.getParcelable("state_scanview_edit_pickeraction");
            locationGranted = savedInstanceState.getBoolean("state_scanview_edit_location_granted", false);
            formState = savedInstanceState.getParcelable("state_scanview_edit_formstate");
        } else {
            // On a fresh start the current permission status is the baseline, and onResume
            // compares against it to notice a new grant.
            locationGranted = LocationTracker2.permissionRequest.isGranted(settings.prefs.context);
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        LOG.info("ScanViewFragment_EditForm.onCreateView()");

        // Makes the next onResume load the page into this newly created WebView.
        resuming = true;

        // parent class
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        setState(EditFormState.CREATING);

        final WebSettings settings = webView.getSettings();
        webView.setBackgroundColor(Color.BLACK);
        // The form is published to a local index.html file, so the page needs file access,
        // including from file URLs, plus DOM storage and JavaScript.
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);

        // connect interface
        final JsBridge bridge = new JsBridge(this);
        // Exposes the bridge to page scripts as the global "Android"; onPause calls
        // Android.saveState through it.
        webView.addJavascriptInterface(bridge, "Android");

        // connect form event handler
        final LinkViewClient webViewClient = new LinkViewClient(1, this);
        webView.setWebViewClient(webViewClient);

        // connect diagnostics
        final ConsoleLogChromeClient chromeClient = new ConsoleLogChromeClient();
        webView.setWebChromeClient(chromeClient);

        // set focus
        webView.setFocusableInTouchMode(true);

        return view;
    }

    @Override
    public final void onPause() {
        LOG.info("ScanViewFragment_EditForm.onPause()");

        super.onPause();

        // Location updates stop on every pause; onResume restarts them if the form needs location.
        locationManager.stopLocationUpdates();

        // Saving state is skipped unless a load is pending and the page is READY.
        if (!loadPending) {
            return ;
        }

        synchronized (this) {
            if (state != EditFormState.READY) {
                return ;
            }
        }

        // The save request runs while the state is still READY, so it executes at once. Only after
        // that is the state moved to PAUSED, which makes later scripts queue.
        if (webViewLock.tryAcquirePermit(TimeUnit.MILLISECONDS)) {
            enqueueScript("Android.saveState(_milerio_GetState());");
        }
        setState(EditFormState.PAUSED);
    }

    @Override
    public final void onResume() {
        LOG.info("ScanViewFragment_EditForm.onResume()");

        super.onResume();

        // Returns the permit taken in onPause, so onSaveInstanceState and later pauses can acquire
        // it again.
        webViewLock.releasePermit();

        // The change flag is read and then cleared, so a changed form triggers exactly one reload.
        boolean isReload = ((ScanViewActivity) host).screenState.inputFormChanged;
        ((ScanViewActivity) host).screenState.inputFormChanged = false;

        boolean isResume = resuming;

        LOG.info("resumeWebView()");
        if (isReload) {
            // A new form invalidates the saved page state and every image captured for the
            // previous form.
            formState = null;
            // drop all images taken for the previous form
            LOG.info("ImageMap.removeAll()");
            HashMap images = (HashMap) imageMap.target;
            for (ImageCacheEntry entry : (Collection<ImageCacheEntry>) images.values()) {
                // Null entries come from images that could not be stored in onScanResult and have
                // no file to delete.
                if (entry != null) {
                    LOG.info("  - deleting " + describeImageFile((ScanViewEditFormFragment) imageMap.extra, entry));
                    String absolutePath = entry.file.getAbsolutePath();
                    new File(absolutePath).delete();
                }
            }
            images.clear();
            ImageCache imageCache = ImageCache.instance;
            if (imageCache == null) {
                throw new NullPointerException("Internal Error: ImageFileManager instance must be created before use!");
            }
            // After the files tracked by the map are deleted, the rest of the image cache is wiped
            // too.
            imageCache.deleteAll();
        }

        // input-form changed && webview exists
        if ((isReload || isResume) && webView != null) {
            InputForm inputForm = ((ScanViewActivity) host).screenState.inputForm;
            LOG.info("loadWebPage()");
            // Each load resets loadPending and needsLocation; needsLocation is set again only if a
            // URL is produced.
            loadPending = false;
            needsLocation = false;
            final FragmentActivity activity = getActivity();
            if (activity != null && inputForm != null) {
                final InputFormManager manager = InputFormManager.getInstance();
                String url = null;
                final FormEditor editor = inputForm.getEditor();
                Context context = manager.context;
                if (editor != null) {
                    // Pending field changes are checked and saved before publishing, so the
                    // published page reflects the latest form content.
                    editor.selfCheckAndUpdateFields(context, true);
                    if (editor.isDirty()) {
                        inputForm.trySave(context);
                    }
                }
                if (inputForm.getFile() != null) {
                    File uploadedFormsDir = manager.uploadedFormsDir;
                    // Publishing writes the form to index.html in the uploaded-forms directory;
                    // when the form has no file, no URL is made and nothing loads.
                    url = inputForm.publish(context, new File(uploadedFormsDir, "index.html"));
                }
                if (url != null) {
                    webView.loadUrl(url);
                    needsLocation = inputForm.needsLocation();
                    // The permission request is skipped when restoring saved form state, so
                    // recreating the fragment does not prompt again.
                    if (needsLocation && formState == null) {
                        final PermissionRequester requester = new PermissionRequester();
                        requester.add(LocationTracker2.permissionRequest);
                        requester.request(activity);
                    }
                }
            }
        }

        resuming = false;

        boolean isPaused;
        synchronized (this) {
            isPaused = (state == EditFormState.PAUSED);
        }

        // Only a move from PAUSED back to READY flushes the queue here; each queued script is then
        // posted in order through runScript.
        if (isPaused) {
            setState(EditFormState.READY);
            if (getActivity() != null) {
                // A single consumer checks isEmpty before calling take, so take does not block
                // here.
                while (!pendingScripts.isEmpty()) {
                    try {
                        final String script = pendingScripts.take();
                        runScript(script);
                    } catch (InterruptedException e) {
                        // NOP
                    }
                }
            }
        }

        if (needsLocation) {
            locationManager.init();
            locationManager.checkSettingsAndStartUpdates();
            boolean granted = LocationTracker2.permissionRequest.isGranted(settings.prefs.context);
            // A change in permission status is detected against the stored flag. The last known
            // location is requested only on a move to granted, with an empty callback id.
            if (locationGranted != granted) {
                locationGranted = granted;
                if (locationGranted) {
                    locationManager.requestLastLocation(""); // called when location access is GRANTED
                }
            }
        }
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        boolean acquired = false;
        LOG.info("ScanViewFragment_EditForm.onSaveInstanceState()");

        // store edit state
        CameraImageHelper holder = stateHolder;
        // The camera image file is saved so the helper in onCreate can restore it.
        outState.putSerializable(CameraImageHelper.CAMERA_IMAGE_FILE_KEY, holder.cameraImageFile);

        outState.putParcelable("state_scanview_edit_pickeraction", pickerAction);
        outState.putBoolean("state_scanview_edit_location_granted", locationGranted);

        TimeUnit unit = TimeUnit.MILLISECONDS;
        try {
            // Waits up to 500 ms for the form-state lock. If the lock is not obtained, formState
            // is left out and onCreate reads it back as null.
            acquired = ((Semaphore) webViewLock.target).tryAcquire(500L, unit);
        } catch (InterruptedException e) {
            // NOP
        }
        if (acquired) {
            outState.putParcelable("state_scanview_edit_formstate", formState);
            // Released only when it was acquired, which keeps the single permit balanced.
            webViewLock.releasePermit();
        }
    }

    @Override
    public final void onViewCreated(final View view) {
        super.onViewCreated(view);

        // bind edit fragment components
        webContainer = (ViewGroup)view.findViewById(R.id.fragment_scan_view__edit_layoutWebView);
        webView = (WebView)view.findViewById(R.id.fragment_scan_view__edit_wvForm);
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_scan_view__editform;
    }

    /* secondary views */

    @Override
    public final ViewVisibility getSecondaryVisibility(ScanViewState viewState) {
        // This screen never shows the secondary views.
        return ViewVisibility.GONE;
    }

    @Override
    public final boolean handleBackPress() {
        // In fullscreen mode, Back re-applies the immersive system UI flags and is consumed;
        // otherwise the parent class handles it.
        if (fullscreen) {
            final Activity activity = getActivity();
            if (activity != null) {
                //noinspection InlinedApi
                final int options =
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE;
                activity.getWindow().getDecorView().setSystemUiVisibility(options);
                fullscreen = true;
            }
            return true;
        }
        return super.handleBackPress();
    }

    /* platform-dependent views */

    @Override
    public final ViewVisibility getEditorToolbarVisibility() {
        ScanViewActivity activity = (ScanViewActivity) host;
        InputForm inputForm = activity.screenState.inputForm;
        FormViewType viewType = activity.screenState.inputFormMode;
        // The editor toolbar appears only when the form supports additional styles and the screen
        // is in TOOLBAR mode. The left-handed preference then picks which variant is shown.
        if (inputForm.isAdditionalStylesSupported() && viewType == FormViewType.TOOLBAR) {
            if (settings.prefs.readBoolean(ScannerPreferences.INPUTFORM_STYLE_LEFTHANDED, Boolean.FALSE)) {
                return ViewVisibility.VISIBLE_LEFTHANDED;
            } else {
                return ViewVisibility.VISIBLE;
            }
        }
        return ViewVisibility.GONE;
    }

    @Override
    public final void onClick(final View view) {
        if (view == submitButton || view == submitButtonLeft) {
            // Asks the page to update and submit, then closes the editor. If the page is not
            // READY, the script waits in the queue.
            enqueueScript("_milerio_UpdateAndSubmit();");
            closeEditor();
        } else {
            super.onClick(view);
        }
    }

    @Override
    public final void onScanResult(final ScanResult scanResult) {
        LOG.info("ScanViewFragment_EditForm.onScanResultReceived(): %s",
                (pickerAction != null) ? pickerAction.text : "null");
        if (scanResult != null && scanResult.lastItem != null) {
            // Leaving the labeled block skips the JavaScript callback, but the hardware-button
            // cleanup after it still runs.
            command: {
                final String scanData = (String) scanResult.lastItem.third;
                LOG.info("    scanData = %s", scanData);
                // A hardware-button scan creates its own barcode request with the scan's
                // timestamp, so it passes the staleness check. Its null request id reaches the
                // page as null.
                if (scanResult.trigger == ScanButton.HardwareButton) {
                    pickerAction = new ScanRequest(ScanKind.BARCODE, null);
                    pickerAction.timestamp = scanResult.timestamp;
                }
                if (pickerAction == null) {
                    break command;
                } else if (pickerAction.timestamp > scanResult.timestamp) {
                    break command;
                }
                final String requestId = pickerAction.text;
                switch (pickerAction.kind) {
                    case BARCODE:
                        String scanKind = scanResult.lastItem.describeScanData(settings.prefs.context);
                        app.scan3.ScanResult data = scanResult.data;
                        ScanImage image = (data != null) ? data.image : null;
                        ImageCacheEntry imageFile = null;
                        if (image != null) {
                            ImageCache imageCache = ImageCache.instance;
                            if (imageCache == null) {
                                throw new NullPointerException("Internal Error: ImageFileManager instance must be created before use!");
                            }
                            long timestamp = scanResult.timestamp;
                            // The image bytes are written into the cache directory at quality 85.
                            // If the directory cannot be created, a toast is shown and no file is
                            // made.
                            if (image.bytes != null) {
                                File cacheDir = imageCache.directory;
                                if (!cacheDir.exists() && !cacheDir.mkdirs()) {
                                    Toast.makeText(imageCache.context, R.string.internal_error_cannot_access_fileCache, Toast.LENGTH_SHORT)
                                            .show();
                                } else {
                                    // store the scanned image in the file cache
                                    try {
                                        Bitmap.CompressFormat format = ScanImage.COMPRESS_FORMAT;
                                        imageFile = new ImageCacheEntry();
                                        imageFile.format = format;
                                        imageFile.quality = 85;
                                        String fileName = ImageCacheEntry.buildFileName(timestamp, imageFile.format, imageFile.quality);
                                        File file = imageFile.file = new File(cacheDir, fileName);
                                        try (FileOutputStream stream = new FileOutputStream(file)) {
                                            stream.write(image.bytes);
                                        }
                                    } catch (Exception e) {
                                        // A failed write leaves no entry, so the page gets a null
                                        // image path.
                                        imageFile = null;
                                    }
                                }
                            }
                            String imageId = pickerAction.text;
                            // The entry is recorded under the request id even when it is null, so
                            // a reload can later delete the file.
                            imageMap.putImage(imageId, imageFile);
                        }
                        callScript("_milerio_OnScanResult(%s, %s, %s, %s);",
                                requestId, scanData, scanKind, (imageFile != null) ? imageFile.file.getAbsolutePath() : null);
                        break;
                    case NFC:
                        callScript("_milerio_OnReadNFCTagResult(%s, %s);", requestId, scanData);
                        break;
                    case OCR:
                        callScript("_milerio_OnTextRecognitionResult(%s, %s);", requestId, scanData);
                        break;
                }
            }
            // The request made for a hardware scan is used once and then discarded.
            if (scanResult.trigger == ScanButton.HardwareButton) {
                pickerAction = null;
            }
        }
    }

    @Override
    public final void prepareMenu(final HostConfig hostConfig) {
        super.prepareMenu(hostConfig);

        MenuItem item = hostConfig.menuItem;
        if (item != null) {
            // Makes the host's menu item visible whenever this fragment prepares the menu.
            item.setVisible(true);
        }
    }
}
