/*
 * Observes LiveData for ScanViewFragment, and kind decides which value it expects. Kind 0 takes a
 * Boolean that shows or hides the update menu item. Any other kind takes an Announcement, shows it
 * in a web message dialog, and then clears the host's errorState.
 */
package app.scan2;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.lifecycle.Observer;

import com.milerio.android.bluescanner.Announcement;
import com.milerio.android.bluescanner.WebMessageDialog;
import com.milerio.android.bluescanner.scanview.ScanViewActivity;

public final class ScanViewObserver implements Observer {

    public final ScanViewFragment owner;
    public final int kind;

    public ScanViewObserver(ScanViewFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onChanged(Object p) {
        switch (kind) {
            case 0: {
                final Boolean enable = (Boolean) p;
                MenuItem item = owner.updateMenuItem;
                if (item != null) {
                    // A null value hides the item as well, because only Boolean.TRUE makes it
                    // visible.
                    item.setVisible(Boolean.TRUE.equals(enable));
                }
                return;
            }
            default: {
                final Announcement msg = (Announcement) p;
                final ScanViewFragment fragment = owner;
                if (msg != null) {
                    WebMessageDialog dialog = new WebMessageDialog(null);
                    Bundle args = new Bundle();
                    args.putParcelable("ARG_MESSAGE", msg);
                    dialog.setArguments(args);
                    Activity activity = fragment.getActivity();
                    // The dialog is shown only while the activity is present and not finishing or
                    // destroyed. Otherwise the message is dropped.
                    if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                        dialog.show(fragment.getParentFragmentManager(), "dlg_milerio_web_message");
                    }
                    // errorState is cleared even if the dialog was not shown, so the same
                    // announcement is not shown again when LiveData re-delivers its last value.
                    // The host must be a ScanViewActivity, or this cast throws ClassCastException.
                    ScanViewActivity activity2 = (ScanViewActivity) fragment.host;
                    activity2.viewModel.errorState.setValue(null);
                }
                return;
            }
        }
    }
}
