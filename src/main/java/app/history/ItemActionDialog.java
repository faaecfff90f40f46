package app.history;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.milerio.android.bluescanner.office.R;

import dialog.DialogParams;
import billing.client.ResponseHelper;
import ui.dialog.BaseDialog;

/**
 * Abstract base dialog class for actions applying over history items. The number of items is
 * passed as a dialog argument, in order to support different messages for the cases of applying
 * the action over the selected items or all items. Extended classes must implement the
 * {@link #getTitle(FragmentActivity)} method to return the title message, and
 * {@link #getMessage(FragmentActivity)} method to return the content message.
 */
public abstract class ItemActionDialog extends BaseDialog {

    /** The dialog argument for the number of items */
    static final String ARG_ITEM_COUNT = "ARG_ITEM_COUNT";

    /**
     * Fragments need an empty constructor for recreation; the item count is then read back from
     * the saved arguments.
     */
    public ItemActionDialog() {
    }

    /**
     * Creates the dialog for the given number of items
     * @param itemCount The number of selected items
     */
    public ItemActionDialog(int itemCount) {
        // The count is kept in the arguments bundle, not a field, so it survives recreation. In
        // the subclasses a positive count selects the selected-items message and 0 the all-items
        // message.
        final Bundle args = new Bundle();
        args.putInt(ARG_ITEM_COUNT, itemCount);
        this.setArguments(args);
    }

    @Override
    public final Dialog buildDialog(Bundle savedInstanceState) {
        // Title and message are resolved against the current activity each time the dialog is
        // built.
        final FragmentActivity activity = this.getActivity();
        final ResponseHelper builder = new ResponseHelper(activity);
        // set the dialog title and message
        final String title = this.getTitle(activity);
        final DialogParams params = (DialogParams) builder.target;
        params.title = title;
        params.message = this.getMessage(activity);
        // set the Ok & Cancel buttons
        builder.setPositiveButton(R.string.button_ok, this);
        builder.setNegativeButton(R.string.button_cancel, this);
        return builder.create();
    }

    /**
     * Returns the dialog title message depending on the activity context
     * @param activity
     *            The activity context
     * @return The dialog title message
     */
    public abstract String getTitle(FragmentActivity activity);

    /**
     * Returns the dialog content message depending on the activity context and the type of action
     * @param activity
     *            The activity context
     * @return The dialog content message
     */
    public abstract String getMessage(FragmentActivity activity);

}
