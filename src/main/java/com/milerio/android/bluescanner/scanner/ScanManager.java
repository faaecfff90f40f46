/*
 * Starts scans on the requested scanner type and reports each outcome to a ScanCallback. startScan
 * routes every type by its enum ordinal. DataWedge hardware scans are toggled by broadcast.
 * Component-based scanners have their type, trigger and extras stored in scanState, then start
 * either at once or from the permission listener once camera permission is granted. Manual input
 * opens a dialog. Results come back through the ScanEvents methods (manual input through a
 * fragment result listener that feeds onBarcodes), and each calls the callback and then clears the
 * per-scan fields of scanState. Lifecycle events publish the callback to the shared ScannerHolder
 * between start and stop and hand it any result left pending there.
 */
package com.milerio.android.bluescanner.scanner;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCaller;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.scanner.zebra.ZebraScanner_DataWedge;
import com.milerio.android.permission2.PermissionHelper;

import forms.ManualInputDialog;

import intents.IntentUtils;

import java.util.ArrayList;

import permissioncheck.PermissionChecks;
import permissions.PermissionKind;

import scanning.AppComponents;
import scanning.BarcodeResult;
import scanning.ScanError;
import scanning.ScanEvents;
import scanning.ScanRegistrar;

import scanmodel.ScanResult;
import scanmodel.ScanState;
import scanmodel.ScannerType;
import scanmodel.TriggerSource;

/**
 * The ScanManager takes care of calling the scanners and notifying the caller
 * about the results.
 * <ul>
 * <li>Takes care of calling permissionHelper.</li>
 * <li>Notifies caller through ScanCallback interface.</li>
 * </ul>
 * <p>
 * The caller must be a {@link LifecycleOwner}; the manager registers itself as its observer.
 */
public class ScanManager implements ScanEvents, LifecycleEventObserver {

    /**
     * Static, so it keeps the last type passed to startScan across all ScanManager instances; it
     * is set before the type is dispatched, even when the scan then cannot start.
     */
    public static ScannerType lastScanner = ScannerType.NONE;

    /**
     * Each ScanEvents method below calls exactly one of these and only afterwards clears the
     * per-scan state.
     */
    public interface ScanCallback {
        void onScanFinished(ScanResult scanResult);
        void onScanRetry(ScanResult scanResult);
        void onScanError(ScanError scanError);
    }

    public final Context context;
    public final ScanCallback callback;
    public final PermissionHelper permissionHelper;
    /**
     * Process-wide singleton; holds the active callback, any pending result and the DataWedge
     * scanner shared by all managers.
     */
    public final ScannerHolder scannerHolder;
    /**
     * Describes the scan in progress: startScan fills scannerType, trigger and extras, the
     * permission listener reads them back to start a deferred scan, and they are nulled when the
     * scan ends or permission is denied.
     */
    public final ScanState scanState;

    /**
     * Built from the caller and this manager, and passed as the listener argument of every
     * AppComponents.start call.
     */
    public final ScanRegistrar scanListener;

    public ScanManager(final Context context,
                       final ActivityResultCaller caller,
                       final ScanCallback callback) {
        // The manager relies on lifecycle events for callback registration and the manual-input
        // listener, so a caller without a lifecycle is rejected before any field is set.
        if (caller instanceof LifecycleOwner) {
            // register as LifecycleObserver to be notified when the caller is ready/finished
            ((LifecycleOwner) caller).getLifecycle().addObserver(this);
        } else {
            throw new IllegalArgumentException("Caller must be a LifecycleObserver");
        }
        this.context = context;
        this.callback = callback;
        this.scannerHolder = ScannerHolder.getInstance();
        this.scanState = ScanState.create();

        this.scanListener = new ScanRegistrar(caller, this);

        // The request list is cleared up front; startScan fills it with the needed permission
        // kinds right before each request.
        PermissionHelper helper = new PermissionHelper();
        helper.request.clear();
        helper.register(caller, new PermissionHelper.Listener() {
            @Override
            public final void onPermissionResult(final boolean granted) {
                // Granted: start the scanner that startScan recorded before the request; if that
                // state was cleared in the meantime, nothing starts.
                if (granted) {
                    // handle result: start the scan of the requested scanner
                    final ScannerType scannerType = scanState.scannerType;
                    if (scannerType != null) {
                        final AppComponents scanner = scanState.getComponents(scannerType);
                        if (scanner != null) {
                            scanner.start(scanState.context, scanState.extras, scanListener);
                        }
                    }
                } else {
                    // no permission, clean up temporary state
                    scanState.scannerType = null;
                    scanState.trigger = null;
                    scanState.extras = null;
                }
            }
        });
        permissionHelper = helper;
    }

    // ScanEvents implementation

    @Override
    public final void onBarcodes(final ArrayList<BarcodeResult> barcodes) {
        final ScanResult scanResult;
        // Only the first barcode is used; an empty list, a null first entry or an entry without
        // data yields an empty result holding just the scanner type and trigger.
        if ((barcodes.size() > 0) && (barcodes.get(0) != null) && (barcodes.get(0).data != null)) {
            // create result
            scanResult = ScanResult.fromBarcode(scanState.scannerType, scanState.trigger, barcodes.get(0));
        } else {
            scanResult = new ScanResult(scanState.scannerType, scanState.trigger);
        }
        // call back with results
        if (scanResult.result != null) {
            callback.onScanRetry(scanResult);
        } else {
            callback.onScanFinished(scanResult);
        }
        // clean up temporary state
        scanState.scannerType = null;
        scanState.trigger = null;
        scanState.extras = null;
    }

    @Override
    public final void onError(final ScanError scanError) {
        // inform caller about error
        callback.onScanError(scanError);
        // clean up temporary state
        scanState.scannerType = null;
        scanState.trigger = null;
        scanState.extras = null;
    }

    @Override
    public final void onCancel() {
        // create (empty) result
        final ScanResult scanResult = new ScanResult(scanState.scannerType, scanState.trigger);
        // call back result
        callback.onScanFinished(scanResult);
        // clean up temporary state
        scanState.scannerType = null;
        scanState.trigger = null;
        scanState.extras = null;
    }

    // LifecycleEventObserver implementation

    @Override
    public final void onStateChanged(final LifecycleOwner source, final Lifecycle.Event event) {
        switch (event) {
            case ON_CREATE:
                if (source instanceof AppCompatActivity) {
                    // listen for the result of the manual input dialog
                    final AppCompatActivity activity = (AppCompatActivity) source;
                    // Manual input results arrive under this key and go through onBarcodes, the
                    // same path as a scanner result; the listener is bound to the activity's
                    // lifecycle.
                    activity.getSupportFragmentManager().setFragmentResultListener("ManualInput.RESULT", activity,
                            (requestKey, result) -> onBarcodes(ManualInputDialog.getBarcodes(result)));
                }
                break;
            case ON_START:
                // register the callback and deliver a pending result
                if ((scannerHolder.callback != null) && (scannerHolder.callback != callback)) {
                    scannerHolder.callback = null;
                }
                scannerHolder.callback = callback;
                if (callback != null) {
                    // A result stored in the holder while no callback was registered is delivered
                    // once through onScanRetry and then dropped.
                    final ScanResult pendingResult = scannerHolder.pendingResult;
                    if (pendingResult != null) {
                        callback.onScanRetry(pendingResult);
                        scannerHolder.pendingResult = null;
                    }
                }
                break;
            case ON_STOP:
                // Unregisters only if no other manager has taken over, so stopping an older screen
                // does not detach a newer one.
                if (scannerHolder.callback == callback) {
                    scannerHolder.callback = null;
                }
                break;
            default:
                break;
        }
    }

    // ScanManager implementation

    /**
     * Start scanning with the requested scanner.
     * <p>
     * Handles permission for the requested scanner and passes a callback
     * to inform the calling activity of the operation's result.
     *
     * @param scannerType {@link ScannerType} to use for the scan operation.
     * @param trigger {@link TriggerSource} that started the scan operation.
     * @param extras additional parameters passed to the scanner.
     */
    public final void startScan(final ScannerType scannerType, final TriggerSource trigger, final Bundle extras) {
        // Only CAMERA is mapped to a permission kind; if it is not among the required permissions,
        // the scan starts without any permission check.
        final ArrayList<PermissionKind> scanMode = new ArrayList<>();
        final String[] requiredPermission = scannerType.requiredPermissions();
        if ((requiredPermission != null) && (requiredPermission.length > 0)) {
            // setup permission handler if required
            for (final String permission : requiredPermission) {
                if (Manifest.permission.CAMERA.equals(permission)) {
                    scanMode.add(PermissionKind.CAMERA);
                }
            }
        }
        lastScanner = scannerType;
        // Branches on ScannerType's declaration order, so inserting or reordering enum constants
        // changes which branch a type takes; in this first group only the DataWedge type does
        // anything.
        switch (scannerType.ordinal()) {
            case 6:
            case 7:
                // hardware scanners: only DataWedge needs a soft trigger
                if (scannerType == ScannerType.HW_ZEBRA_DATAWEDGE) {
                    final ZebraScanner_DataWedge scanWedge = scannerHolder.dataWedge;
                    if (scanWedge != null) {
                        // Without an explicit trigger the scan is attributed to the hardware
                        // button.
                        final TriggerSource wedgeTrigger = (trigger != null) ? trigger : TriggerSource.HardwareButton;
                        final Context wedgeContext = scanWedge.context;
                        if ((wedgeContext != null) && ZebraScanner_DataWedge.isInstalled(wedgeContext)) {
                            // When DataWedge is not ready, the toggle is stored as pendingScan
                            // instead of being sent; another startScan before readiness overwrites
                            // it, and the stored lambda reads scanWedge.context only when it runs.
                            if (!scanWedge.ready) {
                                // toggle scanning as soon as DataWedge is ready
                                scanWedge.pendingScan = () -> {
                                    scanWedge.trigger = wedgeTrigger;
                                    IntentUtils.sendBroadcast("com.symbol.datawedge.api.ACTION_SOFTSCANTRIGGER",
                                            "com.symbol.datawedge.api.EXTRA_PARAMETER", "TOGGLE_SCANNING",
                                            scanWedge.context);
                                };
                            } else {
                                scanWedge.trigger = wedgeTrigger;
                                IntentUtils.sendBroadcast("com.symbol.datawedge.api.ACTION_SOFTSCANTRIGGER",
                                        "com.symbol.datawedge.api.EXTRA_PARAMETER", "TOGGLE_SCANNING", wedgeContext);
                            }
                        }
                    }
                }
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                // Components are looked up per type; null means the scanner cannot run here, and
                // scanState is then left untouched.
                final AppComponents scanner = scanState.getComponents(scannerType);
                if (scanner != null) {
                    // update state
                    scanState.scannerType = scannerType;
                    scanState.trigger = trigger;
                    scanState.extras = extras;
                } else {
                    // something went wrong, give feedback
                    final String toast;
                    // Only the NFC and the two ML Kit types have a message; the other types in
                    // this group end up with a null text.
                    switch (scannerType) {
                        case NFC_READER:
                            toast = scanState.context.getString(R.string.nfcscanner_alert_hardware_unavailable);
                            break;
                        case MLKIT_BARCODE_SCANNER:
                            toast = scanState.context.getString(R.string.mlkit_generic_toast_cannot_start_scanner);
                            break;
                        case MLKIT_OCR_SCANNER:
                            toast = scanState.context.getString(R.string.mlkitocr_toast_cannot_start_scanner);
                            break;
                        default:
                            toast = null;
                            break;
                    }
                    Toast.makeText(scanState.context, toast, Toast.LENGTH_SHORT).show();
                }
                if (scanner != null) {
                    // verify permission
                    if (!scanMode.isEmpty() && !PermissionChecks.hasPermissions(context, requiredPermission)) {
                        // the scan is started in the permission callback once permission is granted
                        permissionHelper.request.permissions = scanMode;
                        // The request is asynchronous; the scan is then started by the permission
                        // listener from the state stored above.
                        permissionHelper.requestPermissions(context);
                    } else {
                        // start scan directly
                        if (scanState.scannerType != null) {
                            // Reads the type back from scanState, which was set just above, and
                            // starts it with the stored extras.
                            final AppComponents safeScanner = scanState.getComponents(scanState.scannerType);
                            if (safeScanner != null) {
                                safeScanner.start(scanState.context, scanState.extras, scanListener);
                            }
                        }
                    }
                }
                break;
            case 8:
                if (context instanceof AppCompatActivity) {
                    // show input dialog
                    AppCompatActivity activity = (AppCompatActivity) context;
                    ManualInputDialog dialog = new ManualInputDialog();
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    // commitAllowingStateLoss lets the dialog be added even after the activity's
                    // state was saved, at the cost that it may not be restored; a context that is
                    // not an AppCompatActivity shows nothing.
                    fragmentManager.beginTransaction().add(dialog, "manual_input_dialog").commitAllowingStateLoss();
                }
                break;
            default:
                // Any type whose ordinal matches no branch above is rejected.
                throw new IllegalArgumentException(String.format(
                        "Internal Error: Invalid Scanner '%s'.", scannerType));
        }
    }
}
