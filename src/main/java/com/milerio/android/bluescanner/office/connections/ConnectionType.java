/*
 * Lists the two connection kinds. Their ordinals travel in dispatcher messages and dialog
 * arguments, and only STO_SERVER reports that it supports encryption.
 */
package com.milerio.android.bluescanner.office.connections;

public enum ConnectionType {
    STO_SERVER(true),
    GOOGLE_SHEETS(false);

    private boolean m_bFeaturesEncryption;

    ConnectionType(boolean features_encryption) {
        m_bFeaturesEncryption = features_encryption;
    }

    public final boolean getFeaturesEncryption() {
        return m_bFeaturesEncryption;
    }
}
