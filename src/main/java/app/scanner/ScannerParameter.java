package app.scanner;

/**
 * The Urovo scanner parameters that the app sets, in the order of UrovoScanner.scannerParams.
 */
public enum ScannerParameter {
    TRIGGERING_LOCK,
    WEDGE_KEYBOARD_ENABLE,
    WEDGE_KEYBOARD_TYPE,
    OUT_CLIPBOARD_ENABLE,
    TRIGGERING_MODES,
    LABEL_APPEND_ENTER,
    GOOD_READ_BEEP_ENABLE,
    GOOD_READ_VIBRATE_ENABLE,
    SEND_GOOD_READ_BEEP_ENABLE,
    SEND_GOOD_READ_VIBRATE_ENABLE
}
