package scanwrapper;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;

import app.common.ActivityCallback;
import app.common.MultiHandler;
import app.hardware.ScannerType;
import app.logging.Logger;
import app.logging.LoggerProvider;
import app.mlkit.BarcodeScannerModule;
import app.nfc.settings.NfcScannerPlugin;
import app.scan.config.ZxingScannerModule;
import app.scan3.ScannerModule;

import com.milerio.android.scanwrapper.StopScanTransmitter;

import java.util.EnumMap;

import ocr.OcrScannerModule;

/**
 * The registry of the scanner modules (camera, ML Kit barcode and text, NFC) that run as their own
 * activity. Created once by the application; each module is kept under its ScannerType and, by its
 * module name, in ActivityCallback.modules.
 */
public final class ScanWrapperScanners {
    public static final Logger logger = LoggerProvider.getLogger("swrp:ScanWrapperScanners");

    public static ScanWrapperScanners instance;

    public final Context context;
    /** Hands stop requests to the running scanner activity. */
    public final StopScanTransmitter dispatcher;
    public ScannerModule internalCameraScanner;
    public final EnumMap<ScannerType, ScannerModule> scanners = new EnumMap<>(ScannerType.class);

    public ScanWrapperScanners(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        StopScanTransmitter transmitter = new StopScanTransmitter();
        StopScanTransmitter.instance = transmitter;
        this.dispatcher = transmitter;

        ZxingScannerModule zxing = new ZxingScannerModule();
        this.internalCameraScanner = zxing;
        register(ScannerType.INTERNAL, zxing);
        register(ScannerType.MLKIT_BARCODE_SCANNER, new BarcodeScannerModule());
        register(ScannerType.MLKIT_OCR_SCANNER, new OcrScannerModule());
        // The NFC reader is offered only where the device has an NFC adapter.
        if (NfcAdapter.getDefaultAdapter(this.context) != null) {
            register(ScannerType.NFC_READER, new NfcScannerPlugin());
        }
    }

    /** Registers a module under its scanner type and its module name. */
    public void register(ScannerType type, ScannerModule module) {
        scanners.put(type, module);
        ActivityCallback.getInstance().modules.put(module.getModuleName(), module);
        logger.debug("Registered scanner " + module.getModuleName() + " as " + type);
    }

    /** @return the module registered for this type, or null if there is none. */
    public ScannerModule getScanner(ScannerType type) {
        return scanners.get(type);
    }

    /**
     * Starts the module of this type; its activity's result goes through the launcher that the
     * listener holds (registered for activity results by its host) back to the ScanListener.
     */
    @SuppressWarnings("unchecked")
    public void startScanner(ScannerType type, Bundle parameters, MultiHandler listener) {
        ScannerModule module = getScanner(type);
        if (module == null) {
            throw new IllegalArgumentException("Scanner not available: " + type);
        }
        StopScanTransmitter.instance = dispatcher;
        dispatcher.stopRequested = false;
        Intent intent = module.createIntent(context, parameters);
        logger.info("Starting scanner: " + module.getModuleName());
        ((ActivityResultLauncher<Intent>) listener.target).launch(intent);
    }

    /** Stops the running scanner activity, or as soon as it binds if it has not yet. */
    public void stop() {
        StopScanTransmitter.StopListener current = dispatcher.listener;
        if (current != null) {
            current.stop();
        } else {
            dispatcher.stopRequested = true;
        }
    }
}
