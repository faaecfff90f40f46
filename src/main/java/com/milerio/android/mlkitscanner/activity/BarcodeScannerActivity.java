/*
 * Runs the live camera barcode scanner and turns detected or selected barcodes into scan results
 * for the caller, a local broadcast or the history store. onCreate first reads the optional
 * realtime slot and fills the ScannerViewModel with sanitized settings and the stored lens and
 * zoom. Only then does it call the base onCreate, which reads that model through getCameraSettings
 * and getOverlayRootView. Each detection passes through onBarcodesDetected, which beeps,
 * broadcasts and saves records as configured. Finishing builds the result from the overlay
 * selection, and waits for frame processing to pause when an image is needed.
 */
package com.milerio.android.mlkitscanner.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.CameraSelector;
import androidx.lifecycle.ViewModelProvider;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.common.ActivityCallback;

import mlkit.camera.PauseState;

import com.google.android.gms.common.annotation.KeepName;
import com.milerio.android.bluescanner.office.R;
import com.milerio.android.mlkitcommon.activity.CameraXScannerActivity;
import com.milerio.android.mlkitcommon.activity.LiveCameraXScannerActivity;
import com.milerio.android.mlkitscanner.barcodescanner.BarcodeScannerOverlay;

import app.adapter.CameraController;

import com.google.mlkit.vision.barcode.common.Barcode;

import app.connection.HistoryEnvironment;

import app.util.BarcodeFormatMapper;

import app.hardware.RealtimeSlot;
import app.hardware.ResultHandler;
import app.hardware.ScanButton;
import app.hardware.ScannerType;

import app.db.job.DataTable;
import app.db.job.DbManager;
import app.db.job.HistoryDatabase;
import app.db.job.RecordColumn;

import java.util.ArrayList;

import com.milerio.android.scanwrapper.StopScanTransmitter;

import app.scan.datawedge.BarcodeNameHelper;

import android.preference.PreferenceManager;

import barcode.overlay.BarcodeScannerProcessor;
import barcode.overlay.ScannerOptions;

import app.scan2.ScanRecord;

import app.scan3.ScanBroadcast;
import app.scan3.ScanData;
import app.scan3.ScanImage;
import app.scan3.ScanResult;
import app.scan3.ScanResultData;
import app.scan3.ScanResultType;

import app.mlkit.BarcodeSettings;

import app.db.job.DbRowQuery;

import com.milerio.android.mlkitscanner.mlkit.java.ToneReleaseTask;

import mlkit.camera.FrameState;
import app.camera.Holder;

import app.scan.ui2.FinishActivityListener;
import app.scan.ui2.ScannerViewModel;

import vision.BarcodeScanner;

@KeepName
public final class BarcodeScannerActivity extends LiveCameraXScannerActivity {

    public static final int DEFAULT_INDEX = 0;

    /**
     * Kept across configuration changes by ViewModelProvider. Its initialized flag makes onCreate
     * load and sanitize settings only once, so a recreated activity keeps the session's zoom, lens
     * and torch values.
     */
    public ScannerViewModel settingsViewModel;

    public BarcodeScannerOverlay overlay;
    public TextView selectionCountView;

    /**
     * Both are copied from the realtime slot in onCreate and stay false when no slot exists.
     * returnResults saves each detection as history records and keeps the scanner running.
     * persistData enables the history lookup in saveBarcode and is passed to the scanner options.
     */
    public boolean returnResults = false;
    public boolean persistData = false;

    @Nullable
    public ResultHandler resultHandler = null;

    @Override
    public final void onRotationChanged(final int current, final int previous) {
        super.onRotationChanged(current, previous);
        overlay.setViewRotation(current);
    }

    @Override
    public final CameraController getCameraSettings() {
        return settingsViewModel;
    }

    @NonNull
    @Override
    public final View getOverlayRootView() {
        // Reads settingsViewModel, so onCreate must assign it before calling super.onCreate.
        setContentView(R.layout.activity_barcode_scanner);
        // The content root is returned as the overlay root. The overlay receives the session
        // options and a back reference here, which buildResultFromOverlay and updateSelectionCount
        // later read through it.
        final View view = getWindow().getDecorView().findViewById(android.R.id.content);
        overlay = findViewById(R.id.mlkit_graphic_overlay);
        if (overlay != null) {
            overlay.session = settingsViewModel.scannerOptions;
            overlay.activity = this;
        }
        selectionCountView = findViewById(R.id.mlkit_tvSelectionCount);
        return view;
    }

    @Nullable // Return a "waiting to downloading" message if it's a downloading exception
    @Override
    public final String getErrorMessage(final Exception e) {
        // The check is case-sensitive and needs both words. A message such as "please wait for the
        // model download" gets the hint, while "Waiting for download" does not. Null means no
        // special message.
        if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("wait") && e.getMessage().contains("download")) {
            return getString(R.string.mlkit_hint_downloading_barcode_module);
        }
        else {
            return null;
        }
    }

    /**
     * Create the barcode processor from the current settings
     */
    @Override
    public final BarcodeScanner createImageProcessor() {
        // Reads readMode and formats from the settings, so it relies on onCreate having filled the
        // view model first.
        return new BarcodeScannerProcessor(this, settingsViewModel.settings.readMode, settingsViewModel.settings.formats);
    }

    public final void onBarcodesDetected(@NonNull final Barcode[] barcodes) {
        // The beep plays before the result is built, on every detection unless the settings are
        // silent.
        if (!settingsViewModel.settings.silent) {
            playBeep();
        }

        final ScanResult result = buildResult(barcodes, null);

        // Send broadcast, if configured to do so
        if (settingsViewModel.settings.continuous) {
            final String action = ScanBroadcast.SCAN_BROADCAST_ACTION;
            // The broadcast stays inside this app and carries the full result under SCAN_RESULT.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action).putExtra("SCAN_RESULT", result));
        }

        if (returnResults) {
            ResultHandler resultHandler = this.resultHandler;
            app.hardware.ScanResult scanEvent = app.hardware.ScanResult.create(ScannerType.MLKIT_BARCODE_SCANNER, ScanButton.Undefined, result);
            ScanRecord[] records = ScanRecord.createAll((ComponentActivity) resultHandler.activity, scanEvent);

            // Saving stops at the first failure. With three records where the second fails, the
            // third is not saved and finishScanning ends the session. An empty array leaves ok
            // true, and scanning goes on.
            boolean ok = true;
            for (ScanRecord record : records) {
                if (ok) {
                    ok = HistoryEnvironment.getInstance().saveRecord(record);
                }
            }
            if (!ok) {
                finishScanning();
            }
        }
    }

    /**
     * Tell whether the given barcode value is already stored in the history
     */
    public final boolean saveBarcode(final Barcode barcode) {

        // The data is built the same way as in buildResult, and its text form from
        // BarcodeNameHelper is the value looked up in the history.
        final ScanData barcodeData = new ScanData(new ScanResultData(BarcodeFormatMapper.fromBitmask(barcode.getFormat()), settingsViewModel.scannerOptions.extras.toValue(barcode)),
            settingsViewModel.settings.dataPrefix, settingsViewModel.settings.dataSuffix);

        boolean ok = false;
        // Without persistData no query is made, and the answer is false.
        if (persistData) {
            final HistoryDatabase database = DbManager.getInstance().getSession();
            final String summary = BarcodeNameHelper.toDataString(barcodeData);
            // Locks the session object around the query, so that users synchronizing on the same
            // instance run one at a time.
            synchronized (database) {
                final DbManager manager = DbManager.getInstance();
                final DbRowQuery query = DataTable.tableSpec();
                query.filter = new Holder("%s = %s", RecordColumn.DATA_SUMMARY.name(), new String[]{summary}, 9);
                query.limit = 1;
                // With a limit of one, any row whose summary equals the barcode text makes the
                // result true.
                ok = (Long) query.querySingle(manager.database) != null;
            }
        }
        return ok;
    }

    public final void playBeep() {
        try {
            final AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                // VolumePercent
                final int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                final int currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                // The tone volume follows the music stream level: level 6 of a maximum of 15 gives
                // 6 * 100 / 15 = 40 percent, played on the alarm stream.
                final int volumePercent = currentVolume * 100 / maxVolume;
                // Play sound
                final ToneGenerator toneGen = new ToneGenerator(AudioManager.STREAM_ALARM, volumePercent);
                final int TONE_DURATION = 125;
                toneGen.startTone(93, TONE_DURATION);
                // The generator is handed to a task run on the main thread 50 ms after the 125 ms
                // tone, that is 175 ms after the start.
                new Handler(Looper.getMainLooper()).postDelayed(new ToneReleaseTask(toneGen), TONE_DURATION + 50);
            }
            else {
                // Throwing here routes a missing audio manager into the same catch, so a failed
                // beep is logged and does not stop the scan.
                throw new NullPointerException("Audio Manager cannot be loaded.");
            }
        }
        catch (final Exception err) {
            CameraXScannerActivity.LOG.logThrowable("ToneGenerator failure", err);
        }
    }

    public final void setScanResult(@NonNull final ScanResult result) {
        // Null or empty data gives RESULT_CANCELED; any data gives RESULT_OK with the result under
        // SCAN_RESULT.
        final int nData = result.data != null ? result.data.length : 0;
        if (nData > 0) {
            setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", result));
        }
        else {
            setResult(RESULT_CANCELED);
        }
    }

    @NonNull
    public final ScanResult buildResultFromOverlay(@Nullable final Bitmap bitmap) {
        final Barcode[] barcodes;
        // The selection is copied under the overlay lock, so writers holding the same lock cannot
        // change it during the copy. The array is then used outside the lock.
        synchronized (overlay.lock) {
            final ArrayList list = (ArrayList) overlay.session.frameHelper.selection;
            barcodes = (Barcode[]) list.toArray(new Barcode[0]);
        }
        ScanResult result = buildResult(barcodes, bitmap);
        // Marks the result consumed when detections were already delivered live or by broadcast;
        // buildResult itself always sets false.
        result.consumed = returnResults || settingsViewModel.settings.continuous;
        return result;
    }

    @NonNull
    public final ScanResult buildResult(@NonNull final Barcode[] barcodes, @Nullable final Bitmap bitmap) {
        // Build barcode list
        final ScanData[] scanData = new ScanData[barcodes.length];
        for (int i = 0; i < barcodes.length; ++i) {
            final Barcode barcode = barcodes[i];
            final ScanResultData resultData = new ScanResultData(BarcodeFormatMapper.fromBitmask(barcode.getFormat()), settingsViewModel.scannerOptions.extras.toValue(barcode));
            scanData[i] = new ScanData(resultData, settingsViewModel.settings.dataPrefix, settingsViewModel.settings.dataSuffix);
        }

        // Build image (cropped if only one barcode)
        ScanImage scanImage = null;
        // No bitmap gives no image, and zero or several barcodes keep the whole bitmap. Exactly
        // one barcode is cropped around its box, and when that box is null or empty no image is
        // attached.
        if (bitmap != null) {
            if (barcodes.length == 1) {
                Rect cropRectangle = barcodes[0].getBoundingBox();
                final Bitmap.CompressFormat format = ScanImage.COMPRESS_FORMAT;
                if (cropRectangle != null && !cropRectangle.isEmpty()) {
                    Rect expandedRect = new Rect(cropRectangle);
                    // Each side grows by half of a quarter of width plus height. A 100 by 40 box
                    // gives -(140 / 4) / 2 = -17, so inset(-17, -17) makes it 134 by 74.
                    final int deltaSide = -((cropRectangle.width() + cropRectangle.height()) / 4) / 2; // Negative inset expands the rectangle
                    expandedRect.inset(deltaSide, deltaSide);

                    final boolean isLandscapeExpanded = expandedRect.width() > expandedRect.height();
                    // If too "flat" or "tall", reduce expanded zone to respect ratio
                    final Point shiftedPoint = isLandscapeExpanded ? new Point(expandedRect.width(), expandedRect.height()) : new Point(expandedRect.height(), expandedRect.width());
                    // When the long side exceeds eight times the short one, the short side is set
                    // to long / 8, since y / 8 * ratio equals x / 8. A 1600 by 100 area would get
                    // a short side of 200 through an inset of -50.
                    final float ratio = shiftedPoint.x / (float) shiftedPoint.y;
                    // Longest side may be up to 8x of the shortest
                    if (ratio > 8.0F) {
                        shiftedPoint.y = (int) (shiftedPoint.y / 8.0F * ratio);
                        if (isLandscapeExpanded) {
                            expandedRect.inset(0, (expandedRect.height() - shiftedPoint.y) / 2);
                        }
                        else {
                            expandedRect.inset((expandedRect.width() - shiftedPoint.y) / 2, 0);
                        }
                    }
                    // Check that expanded rectangle is not outside of the bitmap, if so, make it smaller but at the same time losing the ratio
                    if (expandedRect.left < 0) {
                        expandedRect.left = 0;
                    }
                    if (expandedRect.right > bitmap.getWidth()) {
                        expandedRect.right = bitmap.getWidth();
                    }
                    if (expandedRect.top < 0) {
                        expandedRect.top = 0;
                    }
                    if (expandedRect.bottom > bitmap.getHeight()) {
                        expandedRect.bottom = bitmap.getHeight();
                    }
                    cropRectangle = expandedRect;

                    // Clamping to the bitmap bounds may change the ratio; if nothing of the area
                    // remains inside, the full bitmap is used instead of a crop.
                    final Bitmap cropped = !cropRectangle.isEmpty()
                        ? Bitmap.createBitmap(bitmap, cropRectangle.left, cropRectangle.top, cropRectangle.width(), cropRectangle.height())
                        : bitmap;
                    scanImage = new ScanImage(cropped);
                }
            }
            else {
                scanImage = new ScanImage(bitmap);
            }
        }
        ScanResult result = new ScanResult();
        result.type = ScanResultType.BARCODE;
        result.data = scanData;
        result.consumed = false;
        result.image = scanImage;
        return result;
    }

    /**
     * Store the scan result and finish the activity
     */
    public final void finishScanning() {
        // In multi-result mode, or when no image is wanted, the result is set and the activity
        // finished at once without an image.
        if (settingsViewModel.settings.multiResultEnabled || !settingsViewModel.settings.includeResultImage) {
            setScanResult(buildResultFromOverlay(null));
            finish();
        }
        else {
            final FinishActivityListener listener = new FinishActivityListener(this);
            // An image needs a frame. While processing is BUSY, the processor is asked to pause
            // and the listener becomes the callback that finishes later; otherwise the frame
            // state's bitmap is used now. With no scanner, nothing happens.
            if (scanner != null) {
                final FrameState state = frameState;
                if (state.first == PauseState.BUSY) {
                    state.first = PauseState.WANT_PAUSE;
                    scanCallback = listener;
                }
                else {
                    setScanResult(buildResultFromOverlay(state.third));
                    finish();
                }
            }
        }
    }

    public final void updateSelectionCount() {
        // The count shows only in multi-result mode and when at least one barcode is selected; it
        // is read under the overlay lock, as in buildResultFromOverlay.
        if (settingsViewModel.settings.multiResultEnabled) {
            final int selectedCount;
            synchronized (overlay.lock) {
                selectedCount = ((ArrayList) overlay.session.frameHelper.selection).size();
            }
            if (selectedCount > 0) {
                selectionCountView.setText(getString(R.string.mlkit_overlay_selection_count, selectedCount));
                selectionCountView.setVisibility(View.VISIBLE);
            }
            else {
                selectionCountView.setVisibility(View.GONE);
            }
        }
        else {
            selectionCountView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onBackPressed() {
        // The result is set before the base handling finishes the activity, so the caller receives
        // the current selection.
        setScanResult(buildResultFromOverlay(null));
        super.onBackPressed();
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        // The slot decides live return and persistence. Without a slot, both flags stay false and
        // no result handler is created. The handler observes the lifecycle only for live return.
        final RealtimeSlot slot = (RealtimeSlot) ActivityCallback.getInstance().realtimeSlot;
        if (slot != null) {
            returnResults = slot.live;
            persistData = slot.continuous;
            resultHandler = new ResultHandler(this, returnResults, persistData);
            if (returnResults) {
                getLifecycle().addObserver(resultHandler);
            }
        }

        // Read barcode settings
        if (!(settingsViewModel = new ViewModelProvider(this).get(ScannerViewModel.class)).initialized) {
            Intent intent = getIntent();
            Bundle parameters;
            BarcodeSettings settings = null;
            // Settings passed in the launch intent under PARAMETERS and SETTINGS take precedence
            // over the stored ones from BarcodeSettings.load.
            if (intent != null && (parameters = intent.getBundleExtra("PARAMETERS")) != null && parameters.containsKey("SETTINGS")) {
                settings = (BarcodeSettings) parameters.getParcelable("SETTINGS");
            }
            if (settings == null) {
                settings = BarcodeSettings.load(this);
            }

            // Sanitize settings
            if (settings.accuracy < 0) {
                settings.accuracy = 0;
            }
            else {
                settings.accuracy = Math.min(settings.accuracy, 7);
            }
            if (settings.singleResultConfirmationTime < 0) {
                settings.singleResultConfirmationTime = 0;
            }
            else {
                if (settings.singleResultConfirmationTime > 1500) {
                    settings.singleResultConfirmationTime = 1500;
                }
            }

            // Assign settings
            ScannerViewModel viewModel = settingsViewModel;
            viewModel.settings = settings;
            // The scanner keeps running after a detection when broadcasting continuously or when
            // returning results live.
            boolean keepScanning = settings.continuous || returnResults;
            viewModel.scannerOptions = new ScannerOptions(settings, keepScanning, persistData);
            viewModel.flashOn = settings.torchAtStart;
            viewModel.initialized = true;

            // Restore the persisted camera state
            viewModel = settingsViewModel;
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            // Lens and zoom come from the values onDestroy stored. Missing keys give the back
            // camera and zoom 1.
            viewModel.lensFacing = preferences.getInt("mlkit_persisted_lens_facing", CameraSelector.LENS_FACING_BACK);
            try {
                viewModel.cameraZoom = preferences.getFloat("mlkit_persisted_camera_zoom", 1.0F);
            }
            catch (final ClassCastException e) {
                viewModel.cameraZoom = 1.0F;
                final SharedPreferences.Editor editor = preferences.edit();
                editor.remove("mlkit_persisted_camera_zoom");
                editor.apply();
            }
        }

        // Runs after settingsViewModel is ready, since getCameraSettings and getOverlayRootView read it.
        super.onCreate(savedInstanceState);
        // A stop request of the scan wrapper ends the scanner.
        StopScanTransmitter.Receiver.register(this, new FinishActivityListener(this)::onDone);
        // The tap-on-code hint is set only when the overlay session has autoZoom; otherwise 0 is
        // passed.
        hintController.setHint(overlay.session.autoZoom ? R.string.mlkit_hint_tap_on_code : 0);

        // Shows or hides the count once at start, after the base onCreate has found the count
        // view.
        updateSelectionCount();
    }

    @Override
    public final void onDestroy() {
        ScannerViewModel viewModel = settingsViewModel;
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // Saved on every destroy; onCreate reads lens and zoom back only when the view model is
        // new.
        editor.putInt("mlkit_persisted_lens_facing", viewModel.lensFacing);
        editor.putFloat("mlkit_persisted_camera_zoom", viewModel.cameraZoom);
        editor.apply();

        // Persist specific barcode settings
        viewModel = settingsViewModel;
        final SharedPreferences.Editor torchEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // The session's torch state is stored under mlkit_torch_at_start.
        torchEditor.putBoolean("mlkit_torch_at_start", viewModel.flashOn);
        torchEditor.apply();
        super.onDestroy();
    }
}
