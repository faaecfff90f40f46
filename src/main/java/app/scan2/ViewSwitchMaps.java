/*
 * Builds case-number tables for switch statements in view code. Each array is indexed by a
 * constant's ordinal() and filled once in the static block. Constants that are not listed keep 0.
 * Each entry has its own catch for NoSuchFieldError, so a missing constant skips only that entry.
 * These numbers are separate from those in ConnectionSwitchMaps.
 */
package app.scan2;

import app.connection.ConnectionInfoMessage;
import app.config.AppMode;

public abstract class ViewSwitchMaps {
    /**
     * GONE keeps 0, so only VISIBLE (1) and VISIBLE_LEFTHANDED (2) reach a switch case.
     */
    public static final int[] $SwitchMap$app$scan2$ViewVisibility = new int[ViewVisibility.values().length];
    public static final int[] $SwitchMap$app$edition$Edition;
    public static final int[] $SwitchMap$app$connection$ConnectionState;

    static {
        try {
            $SwitchMap$app$scan2$ViewVisibility[ViewVisibility.VISIBLE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$scan2$ViewVisibility[ViewVisibility.VISIBLE_LEFTHANDED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$edition$Edition = new int[AppMode.values().length];
        try {
            $SwitchMap$app$edition$Edition[AppMode.OFFICE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$edition$Edition[AppMode.WIRELESS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // READY is 1 here, while ConnectionSwitchMaps gives it 5. Case labels must match this
        // table.
        $SwitchMap$app$connection$ConnectionState = new int[ConnectionInfoMessage.values().length];
        try {
            $SwitchMap$app$connection$ConnectionState[ConnectionInfoMessage.READY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$connection$ConnectionState[ConnectionInfoMessage.NO_PEER_CONNECTED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$connection$ConnectionState[ConnectionInfoMessage.ERROR.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$connection$ConnectionState[ConnectionInfoMessage.INITIALIZING.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$connection$ConnectionState[ConnectionInfoMessage.UNAVAILABLE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
    }
}
