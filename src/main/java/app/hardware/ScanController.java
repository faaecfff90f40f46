/*
 * Coordinates scanning for a host activity: startScan records the view, button, resolved scanner
 * type and batch mode in the shared static state holder, asks for the camera permission when
 * needed, then hands off to a vendor hardware scanner, a scan-wrapper scanner or the manual input
 * dialog. Results come back through the ScanListener callbacks and onManualInput, are wrapped as
 * ScanResult and passed to the listener cast to ScanCallback, and the state holder is then reset.
 * As a lifecycle observer it wires the manual input result on create, and attaches the listener to
 * HardwareScanners on start and detaches it on stop. stopScan is static and works only from the
 * shared state.
 */
package app.hardware;

import android.Manifest;
import android.content.Context;
import android.device.ScanManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import app.barcodes.SymbologyGroups;
import app.common.ActivityCallback;
import app.common.MultiHandler;
import app.common.MultiPurposeHolder;
import app.config.AppConfiguration;
import app.config.HistoryMode;
import app.config.ScanListenerRegistry;
import app.datalogic.DatalogicScanner;
import app.scan.ReadMode;
import app.scan.config.ScanParameters;
import app.logging.Logger;
import app.mlkit.BarcodeSettings;
import app.mlkit.SelectMode;
import app.permissions.PermissionLogs;
import app.permissions.PermissionRequest;
import app.permissions.PermissionRequester;
import app.scan.datawedge.DataWedgeApi;
import android.util.Pair;
import app.scan2.ManualInputDialog;
import app.scan3.ScanException;
import app.scan3.ScanListener;
import scanwrapper.ScanWrapperScanners;
import com.google.zxing.BarcodeFormat;
import app.util.PermissionUtils;

import com.datalogic.decode.BarcodeManager;
import com.milerio.android.activity.PageFragmentActivity;
import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.scanner.urovo.UrovoScanner;
import com.milerio.android.bluescanner.scanner.zebra.ZebraScanner_DataWedge;
import com.milerio.android.scanwrapper.StopScanTransmitter;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Map;

public final class ScanController implements LifecycleEventObserver, ScanListener {
    // Realtime Scan Data Slot
    public static final RealtimeSlot realtimeSlot = new RealtimeSlot();
    /**
     * Used for permission checks, loading scanner presets, toasts and the fragment manager that
     * shows the manual input dialog.
     */
    @NonNull
    public final PageFragmentActivity activity;

    // state
    public Bundle savedState = null;
    /**
     * Static, so all controllers and stopScan see one scan at a time: first holds the ViewType,
     * second the ScanButton, third the ScannerType and fourth the BatchMode, each read back by
     * cast.
     */
    public static final MultiPurposeHolder state = new MultiPurposeHolder(
            8, false);
    static {
        // Typed starting values, so the casts in stopScan and the result callbacks find enum
        // values even before any startScan.
        state.first = ViewType.UNDEFINED;
        state.second = ScanButton.Undefined;
        state.third = ScannerType.NONE;
        state.fourth = BatchMode.NONE;
    }

    // watchers
    @NonNull
    public final PermissionRequester permissionChecker;
    /**
     * Built from the host and this controller, and passed as the listener to
     * scanWrapper.startScanner.
     */
    @NonNull
    public final MultiHandler wrapperListener;

    /**
     * Its active and listeners fields decide realtimeSlot.continuous, and listeners also decides
     * ML Kit persistent history.
     */
    public final ScanListenerRegistry settings;

    @NonNull
    public final HardwareScanners scannerManager;
    @NonNull
    public final ScanWrapperScanners scanWrapper;

    /**
     * The ScanCallback given to the constructor, stored under its activity type; every result path
     * casts it back to ScanCallback, and ON_START and ON_STOP register it with HardwareScanners.
     */
    @NonNull
    public final PageFragmentActivity listener;

    public ScanController(
            @NonNull PageFragmentActivity activity,
            @NonNull PageFragmentActivity host,
            @NonNull ScanCallback listener
    ) {
        // contexts
        this.activity = activity;
        // The callback object must also be a PageFragmentActivity, otherwise this cast throws
        // ClassCastException.
        this.listener = (PageFragmentActivity) listener;

        // data sources
        this.settings = AppConfiguration.getInstance().scannerSettings;
        this.scannerManager = HardwareScanners.getInstance();
        ScanWrapperScanners scanWrapper = ScanWrapperScanners.instance;
        // ScanWrapperScanners.instance has to be set up before any controller is built;
        // construction stops here instead of failing later inside startScan.
        if (scanWrapper == null) {
            throw new NullPointerException("Internal Error: ScanWrapperScanners instance must be created before use!");
        }
        this.scanWrapper = scanWrapper;
        this.wrapperListener = new MultiHandler(host, this);
        PermissionRequester permissionChecker = new PermissionRequester();

        // bind permission checker to the host activity
        permissionChecker.bind(host, this::onPermissionsResult);
        this.permissionChecker = permissionChecker;

        // give access to data slot
        ActivityCallback.getInstance().realtimeSlot = realtimeSlot;

        // initialize
        host.getLifecycle().addObserver(this);
    }

    /**
     * Stops scanner associated with the current state of ScanController.
     */
    public static void stopScan() {
        // The scanner type comes only from the shared state, so this stops whatever scan the last
        // startScan resolved, whichever controller started it.
        ScannerType scanner = (ScannerType)state.third;
        switch(scanner) {
            case HARDWARE:
                HardwareScanners.getInstance().stopScanning();
                break;
            // All scan-wrapper types and the manual input dialog share the StopScanTransmitter
            // path.
            case INTERNAL:
            case MANUAL_INPUT_DIALOG:
            case MLKIT_BARCODE_SCANNER:
            case MLKIT_OCR_SCANNER:
            case NFC_READER: {
                ScanWrapperScanners scanWrapper = ScanWrapperScanners.instance;
                if (scanWrapper == null) {
                    throw new NullPointerException("Internal Error: ScanWrapperScanners instance must be created before use!");
                }
                StopScanTransmitter dispatcher = scanWrapper.dispatcher;
                StopScanTransmitter.StopListener helper = dispatcher.listener;
                // With a stop listener already attached the scan stops at once; otherwise the flag
                // below stays set for the dispatcher.
                if (helper != null) {
                    helper.stop();
                    break;
                }
                // no helper yet: stop as soon as it is available
                dispatcher.stopRequested = true;
                break;
            }
            default:
                break;
        }

        // Reached for every type, including the default branch, so the shared state is cleared
        // even when nothing was running.
        state.resetFields();
    }

    /**
     * Starts the scanning on behalf of a user trigger.
     *
     * @param button an instance of `ScanButton` reflecting user interaction.
     */
    public final void startScan(ViewType view, ScanButton button, Bundle savedState) {
        // define required permissions
        final ArrayList<PermissionRequest> requests = new ArrayList<>();

        // get mode
        state.first = view; //viewType
        // The view and button are stored first because the two resolve calls below, and
        // onPermissionsResult later, rely on them.
        state.second = button; //button
        // Scanner type and batch mode are both derived from the same view and button pair.
        state.third = MultiPurposeHolder.resolveButtonType(view, button);
        state.fourth = MultiPurposeHolder.resolveScannerAction(view, button);

        final ScannerType scanner = (ScannerType)state.third;

        // permissions
        String[] permissions = scanner.getRequiredPermissions();
        // Only the camera permission becomes a request; for HARDWARE, NFC_READER and
        // MANUAL_INPUT_DIALOG the array is null, so requests stays empty. MLKIT_BARCODE_SCANNER,
        // for example, gives one camera request with its rationale text.
        if (permissions != null && permissions.length != 0) {
            for (String permission : permissions) {
                if (Manifest.permission.CAMERA.equals(permission)) {
                    PermissionRequest request = new PermissionRequest(Manifest.permission.CAMERA);
                    request.rationaleId = R.string.commons_permissions_rationale_camera;
                    requests.add(request);
                }
            }
        }

        final PageFragmentActivity activity = this.activity;
        final HardwareScanners scannerManager = this.scannerManager;
        final ScanWrapperScanners scanWrapper = this.scanWrapper;

        // select by supported scanner type
        switch (scanner) {
            //start hardware scanner
            case HARDWARE:
                // The vendor is fixed in HardwareScanners; a vendor with a null scanner object, or
                // any other type, does nothing here.
                switch (scannerManager.hardwareType) {
                    case ZEBRA_DATAWEDGE:
                        ZebraScanner_DataWedge zebraScanner = scannerManager.zebraScanner;
                        if (zebraScanner != null) {
                            // A null button falls back to HardwareButton, so the trigger source
                            // recorded below is never null.
                            button = (button != null ? button : ScanButton.HardwareButton);
                            Context context = zebraScanner.appContext;
                            // Nothing happens unless the app context is known and DataWedge
                            // reports itself available.
                            if (context != null && ZebraScanner_DataWedge.isAvailable(context)) {
                                // When triggered is set, the button is remembered on the scanner
                                // and DataWedge gets the soft trigger action with TOGGLE_SCANNING.
                                if (zebraScanner.triggered) {
                                    zebraScanner.scanButton = button;
                                    DataWedgeApi.sendAction(
                                            context, "com.symbol.datawedge.api.ACTION_SOFTSCANTRIGGER",
                                            "com.symbol.datawedge.api.EXTRA_PARAMETER", "TOGGLE_SCANNING"
                                    );

                                } else {
                                    // Otherwise no scan is triggered; the scanner and button are
                                    // only stored as a pair in its callback field.
                                    zebraScanner.callback = new Pair<>(zebraScanner, button);
                                }
                            }
                        }
                        break;
                    case DATALOGIC:
                        DatalogicScanner datalogicScanner = scannerManager.datalogicScanner;
                        if (datalogicScanner != null) {
                            button = (button != null ? button : ScanButton.HardwareButton);
                            // Decoding starts only while scanning is enabled; a failing
                            // startDecode is logged and swallowed, and triggerSource is set only
                            // after startDecode succeeds.
                            boolean e = datalogicScanner.scanningEnabled;
                            if (e) {
                                BarcodeManager barcodeManager = datalogicScanner.barcodeManager;
                                if (barcodeManager != null) {
                                    try {
                                        barcodeManager.startDecode();
                                        datalogicScanner.triggerSource = button;
                                    } catch (Exception ignore) {
                                        DatalogicScanner.log.warn("-- Datalogic Scanner: Cannot start decoding");
                                    }
                                }
                            }
                        }
                        break;
                    case UROVO:
                        UrovoScanner urovoScanner = scannerManager.urovoScanner;
                        if (urovoScanner != null) {
                            button = (button != null ? button : ScanButton.HardwareButton);
                            // Same pattern as Datalogic, but startDecode has no try block here, so
                            // its exceptions reach the caller.
                            final boolean e = urovoScanner.scanning;
                            if(e) {
                                ScanManager scanManager = urovoScanner.scanManager;
                                if (scanManager != null) {
                                    scanManager.startDecode();
                                    urovoScanner.source = button;
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case INTERNAL:
            case MLKIT_BARCODE_SCANNER:
            case MLKIT_OCR_SCANNER:
            case NFC_READER:
                // Presets are built only for a fresh start; when onPermissionsResult passes back
                // the stored bundle it is reused unchanged.
                if (savedState == null) {
                    // default settings for the scanner
                    BarcodeSettings barcodeSettings = null;
                    switch ((ScannerType) state.third) {
                        case INTERNAL:
                            switch ((ViewType) state.first) {
                                // Pairing with the internal scanner enables the union of all three
                                // symbology groups with standard read mode and no prefix or
                                // suffix; the EnumSet drops formats listed in more than one group.
                                case PAIRING_VIEW: {
                                    EnumSet<BarcodeFormat> symbologies = EnumSet.noneOf(BarcodeFormat.class);
                                    symbologies.addAll(SymbologyGroups.standardSymbologies);
                                    symbologies.addAll(SymbologyGroups.extendedSymbologies);
                                    symbologies.addAll(SymbologyGroups.additionalSymbologies);
                                    // barcodeSettings stays null on this path; the presets go to
                                    // the scanner in savedState under the same "SETTINGS" key.
                                    ScanParameters internalSettings = ScanParameters.fromPreferences(activity);
                                    internalSettings.formats = symbologies;
                                    internalSettings.readMode = ReadMode.STANDARD;
                                    internalSettings.dataPrefix = "";
                                    internalSettings.dataSuffix = "";
                                    savedState = new Bundle();
                                    savedState.putParcelable("SETTINGS", internalSettings);
                                    break;
                                }
                                default:
                                    break;
                            }
                            break;
                        case MLKIT_BARCODE_SCANNER:
                            switch ((ViewType) state.first) {
                                // Pairing with ML Kit loads the saved settings and replaces
                                // formats with an empty list, forces standard read and auto select
                                // mode, and clears prefix and suffix.
                                case PAIRING_VIEW:
                                    barcodeSettings = BarcodeSettings.load(activity);
                                    barcodeSettings.formats = new ArrayList<>();
                                    barcodeSettings.readMode = ReadMode.STANDARD;
                                    barcodeSettings.selectMode = SelectMode.AUTO;
                                    barcodeSettings.dataPrefix = "";
                                    barcodeSettings.dataSuffix = "";
                                    break;
                                case SCANNER_VIEW:
                                    // On the scanner view the presets change only in LIVE mode:
                                    // continuous is set, and history persists unless the
                                    // configured mode is SESSION.
                                    if ((BatchMode) state.fourth == BatchMode.LIVE) {
                                        barcodeSettings = BarcodeSettings.load(activity);
                                        barcodeSettings.continuous = true;
                                        barcodeSettings.persistentHistory = AppConfiguration.getInstance().scannerSettings.listeners
                                                != HistoryMode.SESSION;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    // Combinations with no presets leave savedState null; the internal pairing
                    // case has already filled it above.
                    if (barcodeSettings != null) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("SETTINGS", barcodeSettings);
                        savedState = bundle;
                    }
                }

                // get scanner
                final boolean ready = scanWrapper.getScanner(scanner) != null;
                if (!ready) {
                    final Context context = scanWrapper.context;
                    String message = null;
                    switch(scanner) {
                        case MLKIT_BARCODE_SCANNER:
                            message = context.getString(R.string.mlkit_toast_cannot_start_scanner);
                            break;
                        case MLKIT_OCR_SCANNER:
                            message = context.getString(R.string.mlkitocr_toast_cannot_start_scanner);
                            break;
                        case NFC_READER:
                            message = context.getString(R.string.nfcscanner_alert_hardware_unavailable);
                            break;
                        // The internal scanner gets no message, so an unavailable internal scanner
                        // fails silently.
                        case INTERNAL:
                        default:
                            break;
                    }
                    if (message != null) {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                }

                // start scanner
                if (ready) {
                    // check permissions
                    if (!requests.isEmpty()) {
                        Logger permissionLogger = PermissionLogs.logger;
                        // The check covers the full permission array of the type; when anything is
                        // missing the presets are stored, the checker's request list is replaced
                        // so older requests don't pile up, and the request is sent.
                        if (!PermissionUtils.hasPermissions(activity, permissions)) {
                            this.savedState = savedState;
                            PermissionRequester checker = permissionChecker;
                            checker.requests.clear();
                            checker.requests.addAll(requests);
                            checker.request(activity);
                            // Leaves the outer switch without starting the scanner;
                            // onPermissionsResult calls startScan again once the answer arrives.
                            break;
                        }
                    }

                    final ScanListenerRegistry settings = this.settings;
                    // live scanner
                    boolean e = settings.active;
                    // Live mode follows only the resolved batch mode, for example
                    // MLKIT_BARCODE_SCANNER resolved to LIVE.
                    boolean liveScan = (BatchMode)state.fourth == BatchMode.LIVE;
                    final RealtimeSlot slot = realtimeSlot;
                    slot.live = liveScan;
                    // Continuous needs all three: listeners active, the scanner view, and HISTORY
                    // mode; with active true on the scanner view but SESSION mode it stays false.
                    slot.continuous = e && (ViewType) state.first == ViewType.SCANNER_VIEW
                            && settings.listeners == HistoryMode.HISTORY;

                    // start
                    scanWrapper.startScanner(scanner, savedState, wrapperListener);
                }

                break;
            case MANUAL_INPUT_DIALOG:
                // The dialog needs a support fragment manager; other activities get nothing.
                // commitAllowingStateLoss avoids an exception when the state is already saved, and
                // the result is received under the "ManualInput.RESULT" key registered in
                // onStateChanged.
                if (activity instanceof AppCompatActivity) {
                    ManualInputDialog dialog = new ManualInputDialog();
                    ((AppCompatActivity) activity).getSupportFragmentManager().beginTransaction()
                            .add(dialog, "manual_input_dialog").commitAllowingStateLoss();
                }
                break;
            default:
                // UNDEFINED, NONE and TEST_DATA have no start path, so resolving to one of them is
                // treated as an internal error.
                throw new IllegalArgumentException("Internal Error: Invalid Scanner '" + scanner + "'.");
        }
    }

    /**
     * Listener to scanning results.
     */
    @Override
    public void onResult(app.scan3.ScanResult result) {
        // Type and button are read from the shared state, so this must run before resetFields
        // below; create sets lastItem whenever the data holds entries, and then showResult is
        // called instead of onResult.
        final ScanResult r = ScanResult.create(
                (ScannerType)state.third, (ScanButton)state.second, result
        );

        // forward result
        if (r.lastItem != null) {
            ((ScanCallback)listener).showResult(r);

        } else {
            ((ScanCallback)listener).onResult(r);
        }

        state.resetFields();
    }

    /**
     * Called when scanning ended without a result.
     */
    @Override
    public void onFinished() {
        // A finished scan without data still reports to onResult, with no data, no lastItem and a
        // timestamp of 0.
        final ScanResult r = new ScanResult(
                (ScannerType)state.third, (ScanButton)state.second
        );

        ((ScanCallback)listener).onResult(r);

        state.resetFields();
    }

    /**
     * Callback method when an error occurred.
     *
     * @param error a given instance of `ScanException`.
     */
    @Override
    public void onError(ScanException error) {
        ((ScanCallback)listener).onError(error);

        // The error is forwarded before the reset, so the listener runs while the state still
        // describes the failed scan.
        state.resetFields();
    }

    /**
     * Answer to the camera permission request: the pending scan starts once it is granted.
     */
    public final void onPermissionsResult(Map<String, Boolean> granted) {
        // Continues only when no answer is FALSE, so an empty map counts as granted; startScan
        // runs again with the stored view, button and bundle and now passes the permission check.
        if (!granted.containsValue(Boolean.FALSE)) {
            startScan((ViewType) state.first, (ScanButton) state.second, savedState);
        } else {
            Toast.makeText(activity, R.string.commons_toast_no_camera_permissions, Toast.LENGTH_SHORT).show();
            // On denial the pending scan is dropped along with the shared state.
            state.resetFields();
        }
    }

    /**
     * Result of the manual input dialog: the typed data as a ScanResult under "SCAN_DATA".
     */
    public final void onManualInput(Bundle bundle) {
        // A missing "SCAN_DATA" entry yields an empty manual input result sent to onResult, so the
        // listener is always called.
        final ScanResult r = bundle.getParcelable("SCAN_DATA");
        if (r != null && r.lastItem != null) {
            ((ScanCallback)listener).showResult(r);
        } else {
            ((ScanCallback)listener).onResult(r != null ? r : new ScanResult(ScannerType.MANUAL_INPUT_DIALOG, ScanButton.ManualInputButton));
        }
        state.resetFields();
    }

    /* LIFECYCLE */
    @Override
    public final void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        switch (event) {
            case ON_CREATE:
                // listen to manual input dialog results
                if (source instanceof AppCompatActivity) {
                    // Registered against the activity as owner, so the listener stops when that
                    // activity is destroyed.
                    AppCompatActivity compatActivity = (AppCompatActivity) source;
                    // Only one listener is kept under "ManualInput.RESULT"; a new one replaces
                    // the earlier.
                    compatActivity.getSupportFragmentManager().setFragmentResultListener(
                            "ManualInput.RESULT", compatActivity, (key, bundle) -> onManualInput(bundle));
                }
                break;
            case ON_START: {
                // register results to activity
                final PageFragmentActivity activity = this.listener;
                HardwareScanners scanners = this.scannerManager;
                final PageFragmentActivity current = scanners.activity;
                if (current != null && current != activity) {
                    scanners.activity = null;
                }

                // Whichever controller starts last becomes the receiver of hardware results.
                scanners.activity = activity;
                if (activity != null) {
                    // A result that HardwareScanners kept while no activity was attached is shown
                    // now and then cleared, so it is delivered only once.
                    final ScanResult result = scanners.pendingResult;
                    if (result != null) {
                        if (activity != null) {
                            ((ScanCallback) activity).showResult(result);

                        } else {
                            scanners.pendingResult = result;
                        }

                        scanners.pendingResult = null;
                    }
                }
                break;
            }
            case ON_STOP: {
                // don't listen anymore
                final PageFragmentActivity activity = this.listener;
                final HardwareScanners scanners = this.scannerManager;
                // Detaches only if this listener is still registered; when another activity has
                // started before this one stops, its registration stays.
                if (scanners.activity == activity) {
                    scanners.activity = null;
                }

                break;
            }
            default:
                break;
        }
    }
    /* END OF LIFECYCLE */
}
