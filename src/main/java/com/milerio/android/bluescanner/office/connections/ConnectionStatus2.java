package com.milerio.android.bluescanner.office.connections;

/** Status of a Google Sheets connection. */
public enum ConnectionStatus2 {
    Connected,
    Connected_HasError,
    Disconnected,
}
