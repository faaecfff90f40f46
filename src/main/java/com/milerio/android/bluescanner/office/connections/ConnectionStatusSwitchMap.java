/*
 * Builds two ordinal-to-case-number lookups: one for ConnectionStatus2 (Connected 1,
 * Connected_HasError 2, Disconnected 3) and one for ConnectionStatus (Online 1, Paused 2, Offline
 * 3, Disconnected 4, Invalid 5). Each entry is filled in its own try block, so a NoSuchFieldError
 * for one constant leaves only that slot at 0.
 */
package com.milerio.android.bluescanner.office.connections;

public abstract class ConnectionStatusSwitchMap {
    public static final int[] $SwitchMap$com$milerio$android$bluescanner$office$connections$ConnectionStatus2 = new int[ConnectionStatus2.values().length];
    /**
     * Final but assigned inside the static block, after the ConnectionStatus2 table is filled;
     * ConnectionStateSwitchMap numbers the same enum differently, with Disconnected at 1.
     */
    public static final int[] $SwitchMap$com$milerio$android$bluescanner$office$connections$ConnectionStatus;

    static {
        try {
            $SwitchMap$com$milerio$android$bluescanner$office$connections$ConnectionStatus2[ConnectionStatus2.Connected.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$milerio$android$bluescanner$office$connections$ConnectionStatus2[ConnectionStatus2.Connected_HasError.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$milerio$android$bluescanner$office$connections$ConnectionStatus2[ConnectionStatus2.Disconnected.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        // Sized by values(), so a constant other than the five listed below would read 0.
        $SwitchMap$com$milerio$android$bluescanner$office$connections$ConnectionStatus = new int[ConnectionStatus.values().length];
        try {
            $SwitchMap$com$milerio$android$bluescanner$office$connections$ConnectionStatus[ConnectionStatus.Online.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$milerio$android$bluescanner$office$connections$ConnectionStatus[ConnectionStatus.Paused.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$milerio$android$bluescanner$office$connections$ConnectionStatus[ConnectionStatus.Offline.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$milerio$android$bluescanner$office$connections$ConnectionStatus[ConnectionStatus.Disconnected.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$milerio$android$bluescanner$office$connections$ConnectionStatus[ConnectionStatus.Invalid.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
