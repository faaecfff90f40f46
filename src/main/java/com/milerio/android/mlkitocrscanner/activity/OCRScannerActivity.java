/*
 * Runs a camera text-recognition scanner whose state lives in a retained view model. onCreate
 * fills that view model from the launching intent's settings or stored ones, then builds a fresh
 * selection context, script, torch flag and the last persisted lens and zoom before calling the
 * base activity. getCameraSettings, getOverlayRootView and createImageProcessor serve the base
 * class: the view model as camera controller, the layout with overlay and button bar, and a
 * recognizer for the chosen script. onScanAccepted and onScanReset swap which buttons show.
 * finishWithSelection turns the selected text into a ScanResult for the caller, and onDestroy
 * writes lens, zoom, torch and script back to default shared preferences.
 */
package com.milerio.android.mlkitocrscanner.activity;

import com.google.mlkit.vision.text.Text;

import app.proto.RectBucketIndex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import androidx.camera.core.CameraSelector;
import androidx.lifecycle.ViewModelProvider;

import vision.BarcodeScanner;

import selection.SelectionContext;

import com.milerio.android.bluescanner.office.R;
import com.milerio.android.mlkitcommon.activity.CameraXScannerActivity;
import com.milerio.android.mlkitcommon.activity.StillCameraXScannerActivity;
import com.milerio.android.mlkitocrscanner.textdetector.SelectionView;

import app.adapter.CameraController;
import app.failure.MessageException;
import app.model3.NamedList;
import app.scan3.ScanData;
import app.scan3.ScanImage;
import app.scan3.ScanResult;
import app.scan3.ScanResultData;
import app.scan3.ScanResultDataType;
import app.scan3.ScanResultType;
import app.scanner.SelectionAction;
import app.scanner.TextBlockGraphic;
import app.scanner.TextRecognitionProcessor;


import chinese.ChineseTextOptions;
import devanagari.DevanagariTextOptions;
import japanese.JapaneseTextOptions;
import korean.KoreanTextOptions;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import ocr.MatchMode;
import ocr.OcrSettings;
import ocr.ui.ButtonClickListener;
import ocr.ui.GestureTouchListener;
import ocr.ui.OcrSettingsViewModel;
import ocr.ui.RotationTask;

import android.preference.PreferenceManager;


import holder.FieldItemHolder;

import com.milerio.android.scanwrapper.StopScanTransmitter;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implementation of the {@link CameraXScannerActivity} class tailored for OCR.
 *
 */
public class OCRScannerActivity extends StillCameraXScannerActivity {

    public static final int DEFAULT_STATE = 0;

    // --- fields --------------------------------------------------------------

    public OcrSettingsViewModel settingsViewModel;
    /**
     * Recognizer built by createImageProcessor for the current script; each call replaces it.
     */
    public TextRecognitionProcessor textRecognizer;
    /**
     * Overlay looked up in getOverlayRootView; it shares the view model's selection context and is
     * read again when rotating and when building the result.
     */
    public SelectionView overlayView;
    /**
     * Holder of the script, select-all and confirm buttons wired in getOverlayRootView; the
     * rotation and scan-state callbacks read it.
     */
    public FieldItemHolder buttonBar;

    /**
     * The view model outlives recreation, so settings, selection state, camera lens and zoom are
     * only loaded the first time. getCameraSettings and getOverlayRootView read settingsViewModel,
     * so it is filled before super.onCreate.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        // ViewModelProvider hands back the same instance across configuration changes, so
        // autoDetect, set to true further down, acts as the flag that the state below is already
        // built.
        OcrSettingsViewModel ocrViewModel = new ViewModelProvider(this).get(OcrSettingsViewModel.class);
        settingsViewModel = ocrViewModel;
        if (!ocrViewModel.autoDetect) {
            Intent intent = getIntent();
            Bundle parameters;
            OcrSettings settings;
            // Settings passed under "SETTINGS" in the "PARAMETERS" bundle take priority; a missing
            // intent, bundle or key falls through to OcrSettings.load.
            if (intent != null && (parameters = intent.getBundleExtra("PARAMETERS")) != null
                    && parameters.containsKey("SETTINGS")) {
                settings = (OcrSettings) parameters.getParcelable("SETTINGS");
            } else {
                settings = null;
            }
            if (settings == null) {
                settings = OcrSettings.load(this);
            }
            // a match mode without pattern cannot match anything
            MatchMode matchMode = settings.matchMode;
            MatchMode noMatch = MatchMode.NONE;
            // Assumes pattern is never null; only its text may be empty.
            if (matchMode != noMatch && TextUtils.isEmpty(settings.pattern.pattern())) {
                // Example: a match mode with pattern text "" becomes NONE here, and the selection
                // context below copies that NONE.
                settings.matchMode = noMatch;
            }
            ocrViewModel.model = settings;
            // Fresh selection state: select mode, no graphic, empty pending and selected indexes,
            // an empty match list, and separator, match mode, pattern and replacement copied from
            // the settings.
            SelectionContext context = new SelectionContext();
            context.graphic = null;
            context.selectionMode = SelectionAction.SELECT;
            context.pending = new RectBucketIndex();
            context.selected = new RectBucketIndex();
            context.lineSeparator = settings.lineSeparator;
            context.matchMode = settings.matchMode;
            context.pattern = settings.pattern;
            context.replacement = settings.replacement;
            context.matches = new ArrayList<>();
            ocrViewModel.detector = context;
            ocrViewModel.script = settings.script;
            ocrViewModel.torchOn = settings.torchAtStart;
            ocrViewModel.autoDetect = true;
            // Lens and zoom come from preferences rather than the settings object, defaulting to
            // the back camera and zoom 1.0; onDestroy writes them back under the same keys.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            ocrViewModel.lensFacing = preferences.getInt("mlkitocr_persisted_lens_facing", CameraSelector.LENS_FACING_BACK);
            ocrViewModel.zoomRatio = preferences.getFloat("mlkitocr_persisted_camera_zoom", 1.0F);
        }
        super.onCreate(savedInstanceState);
        previewView.setOnTouchListener(new GestureTouchListener(this, this, 0));
        // A stop request of the scan wrapper ends the scanner.
        StopScanTransmitter.Receiver.register(this, this::finish);
    }

    @Override
    public final void onDestroy() {
        OcrSettingsViewModel ocrViewModel = settingsViewModel;
        // Uses the keys onCreate reads, so the next start reopens with this lens and zoom.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putInt("mlkitocr_persisted_lens_facing", ocrViewModel.lensFacing);
        editor.putFloat("mlkitocr_persisted_camera_zoom", ocrViewModel.zoomRatio);
        editor.apply();
        SharedPreferences.Editor settingsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // The assignments also copy the live torch and script into the model, so the model and the
        // stored values agree; the script is stored by enum constant name.
        settingsEditor.putBoolean("mlkitocr_torch_at_start", ocrViewModel.model.torchAtStart = ocrViewModel.torchOn);
        settingsEditor.putString("mlkitocr_script_model", (ocrViewModel.model.script = ocrViewModel.script).name());
        settingsEditor.apply();
        super.onDestroy();
    }

    @Override
    public final CameraController getCameraSettings() {
        // The view model is itself the CameraController, so camera state the base activity reads
        // or changes is kept there and outlives recreation.
        return settingsViewModel;
    }

    @Override
    public final View getOverlayRootView() {
        // The layout is set here; the view returned is the window's content frame.
        setContentView(R.layout.activity_ocr_scanner);
        View decorView = getWindow().getDecorView();
        View rootView = decorView.findViewById(android.R.id.content);
        overlayView = findViewById(R.id.mlkit_graphic_overlay);
        // The overlay takes the view model's selection context, so selections survive recreation;
        // if a text graphic was already recognized, its matches are drawn again.
        if (overlayView != null) {
            SelectionContext context = overlayView.selectionContext = settingsViewModel.detector;
            overlayView.ocrActivity = this;
            TextBlockGraphic allText = context.graphic;
            if (allText != null) {
                overlayView.updateMatches(allText);
            }
            // INVISIBLE rather than GONE keeps the overlay laid out while hidden.
            overlayView.setVisibility(viewModel.showOverlay ? View.VISIBLE : View.INVISIBLE);
        }

        //add buttons
        FieldItemHolder fieldItemHolder = new FieldItemHolder();
        fieldItemHolder.activity = this;
        ImageButton buttonScriptModel = rootView.findViewById(R.id.mlkitocr_btnScriptModel);
        fieldItemHolder.scriptModelButton = buttonScriptModel;
        // ButtonClickListener takes the holder and a button index: 0 script model, 1 select all or
        // none, 2 confirm, the same indexes RotationTask gets in onRotationChanged.
        buttonScriptModel.setOnClickListener(new ButtonClickListener(fieldItemHolder, 0));

        ImageButton buttonSelectAll = rootView.findViewById(R.id.mlkitocr_btnSelectAllNone);
        fieldItemHolder.selectAllButton = buttonSelectAll;
        buttonSelectAll.setOnClickListener(new ButtonClickListener(fieldItemHolder, 1));

        ImageButton buttonConfirm = rootView.findViewById(R.id.mlkitocr_btnConfirm);
        fieldItemHolder.confirmButton = buttonConfirm;
        buttonConfirm.setOnClickListener(new ButtonClickListener(fieldItemHolder, 2));

        // Both calls run only after all three buttons are stored in the holder.
        fieldItemHolder.updateScriptModelButton();
        fieldItemHolder.refresh();
        buttonBar = fieldItemHolder;
        return rootView;
    }


    @Override
    public final void onRotationChanged(final int rotation, final int oldRotation) {
        super.onRotationChanged(rotation, oldRotation);
        FieldItemHolder buttons = this.buttonBar;
        ImageButton btnChange = buttons.scriptModelButton;
        ImageButton btnReset = buttons.selectAllButton;
        ImageButton btnConfirm = buttons.confirmButton;

        // no previous rotation known: rotate directly
        if (oldRotation == -1) {
            if (btnChange != null)
                btnChange.setRotation(rotation);
            if (btnReset != null)
                btnReset.setRotation(rotation);
            if (btnConfirm != null)
                btnConfirm.setRotation(rotation);
        } else {
            //using animation
            int newRotation = rotation - Math.max(oldRotation, 0);
            // Turning from 0 to 270 gives 270, swapped for -90 so the buttons turn a quarter back;
            // from 270 to 0 gives -270, swapped for 90. Math.max treats any other negative old
            // rotation as 0.
            if (newRotation == 270) {
                newRotation = -90;
            } else if (newRotation == -270) {
                newRotation = 90;
            }

            // Each 250 ms animation ends with a RotationTask holding the target rotation and that
            // button's index.
            btnChange.animate().rotationBy(newRotation).setDuration(250).withEndAction(new RotationTask(buttons, rotation, 0));
            btnReset.animate().rotationBy(newRotation).setDuration(250).withEndAction(new RotationTask(buttons, rotation, 1));
            btnConfirm.animate().rotationBy(newRotation).setDuration(250).withEndAction(new RotationTask(buttons, rotation, 2));
        }
        // The overlay gets the absolute rotation in both branches.
        overlayView.setViewRotation(rotation);
    }

    @Override
    public final void onScanDone(final boolean hasScan) {
        super.onScanDone(hasScan);
        // An empty scan only logs and shows the no-text hint after the base handling.
        if (!hasScan) {
            LOG.info("No text detected");
            hintController.showMessage(R.string.mlkitocr_hint_no_text_detected);
        }
    }

    @Override
    public final String getErrorMessage(final Exception e) {
        // Only a MessageException whose message contains both "wait" and "download" maps to the
        // module-download hint; every other error yields null.
        if (e instanceof MessageException) {
            String message = e.getMessage();
            if (!TextUtils.isEmpty(message) && message.contains("wait") && message.contains("download")) {
                return getString(R.string.mlkitocr_hint_downloading_text_module);
            }
        }
        return null;
    }

    //script model
    @Override
    public final BarcodeScanner createImageProcessor() {
        // Recognizer options follow the view model's script, with the library's default options
        // for Latin; a script outside these five cases leaves textRecognizer unchanged.
        switch (settingsViewModel.script) {
            case TEXT_RECOGNITION_LATIN:
                textRecognizer = new TextRecognitionProcessor(this, TextRecognizerOptions.DEFAULT_OPTIONS);
                break;
            case TEXT_RECOGNITION_CHINESE:
                textRecognizer = new TextRecognitionProcessor(this, new ChineseTextOptions());
                break;
            case TEXT_RECOGNITION_DEVANAGARI:
                textRecognizer = new TextRecognitionProcessor(this, new DevanagariTextOptions());
                break;
            case TEXT_RECOGNITION_JAPANESE:
                textRecognizer = new TextRecognitionProcessor(this, new JapaneseTextOptions());
                break;
            case TEXT_RECOGNITION_KOREAN:
                textRecognizer = new TextRecognitionProcessor(this, new KoreanTextOptions());
                break;

        }
        return this.textRecognizer;
    }

    @Override
    public final void onScanAccepted() {
        FieldItemHolder buttons = this.buttonBar;
        // Once a scan is accepted, script switching hides and select-all and confirm show;
        // onScanReset reverses this.
        buttons.scriptModelButton.setVisibility(View.GONE);
        buttons.selectAllButton.setVisibility(View.VISIBLE);
        buttons.confirmButton.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onScanReset() {
        FieldItemHolder buttons = this.buttonBar;
        buttons.scriptModelButton.setVisibility(View.VISIBLE);
        buttons.selectAllButton.setVisibility(View.GONE);
        buttons.confirmButton.setVisibility(View.GONE);
    }

    /**
     * A non-null selection is returned as given; null builds the text from the overlay's selected
     * elements.
     */
    public final void finishWithSelection(final String selection) {
        LOG.info("finishActivity()");

        String result;
        if (selection != null) {
            result = selection;
        } else {
            // concatenate the selected elements line by line; a fully selected match is taken as a whole
            SelectionContext context = overlayView.selectionContext;
            StringBuilder builder = new StringBuilder();
            // Elements already written as part of a whole match are recorded here so they are not
            // written a second time one by one.
            ArrayList<Text.Element> consumedElements = new ArrayList<>();
            ArrayList<Text.TextBlock> blocks = new ArrayList<>(context.getTextBlocks());
            ArrayList<NamedList> usedMatches = new ArrayList<>();
            for (Text.TextBlock block : blocks) {
                for (Text.Line line : block.getLines()) {
                    boolean lineAppended = false;
                    boolean firstInLine = true;
                    for (int elementIndex = 0; elementIndex < line.getElements().size(); elementIndex++) {
                        Text.Element element = line.getElements().get(elementIndex);
                        // Only selected elements add text; firstInLine turns false after any
                        // selected element, even one that added nothing, so the next word gets a
                        // leading space.
                        if (context.selected.contains(element)) {
                            ArrayList<NamedList> matches = context.matches;
                            NamedList match = null;
                            if (matches != null) {
                                for (int matchIndex = 0; matchIndex < matches.size(); matchIndex++) {
                                    NamedList candidate = matches.get(matchIndex);
                                    // Takes the first match that holds this element and has not
                                    // been written yet.
                                    if (candidate.items.contains(element) && !usedMatches.contains(candidate)) {
                                        match = candidate;
                                        break;
                                    }
                                }
                            }
                            boolean matchAppended = false;
                            if (match != null) {
                                RectBucketIndex selectionIndex = context.selected;
                                Iterator<Text.Element> iterator = match.items.listIterator();
                                boolean allSelected = true;
                                // Stops at the first item of the match that is not selected.
                                while (allSelected && iterator.hasNext()) {
                                    allSelected = selectionIndex.contains(iterator.next());
                                }
                                // Example: match "AB-12" with items AB, - and 12 all selected; at
                                // AB its title is written and the index stepped back; on the
                                // revisit the match is used, so AB is skipped as consumed, and so
                                // are - and 12.
                                if (allSelected) {
                                    if (!firstInLine) {
                                        builder.append(" ");
                                    }
                                    builder.append(match.title);
                                    // visit the current element again, it is now covered by the match
                                    elementIndex--;
                                    usedMatches.add(match);
                                    consumedElements.addAll(match.items);
                                    lineAppended = true;
                                    matchAppended = true;
                                }
                            }
                            if (!matchAppended && !consumedElements.contains(element)) {
                                if (!firstInLine) {
                                    builder.append(" ");
                                }
                                builder.append(element.getText());
                                lineAppended = true;
                            }
                            firstInLine = false;
                        }
                    }
                    // A line that produced no text gets no separator.
                    if (lineAppended) {
                        builder.append(context.lineSeparator);
                    }
                }
            }
            // Drops the trailing separator: "foo\nbar\n" with separator "\n" gives "foo\nbar"; an
            // empty builder gives "" because Math.max keeps the end at 0.
            result = builder.substring(0, Math.max(builder.length() - context.lineSeparator.length(), 0));
        }

        // An empty result keeps the scanner open and shows the swipe hint.
        if (!TextUtils.isEmpty(result)) {
            Bitmap bmp = viewModel.lastBitmap;
            // The last bitmap, if present, goes into the result as its image.
            ScanImage image = bmp != null ? new ScanImage(bmp) : null;
            OcrSettings settings = settingsViewModel.model;
            // The text is wrapped as an OCR text result together with the prefix and suffix from
            // the settings.
            ScanResult scanResult = new ScanResult(ScanResultType.OCR, new ScanData(new ScanResultData(ScanResultDataType.TEXT, result), settings.scriptPrefix, settings.scriptSuffix), image);
            Intent data = new Intent();
            data.putExtra("SCAN_RESULT", scanResult);
            setResult(RESULT_OK, data);
            finish();
        } else {
            LOG.info("User pressed the accept button with an empty selection");
            hintController.showMessage(R.string.mlkitocr_hint_swipe_over_text);
        }
    }
}
