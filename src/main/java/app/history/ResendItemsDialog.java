package app.history;

import androidx.fragment.app.FragmentActivity;

import com.milerio.android.bluescanner.office.R;

/**
 * Dialog for confirming the resending of the selected items or all items. With an item count
 * greater than 0 the message for the selected items is shown, otherwise the message for all
 * items.
 */
public class ResendItemsDialog extends ItemActionDialog {

    /**
     * Empty constructor for fragment recreation; the count then comes from the saved arguments.
     */
    public ResendItemsDialog() {
    }

    @Override
    public final String getDialogTag() {
        return "dlg_resend_items";
    }

    @Override
    public final String getTitle(FragmentActivity activity) {
        return activity.getString(R.string.dialog_history_resendItems_title);
    }

    @Override
    public final String getMessage(FragmentActivity activity) {
        // A count above 0 picks the selected-items message, and 0 picks the all-items one.
        int id = getArguments().getInt(ARG_ITEM_COUNT) > 0 ? //
                R.string.dialog_history_resendSelectedItems_message
                : R.string.dialog_history_resendAllItems_message;
        return activity.getString(id);
    }

    public ResendItemsDialog(int itemCount) {
        super(itemCount);
    }
}
