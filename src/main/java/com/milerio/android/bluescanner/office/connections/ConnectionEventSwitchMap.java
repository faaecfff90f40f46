/*
 * Holds an int array indexed by ConnectionEvent ordinal that maps CONNECTION_LIST_CHANGED to 1;
 * any other slot stays 0.
 */
package com.milerio.android.bluescanner.office.connections;

public abstract class ConnectionEventSwitchMap {
    public static final int[] $SwitchMap$com$milerio$android$bluescanner$office$connections$ConnectionEvent = new int[ConnectionEvent.values().length];

    static {
        try {
            $SwitchMap$com$milerio$android$bluescanner$office$connections$ConnectionEvent[ConnectionEvent.CONNECTION_LIST_CHANGED.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
