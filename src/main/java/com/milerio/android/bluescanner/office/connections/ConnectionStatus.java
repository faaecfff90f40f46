package com.milerio.android.bluescanner.office.connections;

/**
 * Status of a connection.
 */
public enum ConnectionStatus {

    Online,

    Paused,

    Offline,

    Disconnected,

    Invalid
}
