package dialog;

import android.view.View;
import android.widget.AdapterView;

/**
 * Passes a click on a dialog's list row to the builder's click listener. A plain list closes the
 * dialog after the click; a single-choice list stays open so the choice can change.
 */
public final class ItemClickHandler implements AdapterView.OnItemClickListener {
    public final int kind;
    public final DialogParams params;
    public final DialogController controller;

    public ItemClickHandler(int kind, DialogParams params, DialogController controller) {
        this.kind = kind;
        this.params = params;
        this.controller = controller;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        params.onClickListener.onClick(controller.dialog, position);
        if (!params.isSingleChoice) {
            controller.dialog.dismiss();
        }
    }
}
