package app.wizard;

/**
 * Ordinal lookup table for switches over {@link SetupType}.
 */
public abstract class SetupTypeSwitchMap {
    public static final int[] $SwitchMap$app$wizard$SetupType = new int[SetupType.values().length];

    static {
        try {
            $SwitchMap$app$wizard$SetupType[SetupType.STAND_ALONE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$wizard$SetupType[SetupType.GOOGLE_SHEETS_DRIVE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$wizard$SetupType[SetupType.CUSTOM.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
