package ui.dialog;

/**
 * Host of the sign-in dialogs: cancelling the progress dialog stops the running sign-in task.
 */
public interface ConfirmDialogListener extends DialogListener
{
}
