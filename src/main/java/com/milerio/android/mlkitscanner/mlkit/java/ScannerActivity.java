/*
 * Runs a camera barcode scan screen: it builds scan settings from the launching intent, stored
 * settings or a saved bundle, then attaches a camera source with a barcode processor to the
 * preview and overlay. It returns the overlay's selected barcodes as the activity result. onCreate
 * restores state and wires views and listeners, onResume starts the camera and onPause stops it.
 * onDestroy releases the processor and saves camera facing and zoom to shared preferences. Every
 * access here to the overlay's selectedBarcodes takes the overlay's lock. Zoom moves between the
 * slider, ZoomController and the camera parameters through setZoom and syncZoomSlider.
 */
package com.milerio.android.mlkitscanner.mlkit.java;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.annotation.KeepName;
import com.milerio.android.mlkitscanner.mlkit.common.CameraSourcePreview;
import com.milerio.android.mlkitscanner.mlkit.common.GraphicOverlay;
import com.milerio.android.scanwrapper.StopScanTransmitter;
import app.logging.LoggerProvider;

import camera.CameraSource;
import camera.DetectedBarcode;
import camera.FrameCallback;
import camera.FrameProcessor;

import scanner.ScanState;
import scanner.SelectionModeHolder;
import scanner.TorchClickListener;

import processor.BarcodeProcessor;

import settings.BarcodeOptions;
import settings.ScanSettings;

import app.logging.Logger;

import java.io.IOException;
import java.util.ArrayList;

import result.BarcodeFormat;
import result.BarcodeResult;
import result.BarcodeValue;

import zoom.ZoomController;

/**
 * Implements ZoomListener so ZoomController can call back setZoom and syncZoomSlider, and
 * OnSeekBarChangeListener so slider drags feed into the controller.
 */
@KeepName
public final class ScannerActivity extends AppCompatActivity
        implements ZoomController.ZoomListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Holder for the views looked up in onCreate; tapNotice, changeCameraButton and torchButton
     * are used without null checks, so the layout has to provide them.
     */
    public static final class ScannerViews {

        public GraphicOverlay graphicOverlay;

        public CameraSourcePreview preview;

        public ImageButton changeCameraButton;

        public ImageButton torchButton;

        public TextView tapNotice;
    }

    /**
     * Immutable width and height pair for one camera preview resolution.
     */
    public static final class PreviewSize {

        public final int width;

        public final int height;

        public PreviewSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Resolutions chosen by ScanSettings.previewSizeIndex when createCameraSource builds the
     * CameraSource; index 1, for example, gives a 640x480 preview.
     */
    public static final PreviewSize[] PREVIEW_SIZES =
            new PreviewSize[] {
                new PreviewSize(352, 288),
                new PreviewSize(640, 480),
                new PreviewSize(1024, 768),
                new PreviewSize(1600, 1200)
            };

    public static final Logger LOG = LoggerProvider.getLogger("mks:ScannerActivity");

    /**
     * Created once in createCameraSource and reused on later calls; set back to null when
     * startCamera fails, after which startCamera does nothing.
     */
    public CameraSource cameraSource = null;

    /**
     * Set by the first deliverResults call, so a second call from back press or the stop-scan
     * receiver returns at once instead of building results and finishing twice.
     */
    public boolean resultDelivered = false;

    public final ScannerViews views = new ScannerViews();

    public ZoomController zoomController;

    /**
     * Settings plus mutable scan state (facing, zoom, torch, detected barcodes); written to the
     * instance bundle in onSaveInstanceState, and its facing and zoom go to preferences in
     * onDestroy.
     */
    public ScanState scanState = null;

    public SeekBar zoomSlider;

    /**
     * Decides in updateTorchButton whether the torch button is enabled and white or disabled and
     * gray.
     */
    public boolean torchEnabled = false;

    // Lifecycle

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LOG.debug("onCreate()");

        // non-recreated instances, load scanner settings from intent and
        // persisted camera state
        if (savedInstanceState == null) {
            // Settings come from the SETTINGS parcel inside the PARAMETERS bundle extra when both
            // exist; otherwise ScanSettings.load supplies them.
            Intent startIntent = getIntent();
            ScanSettings settings = null;
            Bundle parameters;
            if (startIntent != null
                    && (parameters = startIntent.getBundleExtra("PARAMETERS")) != null
                    && parameters.containsKey("SETTINGS")) {
                settings = (ScanSettings) parameters.getParcelable("SETTINGS");
            }
            if (settings == null) {
                settings = ScanSettings.load(this);
            }

            // Replace invalid or missing values with defaults
            if (settings.previewSizeIndex < 0 || settings.previewSizeIndex >= PREVIEW_SIZES.length) {
                // An out-of-range index, such as 4 with four entries, is replaced by the integer
                // parsed from the mlkit_default_orientation string resource.
                settings.previewSizeIndex =
                        Integer.parseInt(
                                getResources()
                                        .getString(
                                                com.milerio.android.bluescanner.office.R.string
                                                        .mlkit_default_orientation));
            }
            // A missing option set becomes a default BarcodeOptions, which createCameraSource
            // passes to the BarcodeProcessor.
            if (settings.barcodeOptions == null) {
                settings.barcodeOptions = new BarcodeOptions();
            }

            ScanState state = new ScanState(settings);
            this.scanState = state;

            // Reads back the facing and zoom that onDestroy saved; a first launch gets the back
            // camera and zoom 0.
            SharedPreferences sharedPreferences =
                    getSharedPreferences(
                            androidx.preference.f_2.a(this), Context.MODE_PRIVATE);
            state.cameraFacing = sharedPreferences.getInt("mlkit_persisted_camera_facing", Camera.CameraInfo.CAMERA_FACING_BACK);
            state.cameraZoom = sharedPreferences.getInt("mlkit_persisted_camera_zoom", 0);

        } else {
            // recreated instances, load scanner settings and state from bundle
            this.scanState = new ScanState(savedInstanceState);
        }

        setContentView(com.milerio.android.bluescanner.office.R.layout.activity_scanner);

        views.preview =
                (CameraSourcePreview) findViewById(com.milerio.android.bluescanner.office.R.id.firePreview);
        if (views.preview == null) {
            LOG.warn("Preview is null");
        }
        views.graphicOverlay =
                (GraphicOverlay) findViewById(com.milerio.android.bluescanner.office.R.id.fireFaceOverlay);
        if (views.graphicOverlay != null) {
            // Barcodes selected before recreation are copied back into the overlay under its lock,
            // so the restored selection is what back press or a stop-scan request would return.
            final ArrayList<DetectedBarcode> scannedBarcodes = scanState.scannedBarcodes;
            if (scannedBarcodes != null) {
                final GraphicOverlay graphicOverlay = views.graphicOverlay;
                synchronized (graphicOverlay.lock) {
                    graphicOverlay.selectedBarcodes.addAll(scannedBarcodes);
                }
            }
            views.graphicOverlay.setTimeFrameForDetection(scanState.settings.detectionTimeFrame);
            views.graphicOverlay.setOnSelectionModeSet(new SelectionModeHolder(this));
            final String selectMode = scanState.settings.selectMode;
            LOG.debug(c0.f_2.c("Using ", selectMode));
            // select mode codes of the overlay; 3 is used for a missing or unknown mode
            int selectModeInt = 3;
            // The switch matches exact strings only; SELECT_MODE_FIRST_SINGLE, for example, maps
            // to 4, while a differently cased name keeps the default.
            if (selectMode != null) {
                switch (selectMode) {
                    case "SELECT_MODE_SINGLE" -> selectModeInt = 1;
                    case "SELECT_MODE_MULTIPLE" -> selectModeInt = 2;
                    case "SELECT_MODE_FIRST_SINGLE" -> selectModeInt = 4;
                }
            }
            views.graphicOverlay.setSelectMode(selectModeInt);
        } else {
            LOG.warn("graphicOverlay is null");
        }

        views.tapNotice = findViewById(com.milerio.android.bluescanner.office.R.id.tvTapNotice);

        views.changeCameraButton =
                (ImageButton) findViewById(com.milerio.android.bluescanner.office.R.id.btnChangeCamera);
        views.changeCameraButton.setOnClickListener(new ChangeCameraClickListener(this));
        // With a single camera there is nothing to switch to, so the change-camera button is
        // disabled.
        if (Camera.getNumberOfCameras() == 1) {
            views.changeCameraButton.setEnabled(false);
        }

        views.torchButton =
                (ImageButton) findViewById(com.milerio.android.bluescanner.office.R.id.btnSwitchTorchState);
        views.torchButton.setOnClickListener(new TorchClickListener(this));

        // recreate fields which are shared for this activity and the CameraSource
        createCameraSource();
        // updateTorchButton reads views.tapNotice and views.torchButton, so it has to run after
        // both are looked up.
        updateTorchButton();

        // zoomController and zoomSlider are assigned after createCameraSource, whose parameters
        // listener reads them, so that listener relies on parameters arriving only after onCreate
        // returns.
        zoomController = new ZoomController(this);
        zoomSlider = findViewById(com.milerio.android.bluescanner.office.R.id.zoomSlider);
        zoomSlider.setOnSeekBarChangeListener(this);

        // A stop-scan request arriving through StopScanTransmitter ends the scan with the
        // overlay's current selection via collectOverlayBarcodes.
        StopScanTransmitter.Receiver.register(this, this::collectOverlayBarcodes);
    }

    @Override
    public final void onResume() {
        super.onResume();
        LOG.debug("onResume()");
        // Reattaches and starts the camera each time the activity returns to the foreground,
        // pairing with the stop in onPause.
        startCamera();
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Only stops the source held by the preview; the source and its processor are kept so
        // onResume can start them again.
        if (views.preview.cameraSource != null) {
            views.preview.cameraSource.stop();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Stop, frame handler reset and scanner close run under processorLock, the lock
        // createCameraSource also takes when swapping processors, so teardown and swap cannot
        // interleave.
        CameraSource cameraSource = this.cameraSource;
        if (cameraSource != null) {
            // release the camera source together with its barcode processor
            synchronized (cameraSource.processorLock) {
                cameraSource.stop();
                cameraSource.frameHandler.reset();
                FrameProcessor processor = cameraSource.frameProcessor;
                if (processor != null) {
                    ((BarcodeProcessor) processor).scanner.close();
                }
            }

            // persist camera facing and zoom
            SharedPreferences.Editor editor =
                    getSharedPreferences(androidx.preference.f_2.a(this), Context.MODE_PRIVATE).edit();
            // Facing and zoom are saved only when a camera source exists; onCreate reads the same
            // two keys on a fresh launch.
            editor.putInt("mlkit_persisted_camera_facing", scanState.cameraFacing);
            editor.putInt("mlkit_persisted_camera_zoom", scanState.cameraZoom);
            editor.apply();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // update scanState that we can save it in the bundle
        final GraphicOverlay graphicOverlay = views.graphicOverlay;
        // The overlay's live selection is stored into scanState first, so the SCANNED_BARCODES
        // entry below holds what is selected at this moment.
        if (graphicOverlay != null) {
            ArrayList<DetectedBarcode> selectedBarcodes;
            synchronized (graphicOverlay.lock) {
                selectedBarcodes = graphicOverlay.selectedBarcodes;
            }
            scanState.scannedBarcodes = selectedBarcodes;
        }

        // These six keys hold the state written for a recreated instance.
        savedInstanceState.putParcelable("com.milerio.android.mlkitscanner.SETTINGS", scanState.settings);
        savedInstanceState.putBoolean("com.milerio.android.mlkitscanner.BARCODES_DETECTED", scanState.barcodesDetected);
        savedInstanceState.putParcelableArrayList(
                "com.milerio.android.mlkitscanner.SCANNED_BARCODES", scanState.scannedBarcodes);
        savedInstanceState.putInt("com.milerio.android.mlkitscanner.CAMERA_FACING", scanState.cameraFacing);
        savedInstanceState.putInt("com.milerio.android.mlkitscanner.CAMERA_ZOOM", scanState.cameraZoom);
        savedInstanceState.putBoolean("com.milerio.android.mlkitscanner.TORCH_ENABLED", scanState.torchOn);
    }

    @Override
    public final void onBackPressed() {
        // Just return the barcodes that are selected
        final GraphicOverlay graphicOverlay = views.graphicOverlay;
        // Back press ends the scan with the current selection rather than cancelling;
        // deliverResults sets the result and finishes the activity.
        ArrayList<DetectedBarcode> selectedBarcodes;
        synchronized (graphicOverlay.lock) {
            selectedBarcodes = graphicOverlay.selectedBarcodes;
        }
        deliverResults(selectedBarcodes);
    }

    // Helpers

    public final void startCamera() {
        // Does nothing once cameraSource is null, which is the state after a failed start.
        if (cameraSource != null) {
            try {
                if (views.preview == null) {
                    LOG.warn("resume: Preview is null");
                }
                if (views.graphicOverlay == null) {
                    LOG.warn("resume: graphicOverlay is null");
                }
                // attach camera source and overlay to the preview and start it
                CameraSourcePreview preview = views.preview;
                CameraSource source = cameraSource;
                preview.graphicOverlay = views.graphicOverlay;
                if (source == null) {
                    if (preview.cameraSource != null) {
                        preview.cameraSource.stop();
                    }
                }
                preview.cameraSource = source;
                if (source != null) {
                    preview.startRequested = true;
                    preview.startIfReady();
                }
            } catch (IOException | RuntimeException e) {
                // On an IOException or RuntimeException the source is torn down as in onDestroy
                // and cleared, so later startCamera calls skip the camera.
                LOG.error("Unable to start camera source.", e);
                h8.d.a().b(e);
                synchronized (cameraSource.processorLock) {
                    cameraSource.stop();
                    cameraSource.frameHandler.reset();
                    FrameProcessor processor = cameraSource.frameProcessor;
                    if (processor != null) {
                        ((BarcodeProcessor) processor).scanner.close();
                    }
                }
                cameraSource = null;
            }
        }
    }

    public final void updateTorchButton() {
        // The tap notice is shown only after scanState reports detected barcodes.
        views.tapNotice.setVisibility(scanState.barcodesDetected ? View.VISIBLE : View.INVISIBLE);

        // The icon is the inverse of the torch state: ic_flashlight_off while torchOn,
        // ic_flashlight_on otherwise.
        Drawable icon =
                f.a_2.a(this,
                        scanState.torchOn
                                ? com.milerio.android.bluescanner.office.R.drawable.ic_flashlight_off
                                : com.milerio.android.bluescanner.office.R.drawable.ic_flashlight_on);
        views.torchButton.setImageDrawable(icon);
        // -1 is the ARGB int 0xFFFFFFFF, white, used while the torch is usable; gray marks it
        // unavailable.
        views.torchButton.setColorFilter(torchEnabled ? -1 : Color.GRAY);
        views.torchButton.setEnabled(torchEnabled);
    }

    /**
     * Builds the CameraSource only on the first call; later calls copy the source's torch flag
     * into scanState instead. Every call then installs a fresh frame processor.
     */
    public final void createCameraSource() {
        // If none exists, create a CameraSource object
        if (cameraSource == null) {

            // Preview size is taken from the settings
            this.cameraSource =
                    new CameraSource(
                            this,
                            views.graphicOverlay,
                            PREVIEW_SIZES[scanState.settings.previewSizeIndex].width,
                            PREVIEW_SIZES[scanState.settings.previewSizeIndex].height);
            // Facing comes from preferences or the saved bundle, as loaded in onCreate.
            cameraSource.setFacing(scanState.cameraFacing);

            // When the frame changes, do nothing
            cameraSource.frameCallback = new FrameCallback() {};

            // Configure the zoom slider once the camera parameters are known
            cameraSource.parametersListener = new CameraSource.ParametersListener() {

                    @Override
                    public void onParametersAvailable(final Camera.Parameters parameters) {
                        // Example: maxZoom 30 makes the slider and controller range 0 to 30 and
                        // re-applies the stored zoom without the user flag; if applyZoom returns
                        // false, setZoom writes the zoom straight to the camera and the slider.
                        if (parameters.isZoomSupported()) {
                            int currentZoom = scanState.cameraZoom;
                            int maxZoom = parameters.getMaxZoom();
                            zoomSlider.setMax(maxZoom);
                            zoomController.setRange(0, maxZoom);
                            if (!zoomController.applyZoom(currentZoom, false)) {
                                setZoom(currentZoom, false);
                            }
                        }

                        zoomSlider.setVisibility(
                                parameters.isZoomSupported() ? View.VISIBLE : View.GONE);
                    }
                };
        } else {
            scanState.torchOn = cameraSource.torchOn; // persisted torch setting
        }

        // Set up the detection algorithm
        try {
            // The processor is built before taking processorLock; if construction throws, the
            // existing processor stays installed and a toast shows the message.
            FrameProcessor processor =
                    new BarcodeProcessor(scanState.settings.barcodeOptions, scanState.settings.processorConfig);

            synchronized (cameraSource.processorLock) {
                // Reset, close of the old scanner and swap happen under processorLock, which
                // onDestroy and startCamera also take.
                cameraSource.frameHandler.reset();

                if (cameraSource.frameProcessor != null) {
                    ((BarcodeProcessor) cameraSource.frameProcessor).scanner.close();
                }

                cameraSource.frameProcessor = processor;
            }
        } catch (Exception e) {
            LOG.error("Can not create barcode detection processor", e);
            Toast.makeText(
                            getApplicationContext(),
                            "Can not create barcode detection processor: " + e.getMessage(),
                            Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Same path as back press: reads the selection under the overlay lock and passes that list
     * itself, not a copy, to deliverResults.
     */
    public final void collectOverlayBarcodes() {
        final GraphicOverlay graphicOverlay = views.graphicOverlay;
        ArrayList<DetectedBarcode> selectedBarcodes;
        synchronized (graphicOverlay.lock) {
            selectedBarcodes = graphicOverlay.selectedBarcodes;
        }
        deliverResults(selectedBarcodes);
    }

    public final void deliverResults(final ArrayList<DetectedBarcode> barcodes) {
        if (resultDelivered) {
            return;
        }
        resultDelivered = true;
        // One BarcodeResult per barcode in list order; an empty list yields an empty array and no
        // beep, yet still finishes with RESULT_OK.
        BarcodeResult[] barcodeResults =
                new BarcodeResult[barcodes.size()];
        for (int barcodeIndex = 0; barcodeIndex < barcodes.size(); barcodeIndex++) {
            DetectedBarcode barcode = barcodes.get(barcodeIndex);
            // The format is looked up in BarcodeProcessor.FORMATS by the barcode's numeric format
            // code.
            BarcodeFormat format = BarcodeProcessor.FORMATS.get(barcode.formatCode);
            // The raw value is preferred; displayValue is used only when rawValue is null.
            String text = barcode.rawValue == null ? barcode.displayValue : barcode.rawValue;
            ScanSettings settings = scanState.settings;
            // Every result carries the prefix and suffix from the settings.
            barcodeResults[barcodeIndex] =
                    new BarcodeResult(
                            format,
                            new BarcodeValue(text),
                            null,
                            barcode.position,
                            settings.prefix,
                            settings.suffix);
        }
        Intent returnIntent = new Intent();
        // The whole array travels in the SCAN_RESULT extra of this one intent.
        returnIntent.putExtra("SCAN_RESULT", barcodeResults);

        // notify listeners
        if (scanState.settings.broadcastResult) {
            // When broadcastResult is false, only the activity result carries the barcodes.
            e2.a_2 localBroadcastManager =
                    e2.a_2.a(this);
            // notify also other registered local receiver
            localBroadcastManager.b(returnIntent);
        }

        if (!scanState.settings.beepDisabled && !barcodes.isEmpty()) {
            try {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

                if (audioManager == null) {
                    throw new NullPointerException("Audio Manager cannot be loaded.");
                }

                // Example: music volume 7 of a maximum 15 gives 7 / 15 * 100 = 46.67, truncated to
                // 46, the volume of the tone on the alarm stream.
                int volume = (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                int mezzanineAudio =
                        (int)
                                ((audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (double)
                                                        volume)
                                                * 100);

                ToneGenerator toneGenerator =
                        new ToneGenerator(AudioManager.STREAM_ALARM, mezzanineAudio);
                // Tone ends after 125 ms.
                toneGenerator.startTone(93, 125);

                // Release is posted on the main looper after 175 ms, 50 ms after the 125 ms tone
                // ends, so the generator is not released mid-tone; any failure in this block is
                // only logged.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(
                        new ToneReleaseTask(toneGenerator), 175L);
            } catch (Exception e) {
                LOG.error("ToneGenerator failure", e);
            }
        }

        // Runs even if the beep failed, since the catch above only logs.
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public final void syncZoomSlider() {
        // Truncates the controller's float zoom; 12.8 becomes progress 12.
        zoomSlider.setProgress((int) this.zoomController.getZoom());
    }

    @Override
    public final void setZoom(float value, final boolean fromUser) {
        // The value is truncated and stored before clamping; for example 35.9 stores 35, and with
        // maxZoom 30 the camera receives 30, while -2 would send 0.
        scanState.cameraZoom = (int) value;
        int zoom = scanState.cameraZoom;
        CameraSource source = this.cameraSource;
        synchronized (source) {
            Camera camera = source.camera;
            if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                if (parameters.isZoomSupported()) {
                    int maxZoom = parameters.getMaxZoom();
                    if (zoom < 0) {
                        zoom = 0;
                    } else if (zoom > maxZoom) {
                        zoom = maxZoom;
                    }
                    parameters.setZoom(zoom);
                    source.camera.setParameters(parameters);
                }
            }
        }
        // Programmatic changes move the slider to match; user changes came from the slider
        // already.
        if (!fromUser) {
            zoomSlider.setProgress((int) zoomController.getZoom());
        }
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // setProgress calls from setZoom and syncZoomSlider also fire this callback with fromUser
        // false; ignoring them keeps the slider and controller from feeding each other in a loop.
        if (fromUser) {
            zoomController.applyZoom(progress, true);
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {}

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {}
}
