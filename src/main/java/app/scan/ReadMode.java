package app.scan;

/**
 * How the camera scanners read codes: as printed (dark on light), inverted (light on dark), or
 * both. Stored by constant name in the settings.
 */
public enum ReadMode {
    STANDARD,
    INVERTED,
    STANDARD_AND_INVERTED
}
