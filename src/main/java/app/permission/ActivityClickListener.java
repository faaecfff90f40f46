/*
 * Click handler for the permission-request activity, acting on an action code set when it is
 * built. Action 0 closes the activity, and other codes pass every pending permission to the
 * platform request.
 */
package app.permission;

import android.view.View;

import com.milerio.android.permission.AskPermissionsActivity;

import compat.PermissionRequester;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ActivityClickListener implements View.OnClickListener {

  public final AskPermissionsActivity activity;
  public final int action;


  public ActivityClickListener(final AskPermissionsActivity argActivity, final int argAction) {
    action = argAction;
    activity = argActivity;
  }


  /*
   * (non-Javadoc)
   * 
   * @see android.view.View.OnClickListener#onClick(android.view.View)
   */
  @Override
  public void onClick(View v) {
    // Only 0 is matched explicitly, so every other action value takes the request branch.
    switch (action) {
      case 0: {
          /* Close the activity; send the finished callback unless preferences are started. */
          if (!activity.startPreferences) {
            activity.manager.sendFinishedCallback();
          }
          activity.finish();
          break;
        }

      // Pending permissions are copied into a fresh list, so the request gets a String array built
      // from the shared list at click time.
      default: {
          final List items = new ArrayList();
          final Iterator iterator = PendingPermissions.getPendingPermissions().iterator();
          while (iterator.hasNext()) {
            /* Collect every pending permission. */
            items.add(iterator.next());
          }
          /* Start the query of android. */
          if (!items.isEmpty()) {
            // An empty pending list sends no request; 999900 is the request code the activity
            // receives back with the result.
            PermissionRequester.requestPermissions(activity, (String[]) items.toArray(new String[0]), 999900);
          }
          break;
        }
    }
  }
}
