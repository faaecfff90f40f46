/*
 * Gives each ConnectionType constant a fixed case number, from WEB_SOCKETS as 1 through NONE as 5.
 * The numbers are indexed by ordinal, so switches over the enum can branch on them.
 */
package app.wizard;

/**
 * Ordinal lookup table for switches over {@link ConnectionType}.
 */
public abstract class ConnectionTypeSwitchMap {
    /**
     * Sized by the enum's constant count, so any constant not assigned below keeps the default 0.
     * Each NoSuchFieldError catch also leaves its slot at 0.
     */
    public static final int[] $SwitchMap$app$wizard$ConnectionType = new int[ConnectionType.values().length];

    static {
        try {
            $SwitchMap$app$wizard$ConnectionType[ConnectionType.WEB_SOCKETS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$wizard$ConnectionType[ConnectionType.TCP.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$wizard$ConnectionType[ConnectionType.BLUETOOTH.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$wizard$ConnectionType[ConnectionType.OFFICE_ADDIN.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$wizard$ConnectionType[ConnectionType.NONE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
    }
}
