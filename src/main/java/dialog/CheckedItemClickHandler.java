/*
 * Runs after the ListView has already toggled a row. It reads the row's new checked state from the
 * list and copies it into params.checkedItems when that array exists. It then passes the dialog,
 * the position and the state to the builder's checkbox listener.
 */
package dialog;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Keeps the builder's checked flags in step with a multi-choice list and reports each toggle.
 */
public final class CheckedItemClickHandler implements AdapterView.OnItemClickListener {
    public final DialogParams params;
    public final ListView listView;
    public final DialogController controller;

    public CheckedItemClickHandler(DialogParams params, ListView listView, DialogController controller) {
        this.params = params;
        this.listView = listView;
        this.controller = controller;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        boolean checked = listView.isItemChecked(position);
        boolean[] checkedItems = params.checkedItems;
        // A null array means no flags are stored, but the listener is still told.
        if (checkedItems != null) {
            checkedItems[position] = checked;
        }
        // params.onCheckboxClickListener must be set, because a null one throws here.
        params.onCheckboxClickListener.onClick(controller.dialog, position, checked);
    }
}
