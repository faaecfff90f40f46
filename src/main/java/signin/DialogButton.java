package signin;

/**
 * Buttons of the permission dialog.
 */
public enum DialogButton {
    OK,
    CANCEL
}
