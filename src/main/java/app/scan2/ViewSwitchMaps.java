package app.scan2;

import app.connection.ConnectionState;
import app.edition.Edition;

public abstract class ViewSwitchMaps {
    /**
     * GONE has no entry, so it takes the default branch.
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
        $SwitchMap$app$edition$Edition = new int[Edition.values().length];
        try {
            $SwitchMap$app$edition$Edition[Edition.OFFICE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$edition$Edition[Edition.WIRELESS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // The case order differs from the ConnectionState table in ConnectionSwitchMaps.
        $SwitchMap$app$connection$ConnectionState = new int[ConnectionState.values().length];
        try {
            $SwitchMap$app$connection$ConnectionState[ConnectionState.READY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$connection$ConnectionState[ConnectionState.NO_PEER_CONNECTED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$connection$ConnectionState[ConnectionState.ERROR.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$connection$ConnectionState[ConnectionState.INITIALIZING.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$connection$ConnectionState[ConnectionState.UNAVAILABLE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
    }
}
