package com.milerio.android.bluescanner.office.connections;

public enum SheetsTransmitResult {
    /** Transmission succeeded. */
    OK,
    /** Getting the list of sheets failed. */
    GET_SHEETS_FAILED,
    /** The transmission failed. */
    TRANSMISSION_FAILED,

    /**
     * The lone semicolon ends the constant list; members could follow it.
     */
    ;
}
