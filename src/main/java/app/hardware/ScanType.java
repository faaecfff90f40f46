/*
 * Defines the available scan modes, each tying a string resource for its name, one for its
 * description and an array of the scanner devices that can deliver that mode. The constructor only
 * stores these three values. getName resolves the name through a Context, and getScanDevices hands
 * back the stored device array.
 */
package app.hardware;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.milerio.android.bluescanner.office.R;

public enum ScanType
{
    /**
     * NONE still carries a one-element device array, so the device list of any constant is never
     * empty.
     */
    NONE                (R.string.scanner_None              , R.string.scanner_None_description             , new ScannerType[]{ ScannerType.NONE }),
    /**
     * Barcode scanning is the only mode with several possible devices; ScannerType.HARDWARE also
     * appears under the HARDWARE constant below, so one device can serve more than one mode.
     */
    BARCODE_SCANNER     (R.string.scanner_BarcodeScanner    , R.string.scanner_BarcodeScanner_description   , new ScannerType[]{ ScannerType.INTERNAL, ScannerType.MLKIT_BARCODE_SCANNER, ScannerType.HARDWARE }),
    TEXT_SCANNER        (R.string.scanner_TextScanner       , R.string.scanner_TextScanner_description      , new ScannerType[]{ ScannerType.MLKIT_OCR_SCANNER }),
    NFC_READER          (R.string.scanner_NFCReader         , R.string.scanner_NFCReader_description        , new ScannerType[]{ ScannerType.NFC_READER }),
    HARDWARE            (R.string.scanner_Hardware          , R.string.scanner_Hardware_description         , new ScannerType[]{ ScannerType.HARDWARE }),
    MANUAL_INPUT        (R.string.scanner_ManualInput       , R.string.scanner_ManualInput_description      , new ScannerType[]{ ScannerType.MANUAL_INPUT_DIALOG })
    ;


    private final @StringRes    int             m_nResIdName;
    private final @StringRes    int             m_nResIdDescription;

    /**
     * Set once per constant in the constructor and shared by every caller of getScanDevices.
     */
    private final ScannerType[]                 m_eScanDevices;


//--------------------------------------------------------------------------------------------------------------- CONSTRUCTORS

    ScanType(final int p_nResIdName, final int p_nResIdDescription, final ScannerType[] p_eScanDevices)
    {
        m_nResIdName        = p_nResIdName;
        m_nResIdDescription = p_nResIdDescription;
        m_eScanDevices      = p_eScanDevices;
    }

//--------------------------------------------------------------------------------------------------------------- INTERFACE


    /**
     * Gets the localized name of this scan type.
     *
     * @param   p_context   context used to resolve the string resource
     *
     * @return  the localized name
     */
    public final @NonNull String getName(final @NonNull Context p_context)
    {
        // Resolved on each call, so the text follows the locale of the Context passed in.
        return p_context.getString( m_nResIdName );
    }


    /**
     * Gets the scan devices that provide this scan type.
     *
     * @return  the scan devices
     */
    public final @NonNull ScannerType[] getScanDevices()
    {
        // Returns the constant's own array instance, so a caller that changes its elements changes
        // the mode for everyone; treat it as read-only.
        return m_eScanDevices;
    }

}   // enum ScanType
