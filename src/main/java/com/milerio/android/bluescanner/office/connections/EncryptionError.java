package com.milerio.android.bluescanner.office.connections;

import com.milerio.android.bluescanner.office.R;

/**
 * ENCRYPTION error
 */
public enum EncryptionError {

    /**
     * DISABLED and ENABLED carry 0, meaning no message resource. Check the value before using
     * getResId as a string id.
     */
    DISABLED(0),

    ENABLED(0),

    ERROR_NO_ADDIN_TIMESTAMP(R.string.encryption_error__no_addin_timestamp),

    ERROR_NO_PUBLIC_KEY(R.string.encryption_error__no_addin_key),

    ERROR_NO_CIPHER_KEY(R.string.encryption_error__no_cipher_key);

    private int m_nResId;

    EncryptionError(int resId) {
        m_nResId = resId;
    }

    /**
     * Returns the string resource id for this error status.
     * @return Resource id of the error message.
     */
    public int getResId() {
        return m_nResId;
    }
}
