package app.history;

import androidx.fragment.app.FragmentActivity;

import com.milerio.android.bluescanner.office.R;

/**
 * Dialog for confirming the deletion of the selected items' feedback or all items' feedback.
 * With an item count greater than 0 the message for the selected items is shown, otherwise the
 * message for all items.
 */
public class DeleteFeedbackDialog extends ItemActionDialog {

    /**
     * Empty constructor for fragment recreation; the count then comes from the saved arguments.
     */
    public DeleteFeedbackDialog() {
    }

    @Override
    public final String getDialogTag() {
        return "dlg_delete_feedback";
    }

    @Override
    public final String getTitle(FragmentActivity activity) {
        return activity.getString(R.string.dialog_history_deleteFeedback_title);
    }

    @Override
    public final String getMessage(FragmentActivity activity) {
        // A count above 0 picks the selected-items feedback message, and 0 picks the all-items
        // one.
        int id = getArguments().getInt(ARG_ITEM_COUNT) > 0 ? //
                R.string.dialog_history_deleteSelectedFeedback_message
                : R.string.dialog_history_deleteAllFeedback_message;
        return activity.getString(id);
    }

    public DeleteFeedbackDialog(int itemCount) {
        super(itemCount);
    }

}
