/*
 * Connects a Datalogic barcode manager to the app's hardware scanner result path. applySettings
 * turns off the device's own keyboard, intent, web and notification outputs, then enables frame
 * capture or barcode cropping when images are wanted and registers this object as frame listener.
 * During a scan, onScanStarted clears the stored frame, onFrameCapture keeps the newest frame as
 * an ImageBlock, and onRead maps the barcode id to a result data type, builds an optional image
 * and passes a hardware ScanResult to resultListener. lastFrame and triggerSource are shared
 * between these callbacks, and onRead and onScanTimeout reset both afterwards.
 */
package app.datalogic;

import app.config.AppConfiguration;
import app.config.ScannerPreferences;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.SparseArray;

import com.datalogic.decode.BarcodeID;
import com.datalogic.decode.BarcodeManager;
import com.datalogic.decode.CapturedFrame;
import com.datalogic.decode.DecodeResult;
import com.datalogic.decode.FrameCaptureListener;
import com.datalogic.decode.ReadListener;
import com.datalogic.decode.StartListener;
import com.datalogic.decode.StopListener;
import com.datalogic.decode.TimeoutListener;
import com.datalogic.decode.configuration.FrameCaptureFormat;
import com.datalogic.decode.configuration.FrameCaptureMode;
import com.datalogic.decode.configuration.ScannerProperties;

import app.hardware.HardwareScanners;
import app.hardware.ScanButton;
import app.hardware.ScannerType;

import app.scan3.ScanData;
import app.scan3.ScanImage;
import app.scan3.ScanResult;
import app.scan3.ScanResultData;
import app.scan3.ScanResultDataType;
import app.scan3.ScanResultType;

import app.logging.Logger;
import app.logging.LoggerProvider;

import app.scan.datawedge.BarcodeTypeMap;

/**
 * This singleton class represents a Datalogic Scanner integration.
 *
 * It will create a listener for read events that will call the bound method
 * to be handled. This result will be forwarded to the listener represented
 * by the current configuration.
 *
 */
public final class DatalogicScanner implements FrameCaptureListener, ReadListener, StartListener, TimeoutListener, StopListener
{
    /**
     * Static, so every instance logs under the same tag.
     */
    public static final Logger log = LoggerProvider.getLogger("TEC-IT Datalogic Scanner");

    /**
     * The DatalogicScanner singleton instance.
     */
    public static DatalogicScanner instance = null;

    // store barcode manager instance here
    public BarcodeManager barcodeManager = null;

    // boolean to indicate to listen for frame capture events
    public boolean frameListenerAdded = false;

    // store the last image block
    public ImageBlock lastFrame;

    // create flag if scan was active
    public Boolean scanActive;

    // flag if scanner is enabled for scanning
    public boolean scanningEnabled;

    // scanner configuration properties
    public ScannerProperties keyboardProperties = null;
    public ScannerProperties fallbackProperties = null;

    // flag if image was requested
    public boolean readImages;

    // save cropping flag
    public Boolean cropEnabled;
    /**
     * Boxed flags that applySettings unboxes, so they must be set before it runs; applySettings
     * sets a flag to false when the device rejects that setting, which makes onRead skip that
     * image source.
     */
    public Boolean frameCaptureEnabled;
    /**
     * Read by onRead: the brightness filter runs only when colorFilterEnabled is true and
     * brightness is not zero.
     */
    public Boolean colorFilterEnabled;
    /**
     * Fraction of full scale added to each color channel; 0.2 adds 51 of 255, and a negative value
     * darkens.
     */
    public float brightness;

    // HardwareScanners result listener
    public HardwareScanners resultListener = null;

    /** Options set when the scanner is created: enabled, notification, image scale, sound, vibration. */
    public boolean enabled;
    public Boolean notifyEnabled;
    public float scale;
    public Boolean soundEnabled;
    public Boolean vibrateEnabled;

    /**
     * This member saves the cause how a scan was triggered.
     */
    public ScanButton triggerSource;

    /**
     * Applies the settings to the Datalogic scanner.
     */
    public final void applySettings() {

        // Without a manager nothing is configured; keyboardProperties must already be loaded once
        // a manager exists, or the first set throws and the outer catch ends the method.
        if (barcodeManager != null) {
            // get configuration
            AppConfiguration configuration = AppConfiguration.getInstance();

            // The outer catch handles Exceptions only; Errors from missing library members are
            // caught by the narrower inner blocks.
            try {
                // disable any unwanted settings that may interfere with our scanner
                keyboardProperties.keyboardWedge.enable.set(false);
                keyboardProperties.intentWedge.enable.set(false);

                // A property missing from an older device library surfaces as a linkage Error, not
                // an Exception, so it gets its own catch; it only logs, and the remaining outputs
                // are still disabled.
                try {
                    keyboardProperties.webWedge.enable.set(false);
                } // catch errors with older components
                catch (Error err) {
                    log.debug("-- Datalogic Scanner: Cannot disable direct web browsing (API Rev 7 required)");
                }

                keyboardProperties.displayNotification.enable.set(false);

                // Writes the disabled outputs to the device before any image settings, so they
                // stay applied even if a later block fails.
                keyboardProperties.store(barcodeManager, false);

                // frame data is only available if we read the image. Otherwise we do not need it
                readImages = configuration.prefs.getBoolean(ScannerPreferences.HW_DATALOGIC_GET_SCAN_IMAGE, true);

                // readImages comes from the preferences and defaults to true when the key is
                // absent.
                if (readImages) {
                    // configure frame capture
                    try {
                        // JPEG format with DECODED mode is what onRead's JPEG branch decodes with
                        // BitmapFactory.
                        if (frameCaptureEnabled) {
                            keyboardProperties.frameCaptureConfiguration.enable.set(true);
                            keyboardProperties.frameCaptureConfiguration.format.set(FrameCaptureFormat.JPEG);
                            keyboardProperties.frameCaptureConfiguration.mode.set(FrameCaptureMode.DECODED);
                            keyboardProperties.frameCaptureConfiguration.storage.set(false); // image will not be saved to storage
                            // Each image block stores on its own, so one rejected feature does not
                            // undo the other.
                            keyboardProperties.store(barcodeManager, false);
                        }
                    } catch (Error err) {
                        log.warn("-- Datalogic Scanner: Cannot set frame capture settings (API Rev 22 required)");
                        // Clearing the flag makes onRead ignore lastFrame and keeps the listener
                        // from being added below.
                        frameCaptureEnabled = false;
                    }

                    // configure decode result cropping (save image of barcode)
                    try {
                        // Cropping asks the decoder to attach a barcode image to each
                        // DecodeResult, read in onRead via getCrop.
                        if (cropEnabled) {
                            keyboardProperties.decodeResultCrop.barcodeEnable.set(true);
                            keyboardProperties.store(barcodeManager, false);
                        }
                    } catch (Error err) {
                        log.warn("-- Datalogic Scanner: Cannot set decodeResultCrop settings (API Rev 45 required)");
                        // With cropping off, onRead never asks the result for a crop.
                        cropEnabled = false;
                    }
                }

                // check if we can read images at all
                if(readImages && !cropEnabled && !frameCaptureEnabled) {
                    // Example: a device that rejects both features ends with both flags false, so
                    // readImages turns false, onRead builds no image, and any registered frame
                    // listener is removed in the branch below.
                    log.debug("-- Datalogic Scanner: Cannot read scan images, neither result crop nor frame capture is available");
                    readImages = false;
                }

                if (readImages) {
                    // add frame listener, to receive frame capture listener events
                    if (frameCaptureEnabled && !frameListenerAdded) {
                        // frameListenerAdded keeps repeated applySettings calls from registering
                        // this object more than once; lastFrame is cleared first so no older frame
                        // is paired with the next read.
                        try {
                            lastFrame = null;
                            barcodeManager.addFrameCaptureListener(this);
                            frameListenerAdded = true;
                        } catch (Error err) {
                            log.warn("-- Datalogic Scanner: Cannot add FrameCaptureListener (API Rev 22 required)");
                            // Only readImages is cleared here; frameCaptureEnabled stays as it
                            // was.
                            readImages = false;
                        }
                    }
                }

                else if (frameListenerAdded) {
                    // Images are off now, so a listener added by an earlier call is removed.
                    try {
                        barcodeManager.removeFrameCaptureListener(this);
                    } catch (Error err) {
                        log.warn("-- Datalogic Scanner: Cannot remove FrameCaptureListener (API Rev 22 required)");
                    } finally {
                        // Cleared even when removal fails, so a later call with images on will try
                        // to register again.
                        frameListenerAdded = false;
                    }
                }

            } catch (Exception e) {
                // Any exception stops the method midway; settings already stored stay on the
                // device, and the exception itself is not logged.
                log.warn("-- Datalogic Scanner: Error in applySettings");
            }
        }
    }

    @Override
    public final void onFrameCapture(CapturedFrame capturedFrame) {
        log.info("-- Datalogic Scanner: onFrameCapture");

        // Cleared first so that images being off or a null frame leave no stale frame for onRead.
        lastFrame = null;

        if (readImages && capturedFrame != null) {

            ImageBlock block = new ImageBlock(0);

            // start from an empty block
            block.data = null;
            block.width = 0;
            block.height = 0;
            block.format = null;

            // get image block from frame
            block.data = capturedFrame.getData();
            // Data and format are stored as returned; onRead later casts them to byte[] and
            // FrameCaptureFormat.
            block.format = capturedFrame.getFormat();
            block.width = capturedFrame.getWidth();
            block.height = capturedFrame.getHeight();

            // store the last frame for later when the bitmap is processed
            lastFrame = block;
        }
    }

    @Override
    public final void onRead(DecodeResult decodeResult) {
        log.info("-- Datalogic Scanner: onRead");

        // call the scan result handler
        final String barcodeData = decodeResult.getText();

        // A read with null text delivers nothing but still falls through to the cleanup at the
        // end.
        if (barcodeData != null) {
            // get barcode type (id)
            final BarcodeID barcodeID = decodeResult.getBarcodeID();

            // build the mapping from Datalogic barcode ids to result data types once
            if (BarcodeTypeMap.types == null) {
                // The shared static map is built once, on the first read with text, keyed by
                // BarcodeID ordinal; any id not put here falls back to UNKNOWN at the lookup
                // below.
                SparseArray<ScanResultDataType> types = new SparseArray<>();
                BarcodeTypeMap.types = types;
                types.put(BarcodeID.AZTEC.ordinal(), ScanResultDataType.BARCODE_AZTEC);
                types.put(BarcodeID.CODABAR.ordinal(), ScanResultDataType.BARCODE_CODABAR);
                // Several device ids collapse into one result type: GS1_128, GS1_14 and both
                // ISBT_128 ids also map to CODE_128, and addon, ISBN and ISSN variants map to
                // their base EAN or UPC type.
                types.put(BarcodeID.CODE128.ordinal(), ScanResultDataType.BARCODE_CODE_128);
                types.put(BarcodeID.CODE32.ordinal(), ScanResultDataType.UNKNOWN);
                types.put(BarcodeID.CODE39.ordinal(), ScanResultDataType.BARCODE_CODE_39);
                types.put(BarcodeID.CODE39_FULLASCII.ordinal(), ScanResultDataType.BARCODE_CODE_39);
                types.put(BarcodeID.CODE93.ordinal(), ScanResultDataType.BARCODE_CODE_93);
                types.put(BarcodeID.COMPOSITE_CC_A.ordinal(), ScanResultDataType.UNKNOWN);
                types.put(BarcodeID.COMPOSITE_CC_B.ordinal(), ScanResultDataType.UNKNOWN);
                types.put(BarcodeID.COMPOSITE_GS1_128_A.ordinal(), ScanResultDataType.UNKNOWN);
                types.put(BarcodeID.COMPOSITE_GS1_128_B.ordinal(), ScanResultDataType.UNKNOWN);
                types.put(BarcodeID.COMPOSITE_GS1_128_C.ordinal(), ScanResultDataType.UNKNOWN);
                types.put(BarcodeID.COMPOSITE_GS1_14_A.ordinal(), ScanResultDataType.UNKNOWN);
                types.put(BarcodeID.COMPOSITE_GS1_14_B.ordinal(), ScanResultDataType.UNKNOWN);
                types.put(BarcodeID.DATAMATRIX.ordinal(), ScanResultDataType.BARCODE_DATA_MATRIX);
                types.put(BarcodeID.DISCRETE25.ordinal(), ScanResultDataType.UNKNOWN);
                types.put(BarcodeID.DOTCODE.ordinal(), ScanResultDataType.UNKNOWN);
                types.put(BarcodeID.EAN13.ordinal(), ScanResultDataType.BARCODE_EAN_13);
                types.put(BarcodeID.EAN13_ADDON2.ordinal(), ScanResultDataType.BARCODE_EAN_13);
                types.put(BarcodeID.EAN13_ADDON5.ordinal(), ScanResultDataType.BARCODE_EAN_13);
                types.put(BarcodeID.EAN13_ISBN.ordinal(), ScanResultDataType.BARCODE_EAN_13);
                types.put(BarcodeID.EAN13_ISSN.ordinal(), ScanResultDataType.BARCODE_EAN_13);
                types.put(BarcodeID.EAN8.ordinal(), ScanResultDataType.BARCODE_EAN_8);
                types.put(BarcodeID.EAN8_ADDON2.ordinal(), ScanResultDataType.BARCODE_EAN_8);
                types.put(BarcodeID.EAN8_ADDON5.ordinal(), ScanResultDataType.BARCODE_EAN_8);
                types.put(BarcodeID.GS1_128.ordinal(), ScanResultDataType.BARCODE_CODE_128);
                types.put(BarcodeID.GS1_14.ordinal(), ScanResultDataType.BARCODE_CODE_128);
                types.put(BarcodeID.INTERLEAVED25.ordinal(), ScanResultDataType.BARCODE_ITF);
                types.put(BarcodeID.ISBT_128.ordinal(), ScanResultDataType.BARCODE_CODE_128);
                types.put(BarcodeID.ISBT_128_CONCATENATED.ordinal(), ScanResultDataType.BARCODE_CODE_128);
                types.put(BarcodeID.MATRIX25.ordinal(), ScanResultDataType.UNKNOWN);
                types.put(BarcodeID.MAXICODE.ordinal(), ScanResultDataType.BARCODE_MAXICODE);
                types.put(BarcodeID.MICROPDF417.ordinal(), ScanResultDataType.UNKNOWN);
                types.put(BarcodeID.MICRO_QR.ordinal(), ScanResultDataType.UNKNOWN);
                types.put(BarcodeID.MSI.ordinal(), ScanResultDataType.UNKNOWN);
                types.put(BarcodeID.NOT_DEFINED.ordinal(), ScanResultDataType.UNKNOWN);
                types.put(BarcodeID.PDF417.ordinal(), ScanResultDataType.BARCODE_PDF417);
                types.put(BarcodeID.PDF417.ordinal(), ScanResultDataType.BARCODE_PDF417);
                types.put(BarcodeID.POSTAL_4STATE.ordinal(), ScanResultDataType.UNKNOWN);
                types.put(BarcodeID.POSTAL_AUSTRALIAN.ordinal(), ScanResultDataType.UNKNOWN);
                types.put(BarcodeID.POSTAL_KIX.ordinal(), ScanResultDataType.UNKNOWN);
                types.put(BarcodeID.POSTAL_KIX.ordinal(), ScanResultDataType.UNKNOWN);
                types.put(BarcodeID.POSTAL_PLANET.ordinal(), ScanResultDataType.UNKNOWN);
                types.put(BarcodeID.POSTAL_POSTNET.ordinal(), ScanResultDataType.UNKNOWN);
                types.put(BarcodeID.POSTAL_ROYALMAIL.ordinal(), ScanResultDataType.UNKNOWN);
                types.put(BarcodeID.QRCODE.ordinal(), ScanResultDataType.BARCODE_QR_CODE);
                types.put(BarcodeID.TRIOPTIC.ordinal(), ScanResultDataType.UNKNOWN);
                types.put(BarcodeID.UPCA.ordinal(), ScanResultDataType.BARCODE_UPC_A);
                types.put(BarcodeID.UPCA_ADDON2.ordinal(), ScanResultDataType.BARCODE_UPC_A);
                types.put(BarcodeID.UPCA_ADDON5.ordinal(), ScanResultDataType.BARCODE_UPC_A);
                types.put(BarcodeID.UPCE.ordinal(), ScanResultDataType.BARCODE_UPC_E);
                types.put(BarcodeID.UPCE1.ordinal(), ScanResultDataType.BARCODE_UPC_E);
                types.put(BarcodeID.UPCE1_ADDON2.ordinal(), ScanResultDataType.BARCODE_UPC_E);
                types.put(BarcodeID.UPCE1_ADDON5.ordinal(), ScanResultDataType.BARCODE_UPC_E);
            }
            // Lookup with a default; for example an id absent from the map yields UNKNOWN rather
            // than null.
            ScanResultDataType type = (ScanResultDataType) BarcodeTypeMap.types.get(barcodeID.ordinal(), ScanResultDataType.UNKNOWN);

            // required for ScanResult image
            ScanImage image = null;

            // check if we should get the image
            if (readImages) {
                // Stays null unless a frame or crop provides an image, in which case no ScanImage
                // is built.
                Bitmap resultBitmap = null;

                // read bitmap from frame capture (if available)
                if (frameCaptureEnabled) {
                    // Read into a local once, so the checks and the decoding below all use the
                    // same block even if lastFrame is reassigned meanwhile.
                    ImageBlock imageBlock = lastFrame;

                    if (imageBlock != null && imageBlock.data != null) {
                        byte[] bytes = (byte[])imageBlock.data;
                        // Arrays of length 0 or 1 are treated as no image.
                        if (bytes.length > 1) {
                            FrameCaptureFormat format = (FrameCaptureFormat) imageBlock.format;
                            if (format != null) {
                                // Formats other than the three below leave resultBitmap null.
                                switch (format) {
                                    case JPEG:
                                    case BITMAP:
                                        // get bitmap
                                        resultBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                        break;

                                    case GREYSCALE8BPP:
                                        // Greyscale data holds one byte per pixel, row by row, so
                                        // the pixel at x 3, y 2 in a 640-wide frame is byte
                                        // 2*640+3 = 1283; the array must hold at least width times
                                        // height bytes.
                                        final Bitmap greyBitmap = Bitmap.createBitmap(imageBlock.width, imageBlock.height, Bitmap.Config.ARGB_8888);

                                        for (int y = 0; y < imageBlock.height; y++) {
                                            for (int x = 0; x < imageBlock.width; x++) {
                                                byte color = bytes[y * imageBlock.width + x];
                                                // Masking turns the signed byte into 0..255, so byte
                                                // -1 becomes white 255 instead of a negative value.
                                                int grey = color & 0xff;

                                                // bitmap in greyscale8bpp format
                                                greyBitmap.setPixel(x, y, Color.rgb(grey, grey, grey));
                                            }
                                        }

                                        resultBitmap = greyBitmap;
                                        break;
                                }
                            }
                        }
                    }
                }

                // read bitmap from crop (if available) this has precedence when both settings are available
                if(cropEnabled) {
                    // Checked after the frame, so a non-null crop replaces a frame image when both
                    // exist.
                    Bitmap crop = decodeResult.getCrop();
                    if (crop != null) {
                        resultBitmap = crop;
                    }
                }

                // The matrix keeps each channel and adds 255 times brightness to red, green and
                // blue, leaving alpha unchanged; with brightness 0.1 a channel of 100 becomes
                // 125.5, and Android pins results to 0..255.
                if(resultBitmap != null && colorFilterEnabled && brightness != 0.0f) {
                    // boost the brightness

                    // matrix that adds the brightness offset to each color channel
                    float[] mat = new float[]{
                            1, 0, 0, 0, 255 * brightness,
                            0, 1, 0, 0, 255 * brightness,
                            0, 0, 1, 0, 255 * brightness,
                            0, 0, 0, 1, 0
                    };

                    // The filtered image is drawn into a new bitmap of the same size, so the frame
                    // or crop bitmap itself is not changed.
                    Bitmap positive = Bitmap.createBitmap(resultBitmap.getWidth(), resultBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas genCanvas = new Canvas(positive);

                    Paint paint = new Paint();
                    ColorMatrix cm = new ColorMatrix();
                    cm.set(mat);
                    ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
                    paint.setColorFilter(f);

                    // draw the source bitmap through the filter
                    genCanvas.drawBitmap(resultBitmap, 0, 0, paint);
                    resultBitmap = positive;
                }

                if(resultBitmap != null) {
                    // A ScanImage exists only when some source produced a bitmap; otherwise image
                    // stays null and the result carries no image.
                    image = new ScanImage(resultBitmap);
                }

                // no image is available
                if (image == null) {
                    log.debug("-- Datalogic Scanner: onRead -- no resultImage available");
                }
            }

            // create ScanResult to send to application
            ScanResult scanResult = new ScanResult(
                    ScanResultType.BARCODE,
                    new ScanData(new ScanResultData(type, barcodeData)),
                    image
            );

            // Wraps the result with the trigger source in effect for this read before that source
            // is reset at the end of the method.
            app.hardware.ScanResult hardwareScanResult = app.hardware.ScanResult.create(ScannerType.HARDWARE, triggerSource, scanResult);

            // send scan result to listener
            final HardwareScanners listener = resultListener;
            // The listener is read once into a local; if none is set, the result is dropped
            // without error.
            if (listener != null) {
                listener.deliverResult(hardwareScanResult);
            }
        }

        // cleanup
        lastFrame = null;

        // reset trigger source
        triggerSource = ScanButton.HardwareButton;
    }

    @Override
    public final void onScanStarted() {
        log.info("-- Datalogic Scanner: onScanStarted");

        // A new scan discards any earlier frame so it cannot be attached to this scan's read.
        scanActive = true;
        lastFrame = null;
    }

    @Override
    public final void onScanStopped() {
        log.info("-- Datalogic Scanner: onScanStopped");

        // Stopping leaves lastFrame and triggerSource as they are; onRead or onScanTimeout reset
        // them.
        scanActive = false;
    }

    @Override
    public final void onScanTimeout() {
        log.info("-- Datalogic Scanner: onScanTimeout");

        // reset trigger source
        triggerSource = ScanButton.HardwareButton;
        // A timeout produces no read, so it performs the same reset as the end of onRead and the
        // next scan starts with the hardware button as its source and no stale frame.
        lastFrame = null;
    }
}
