/*
 * Error kinds for form file handling, each tied to a string resource that
 * InputFormException.showToast turns into the message the user sees.
 */
package com.milerio.android.bluescanner.inputform;

import com.milerio.android.bluescanner.office.R;

public enum FormError {
    IO_READ_FAILED(R.string.inputform_file_exception_read_failed),
    IO_WRITE_FAILED(R.string.inputform_file_exception_write_failed),
    CONVERSION_FAILED(R.string.inputform_file_exception_conversion_failed),
    INVALID_FILE_TYPE(R.string.inputform_file_invalid_type),
    INVALID_FILE_FORMAT(R.string.inputform_file_invalid_format),
    UNSUPPORTED_URI_SCHEME(R.string.inputform_file_unsupported_uri_scheme),
    INSERT_FAILED(R.string.inputform_file_insert_failed);
    
    /**
     * Resource id that Context.getString resolves when the error is shown.
     */
    private final int m_nResId;

    private FormError(int resId) {
        this.m_nResId = resId;
    }

    public final int getResId() {
        return this.m_nResId;
    }
}
