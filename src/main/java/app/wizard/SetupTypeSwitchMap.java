/*
 * Gives the STAND_ALONE, GOOGLE_SHEETS_DRIVE and CUSTOM constants of TargetType the case numbers 1
 * to 3, indexed by ordinal. The array is sized by TargetType, so any other slot stays 0, as does a
 * slot whose constant raises NoSuchFieldError.
 */
package app.wizard;

/**
 * Ordinal lookup table for switches over {@link TargetType}.
 */
public abstract class SetupTypeSwitchMap {
    public static final int[] $SwitchMap$app$wizard$SetupType = new int[TargetType.values().length];

    static {
        try {
            $SwitchMap$app$wizard$SetupType[TargetType.STAND_ALONE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$wizard$SetupType[TargetType.GOOGLE_SHEETS_DRIVE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$wizard$SetupType[TargetType.CUSTOM.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
