package app.scan3;

import android.content.Context;

import com.milerio.android.bluescanner.office.R;

/**
 * This enum models the common scan result types a scanner could decode/recognize.
 */
public enum ScanResultType
{
    UNKNOWN(R.string.scanwrapper_scanresult_type_unknown),
    BARCODE(R.string.scanwrapper_scanresult_type_barcode),
    OCR(R.string.scanwrapper_scanresult_type_ocr),
    NFC(R.string.scanwrapper_scanresult_type_nfc);

    // Resource id of the human-readable name
    private final int   m_resIdName;

    /**
     * Each constant stores the string resource id of its name. getLabel resolves it with the
     * caller's context, so the label follows that context's locale.
     */
    ScanResultType(int resIdName) {
        this.m_resIdName = resIdName;
    }

    /**
     * Returns the resolved string.
     */
    public String getLabel(Context context)
    {
        return context.getString(m_resIdName);
    }
}
