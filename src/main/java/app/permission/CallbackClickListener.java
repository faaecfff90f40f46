package app.permission;

import android.view.View;

/**
 * Sends the callback 1002 by {@link AskPermissionManager#sendCallback(int)} when clicked.
 */
public final class CallbackClickListener implements View.OnClickListener {

  public CallbackClickListener() {
    super();
  }


  /*
   * (non-Javadoc)
   * 
   * @see android.view.View.OnClickListener#onClick(android.view.View)
   */
  @Override
  public void onClick(final View v) {
    // Static call that needs no manager instance, only the handler created when
    // AskPermissionManager loads.
    AskPermissionManager.sendCallback(1002);
  }
}
