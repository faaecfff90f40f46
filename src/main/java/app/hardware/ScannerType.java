package app.hardware;

import android.Manifest;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.milerio.android.bluescanner.office.R;

import scanwrapper.ScanWrapperScanners;

/**
 * This enum inside package ´app.hardware´ provides the several types of scanners,
 * and their associated capabilities, properties & constraints.
 */
public enum ScannerType {
    //scanners
    UNDEFINED,
    NONE,
    TEST_DATA,
    INTERNAL(
            R.string.scandevice_Internal,
            R.string.scandevice_Internal_selectionEntry,
            StartMode.ON_CLICK,
            BatchMode.RESTART,
            new String[]{ Manifest.permission.CAMERA }
    ),
    MLKIT_BARCODE_SCANNER(
            R.string.scandevice_MLKit_Barcode_Scanner,
            R.string.scandevice_MLKit_Barcode_Scanner_selectionEntry,
            StartMode.ON_CLICK,
            BatchMode.LIVE,
            new String[]{ Manifest.permission.CAMERA }
    ),
    /**
     * A null permission array means nothing has to be granted before starting.
     */
    HARDWARE(
            R.string.scandevice_Hardware,
            R.string.scandevice_Hardware,
            StartMode.ON_CLICK,
            BatchMode.RESTART,
            null
    ),
    /**
     * A zero selection entry makes getSelectionEntry return null for this type.
     */
    MLKIT_OCR_SCANNER(
            R.string.scandevice_MLKit_OCR_Scanner,
            0,
            StartMode.ON_CLICK,
            BatchMode.RESTART,
            new String[]{ Manifest.permission.CAMERA }
    ),
    NFC_READER(
            R.string.scandevice_NFC_Reader,
            0,
            StartMode.ON_CLICK,
            BatchMode.RESTART,
            null
    ),
    MANUAL_INPUT_DIALOG(
            R.string.scandevice_Manual_Input_Dialog,
            0,
            StartMode.ON_CLICK,
            BatchMode.NONE,
            null
    );

    /* LOCAL ATTRIBUTES */
    @Nullable
    private final String[] m_arrRequiredPermissions;

    @StringRes
    private final int m_nResIdName;
    @StringRes
    private final int m_nResIdSelectionEntry;
    private final StartMode m_eStartMode;
    private final BatchMode m_eBatchMode;

    public final String getSelectionEntry(@NonNull Context context) {
        // Returns null for OCR, NFC, manual input and the no-argument types, whose entry id is 0.
        return (this.m_nResIdSelectionEntry != 0) ? context.getString(this.m_nResIdSelectionEntry) : null;
    }

    public final BatchMode getBatchMode() {
        return this.m_eBatchMode;
    }

    public final StartMode getStartMode() {
        return this.m_eStartMode;
    }

    /**
     * May be null or empty. Callers must check both before iterating.
     */
    @Nullable
    public final String[] getRequiredPermissions() {
        return m_arrRequiredPermissions;
    }

    /**
     * Whether this type stands for a scanner, as ScanController.state holds while a scan runs.
     */
    public final boolean isActive() {
        return this != UNDEFINED && this != NONE;
    }

    /**
     * This set has to stay in step with the wrapper cases in isAvailable and
     * ScanController.startScan.
     */
    public final boolean isScanWrapper() {
        switch (this) {
            case INTERNAL:
            case MLKIT_BARCODE_SCANNER:
            case MLKIT_OCR_SCANNER:
            case NFC_READER:
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns whether this scanner type can be used on this device.
     *
     * @return ´true´ if is available, otherwise `false`
     */
    public final boolean isAvailable() {
        switch (this) {
            case INTERNAL:
            case MLKIT_BARCODE_SCANNER:
            case MLKIT_OCR_SCANNER:
            case NFC_READER: {
                //simply return scanner availability
                ScanWrapperScanners scanWrapper = ScanWrapperScanners.instance;
                // A missing wrapper instance throws instead of reporting the type as unavailable.
                if (scanWrapper == null) {
                    throw new NullPointerException("Internal Error: ScanWrapperScanners instance must be created before use!");
                }
                return scanWrapper.getScanner(this) != null;
            }

            case HARDWARE:
                return HardwareScanners.getInstance().hasScanner();

            case MANUAL_INPUT_DIALOG:
                return true;

            // UNDEFINED, NONE and TEST_DATA end here.
            default:
                //invalid types
                return false;
        }
    }

    /**
     * This constructor creates scanner types.
     *
     * @param nResName          Resource string ID for the scanner type name.
     * @param nResSelectionName Resource string ID for the scanner type name in the selection dialog.
     * @param eStartMode        The scanner's trigger mode.
     * @param eBatchMode        The continuous/stream scanning mode that is supported (if any).
     */
    ScannerType(
            @StringRes int nResName, @StringRes int nResSelectionName,
            StartMode eStartMode, BatchMode eBatchMode, @Nullable String[] arrRequiredPermissions
    ) {
        this.m_nResIdName = nResName;
        this.m_nResIdSelectionEntry = nResSelectionName;
        this.m_eStartMode = eStartMode;
        this.m_eBatchMode = eBatchMode;
        this.m_arrRequiredPermissions = arrRequiredPermissions;
    }

    /**
     * Used by UNDEFINED, NONE and TEST_DATA. They have no name or entry resource, no permissions,
     * an UNDEFINED start mode and NONE batch mode.
     */
    ScannerType() {
        this.m_nResIdName = 0;
        this.m_nResIdSelectionEntry = 0;
        this.m_eStartMode = StartMode.UNDEFINED;
        this.m_eBatchMode = BatchMode.NONE;
        this.m_arrRequiredPermissions = null;
    }
}
