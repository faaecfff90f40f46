package app.hardware;

/**
 * This enum inside packages ´app.hardware´ provides mode for starting a scanner.
 */
public enum StartMode {
    /**
     * Every ScannerType with resources uses ON_CLICK. UNDEFINED comes from the no-argument
     * constructor.
     */
    UNDEFINED, ON_CLICK, ON_TOUCH
}
