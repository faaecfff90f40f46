package app.jammer;

import android.app.DialogFragment;

/**
 * The host of a dialog, told which button was pressed.
 */
public interface DialogListener {
    void onDialogButton(DialogFragment dialog, int button);

    /** The demo dialog is not cancelable; hosts that need the cancel override this. */
    default void onDemoDialogCanceled() {
    }
}
