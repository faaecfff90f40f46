/*
 * Connects to the Urovo ScanManager and turns its decode broadcasts into app scan results. The
 * constructor fills parameterValues with fixed defaults. applySettings overwrites the feedback
 * entries from preferences and sends all parameters to the manager in one call. onReceive accepts
 * broadcasts whose action equals scanAction and reads the barcode from the dataExtraKey extra. It
 * maps the Urovo symbology to a data type, may attach the last decode image, and delivers the
 * result to the listener. scanManager, scanAction, dataExtraKey and listener are not set in this
 * class, so other code must assign them before scanning.
 */
package com.milerio.android.bluescanner.scanner.urovo;

import app.config.AppConfiguration;
import app.config.ScannerPreferences;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.device.ScanManager;
import android.device.scanner.configuration.Symbology;
import android.device.scanner.configuration.Triggering;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.SparseArray;

import app.hardware.HardwareScanners;
import app.hardware.ScanButton;
import app.hardware.ScanResult;
import app.hardware.ScannerType;

import app.scanner.FeedbackDuration;
import app.scanner.ScannerParameter;

import app.logging.Logger;
import app.logging.LoggerProvider;

import app.scan3.ScanResultDataType;
import app.scan3.ScanResultData;
import app.scan3.ScanResultType;
import app.scan3.ScanData;
import app.scan3.ScanImage;

import app.scan.datawedge.SymbologyMapper;

import app.util.EnumResolver;

import app.prefs.PreferenceStore;

/**
 * Communication api for the <em>Urovo</em> scanner
 */
public class UrovoScanner extends BroadcastReceiver {

    // ------------------------------------------------------------------------

    public static final Logger logger = LoggerProvider.getLogger("TEC-IT Urovo Scanner");

    /**
     * Singleton instance
     */
    public static UrovoScanner instance;

    /**
     * The application context is kept, so the receiver does not depend on the lifetime of the
     * caller's context.
     */
    public final Context context;

    /**
     * While this is null, applySettings does nothing.
     */
    public ScanManager scanManager;

    /** Scanner parameter ids, set together with {@link #parameterValues} */
    public final int[] scannerParams = {13, 70000, 70001, 2610, 8, 11, 9, 10, 6, 7};

    /**
     * One slot per ScannerParameter, indexed by ordinal. setParameterInts pairs this array with
     * scannerParams by position, so the ordinal order must match the order of the ids there.
     */
    public final int[] parameterValues = new int[ScannerParameter.values().length];

    public HardwareScanners listener;
    /**
     * The only intent action onReceive accepts; it must be non-null before the first broadcast,
     * because equals is called on it.
     */
    public String scanAction;
    /**
     * Name of the intent extra that holds the decoded barcode text.
     */
    public String dataExtraKey;
    public boolean scanning;

    public int[] decodeSettings;

    /** Source of the next scan result: default is the hardware button */
    public ScanButton source = ScanButton.HardwareButton;

    /** Enable or disable image capture after receiving scan result */
    public boolean imageCapture = true;

    // ------------------------------------------------------------------------

    public UrovoScanner(Context context) {
        super();

        this.context = context.getApplicationContext();

        // Defaults: keyboard wedge, clipboard output, the appended Enter key and the built-in
        // good-read beep and vibration are off, and triggering is left to the host. applySettings
        // later overwrites both SEND_GOOD_READ entries.
        parameterValues[ScannerParameter.TRIGGERING_LOCK.ordinal()] = 0;
        parameterValues[ScannerParameter.WEDGE_KEYBOARD_ENABLE.ordinal()] = 0;
        parameterValues[ScannerParameter.WEDGE_KEYBOARD_TYPE.ordinal()] = 0;
        parameterValues[ScannerParameter.OUT_CLIPBOARD_ENABLE.ordinal()] = 0;
        parameterValues[ScannerParameter.TRIGGERING_MODES.ordinal()] = Triggering.HOST.toInt();
        parameterValues[ScannerParameter.LABEL_APPEND_ENTER.ordinal()] = 0;
        parameterValues[ScannerParameter.GOOD_READ_BEEP_ENABLE.ordinal()] = 0;
        parameterValues[ScannerParameter.GOOD_READ_VIBRATE_ENABLE.ordinal()] = 0;
        parameterValues[ScannerParameter.SEND_GOOD_READ_BEEP_ENABLE.ordinal()] = 1;
        parameterValues[ScannerParameter.SEND_GOOD_READ_VIBRATE_ENABLE.ordinal()] = 1;

    }

    // ------------------------------------------------------------------------

    public final void applySettings() {
        // Without a manager, even imageCapture keeps its previous value.
        if (scanManager != null) {

            final AppConfiguration settings = AppConfiguration.getInstance();
            PreferenceStore store = settings.prefs;

            // The FeedbackDuration ordinal is stored as the parameter value; a missing preference
            // string is passed as null, with SHORT as the fallback.
            parameterValues[ScannerParameter.SEND_GOOD_READ_BEEP_ENABLE.ordinal()] =
                    EnumResolver.parseEnum(FeedbackDuration.class,
                            store.sharedPreferences.getString(ScannerPreferences.HW_UROVO_SOUND_ON_GOOD_SCAN, null),
                            FeedbackDuration.SHORT).ordinal();

            // The vibrate preference becomes 1 or 0, and defaults to off.
            parameterValues[ScannerParameter.SEND_GOOD_READ_VIBRATE_ENABLE.ordinal()] =
                    (store.getBoolean(ScannerPreferences.HW_UROVO_VIBRATE_ON_GOOD_SCAN, Boolean.FALSE).booleanValue() ? 1 : 0);

            // Image capture defaults to on when the preference is not set.
            imageCapture = store.getBoolean(ScannerPreferences.HW_UROVO_GET_SCAN_IMAGE, Boolean.TRUE);

            // The whole array is sent each time, so the constructor defaults are sent again along
            // with the preference values.
            scanManager.setParameterInts(scannerParams, parameterValues);
        }
    }

    // ----- broadcast receiver -----

    /**
     * Receives the data in the broadcast intent and delivers a corresponding scan result to the listener.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // A null action simply fails the comparison.
        if (scanAction.equals(action)) {

            // New scan data
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // A missing barcode string drops the broadcast without delivering anything and
                // leaves source unchanged.
                String barcodeStr = bundle.getString(dataExtraKey);

                if (barcodeStr != null) {
                    // The symbology arrives as a byte extra; when it is missing, NONE is used.
                    Symbology barcodeType = Symbology.fromInt(bundle.getByte("barcodeType", (byte) Symbology.NONE.toInt()));

                    // The shared static map is filled once, on the first decoded scan, and is kept
                    // for later calls.
                    if (SymbologyMapper.symbologies == null) {
                        SymbologyMapper.symbologies = new SparseArray<>();

                        SymbologyMapper.symbologies.put(Symbology.AZTEC.toInt(), ScanResultDataType.BARCODE_AZTEC);
                        SymbologyMapper.symbologies.put(Symbology.CODABAR.toInt(), ScanResultDataType.BARCODE_CODABAR);
                        SymbologyMapper.symbologies.put(Symbology.INTERLEAVED25.toInt(), ScanResultDataType.BARCODE_ITF);
                        SymbologyMapper.symbologies.put(Symbology.CODE128.toInt(), ScanResultDataType.BARCODE_CODE_128);
                        SymbologyMapper.symbologies.put(Symbology.CODE39.toInt(), ScanResultDataType.BARCODE_CODE_39);
                        SymbologyMapper.symbologies.put(Symbology.CODE93.toInt(), ScanResultDataType.BARCODE_CODE_93);
                        SymbologyMapper.symbologies.put(Symbology.DATAMATRIX.toInt(), ScanResultDataType.BARCODE_DATA_MATRIX);
                        SymbologyMapper.symbologies.put(Symbology.EAN13.toInt(), ScanResultDataType.BARCODE_EAN_13);
                        SymbologyMapper.symbologies.put(Symbology.EAN8.toInt(), ScanResultDataType.BARCODE_EAN_8);
                        SymbologyMapper.symbologies.put(Symbology.PDF417.toInt(), ScanResultDataType.BARCODE_PDF417);
                        SymbologyMapper.symbologies.put(Symbology.QRCODE.toInt(), ScanResultDataType.BARCODE_QR_CODE);
                        SymbologyMapper.symbologies.put(Symbology.UPCA.toInt(), ScanResultDataType.BARCODE_UPC_A);
                        SymbologyMapper.symbologies.put(Symbology.UPCE.toInt(), ScanResultDataType.BARCODE_UPC_E);

                        SymbologyMapper.symbologies.put(Symbology.MAXICODE.toInt(), ScanResultDataType.BARCODE_MAXICODE);
                    }

                    // Symbologies not in the map fall back to UNKNOWN. For example, CODE128 gives
                    // BARCODE_CODE_128, while a missing type (NONE) gives UNKNOWN.
                    ScanResultDataType dataType = SymbologyMapper.symbologies.get(barcodeType.toInt(), ScanResultDataType.UNKNOWN);

                    ScanImage image = null;
                    if (imageCapture) {
                        // Optionally obtain image
                        try {
                            // Any failure while fetching or decoding the image is swallowed by the
                            // catch below, and the result is delivered without an image.
                            byte[] captured = scanManager.getLastDecImage(90);

                            // A null array, or one with at most one byte, counts as no image.
                            if(captured != null && captured.length > 1) {
                                // decodeByteArray returns null for bytes it cannot decode, and
                                // that leaves image as null.
                                Bitmap picture = BitmapFactory.decodeByteArray(captured, 0, captured.length);
                                if(picture != null) {
                                    image = new ScanImage(picture);
                                }
                            }

                        } catch (Throwable t) {
                            // ignore
                        }
                    }

                    // Create and deliver result to the listener
                    app.scan3.ScanResult scanResult = new app.scan3.ScanResult(ScanResultType.BARCODE, new ScanData(new ScanResultData(dataType, barcodeStr)), image);
                    // The source is the hardware button unless other code changed it before this
                    // scan.
                    ScanResult result = ScanResult.create(ScannerType.HARDWARE, source, scanResult);
                    // Without a listener the result is discarded, but source is still reset below.
                    if (listener != null) {
                        listener.deliverResult(result);
                    }
                    // Resetting here means a changed source applies to only one delivered result.
                    source = ScanButton.HardwareButton;
                }
            }
        }
    }

}
