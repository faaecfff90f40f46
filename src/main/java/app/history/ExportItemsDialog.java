package app.history;

import androidx.fragment.app.FragmentActivity;

import com.milerio.android.bluescanner.office.R;

import app.camera.ExportFormat;

/**
 * Dialog for confirming the export of the selected items. The dialog arguments must include the
 * export format used to export the items. An item count of 0 means that all items are exported,
 * a value greater than 0 means that only the selected items are exported.
 */
public class ExportItemsDialog extends ItemActionDialog {

    /** The dialog argument for the export format */
    private static final String ARG_EXPORT_FORMAT = "ARG_EXPORT_FORMAT";

    @Override
    public final String getDialogTag() {
        return "dlg_export_items";
    }

    /*
     * (non-Javadoc)
     * @see app.history.ItemActionDialog#getTitle(androidx.fragment.app.FragmentActivity)
     */
    @Override
    public final String getTitle(FragmentActivity activity) {
        return activity.getString(R.string.dialog_history_exportItems_title);
    }

    /*
     * (non-Javadoc)
     * @see app.history.ItemActionDialog#getMessage(androidx.fragment.app.FragmentActivity)
     */
    @Override
    public final String getMessage(FragmentActivity activity) {
        // A count above 0 picks the selected-items message, and 0 picks the all-items one.
        int id = getArguments().getInt(ARG_ITEM_COUNT) > 0 ? //
                R.string.dialog_history_exportSelectedItems_message
                : R.string.dialog_history_exportAllItems_message;
        // The argument holds an ordinal of ExportFormat, so reordering the enum changes which
        // format a stored value names. A value outside the enum's range throws.
        return activity.getString(id,
                ExportFormat.values()[getArguments().getInt(ARG_EXPORT_FORMAT)].toString());
    }

}
