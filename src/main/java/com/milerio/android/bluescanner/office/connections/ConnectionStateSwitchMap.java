/*
 * Builds a lookup from ConnectionStatus ordinal to a case number from 1 to 5, in the order
 * Disconnected, Online, Paused, Offline, Invalid. Each assignment sits in its own try, so a
 * constant missing from the runtime enum raises NoSuchFieldError for that entry alone, leaving its
 * slot 0 while the others still fill.
 */
package com.milerio.android.bluescanner.office.connections;

public abstract class ConnectionStateSwitchMap {
    /**
     * Sized by values(), so every ordinal has a slot; its numbering differs from
     * ConnectionStatusSwitchMap's table for the same enum, so the two are not interchangeable.
     */
    public static final int[] $SwitchMap$com$milerio$android$bluescanner$office$connections$ConnectionStatus = new int[ConnectionStatus.values().length];

    static {
        try {
            $SwitchMap$com$milerio$android$bluescanner$office$connections$ConnectionStatus[ConnectionStatus.Disconnected.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$milerio$android$bluescanner$office$connections$ConnectionStatus[ConnectionStatus.Online.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$milerio$android$bluescanner$office$connections$ConnectionStatus[ConnectionStatus.Paused.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$milerio$android$bluescanner$office$connections$ConnectionStatus[ConnectionStatus.Offline.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$milerio$android$bluescanner$office$connections$ConnectionStatus[ConnectionStatus.Invalid.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
