/*
 * Click handler for the permission dialog's buttons, where the action code picks which message
 * goes to the manager's main-looper handler before the dialog closes.
 */
package app.permission;

import android.view.View;

import com.milerio.android.permission.AskPermissionsDialog;

public final class DialogButtonListener implements View.OnClickListener {

  public final AskPermissionsDialog dialog;
  public final int action;

  public DialogButtonListener(final AskPermissionsDialog argDialog, final int argAction) {
    action = argAction;
    dialog = argDialog;
  }


  @Override
  public void onClick(View v) {
    switch (action) {
      // Action 0 sends message 1001.
      case 0: {
          /* Send the callback 1001 and close the dialog. */
          AskPermissionManager.sendCallback(1001);
          dialog.finish();
          break;
        }

      // Every other action sends the finished message (1000) instead.
      default: {
          /* Send the finished callback and close the dialog. */
          dialog.manager.sendFinishedCallback();
          dialog.finish();
          break;
        }
    }
  }
}
