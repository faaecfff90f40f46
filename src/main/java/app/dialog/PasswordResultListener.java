/*
 * Dialog host that PasswordConfigDialog notifies with the result and the caller's user-data
 * bundle.
 */
package app.dialog;

import android.os.Bundle;

import ui.dialog.DialogHost;

public interface PasswordResultListener extends DialogHost {
    void onResult(PasswordResult password, Bundle bundle);
}
