package signin;

import com.milerio.android.bluescanner.office.R;

/**
 * Result of a permission request shown by the permission dialog, with its text.
 */
public enum DialogMessageType {
    PERMISSIONS_GRANTED(R.string.dialog_permissions_granted),
    PERMISSIONS_PARTIALLY_GRANTED(R.string.dialog_permissions_partially_granted);

    public final int messageResId;

    DialogMessageType(int messageResId) {
        this.messageResId = messageResId;
    }
}
