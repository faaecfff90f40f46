package com.milerio.android.bluescanner.office.connections;

/** Status of a Google Sheets connection. */
public enum SheetConnectionStatus {
    Connected,
    Connected_HasError,
    Disconnected,
}
