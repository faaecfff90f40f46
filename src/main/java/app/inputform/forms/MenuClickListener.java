/*
 * A click listener whose kind decides what a click does. Kinds 0 and 1 behave the same: the owner
 * is taken as a FormListAdapter, the view type at the stored position is read, and type 0 opens
 * that row's context menu while type 1 asks the activity for a new form. Any other kind hands the
 * position to the owner as a ListCallback.
 */
package app.inputform.forms;

import android.view.View;

import com.milerio.android.bluescanner.inputform.activity.InputFormsActivity;

import adapters.FormListAdapter;
import callbacks.ListCallback;

/**
 * Click listener shared by several views; the kind selects the handled action.
 */
public final class MenuClickListener implements View.OnClickListener {
   public final int kind;
   public final Object owner;
   public final int position;

    /**
     * Arguments come in the order position, kind, owner; the owner must be a FormListAdapter for
     * kinds 0 and 1 and a ListCallback otherwise, or the cast in onClick fails.
     */
    public MenuClickListener(int position, int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                InputFormsActivity requester1 = (InputFormsActivity) ((FormListAdapter) owner).activity;
                FormListAdapter adapter1 = requester1.listAdapter;
                int menuClick1 = this.position;
                int viewType1 = adapter1.getItemViewType(menuClick1);
                if (viewType1 == 0) {
                    requester1.showContextMenu(menuClick1);
                } else if (viewType1 == 1) {
                    requester1.requestNewForm();
                }
                break;
            case 1:
                InputFormsActivity requester2 = (InputFormsActivity) ((FormListAdapter) owner).activity;
                FormListAdapter adapter2 = requester2.listAdapter;
                int menuClick2 = this.position;
                int viewType2 = adapter2.getItemViewType(menuClick2);

                // View types other than 0 and 1 leave the click without effect.
                if (viewType2 == 0) {
                    requester2.showContextMenu(menuClick2);
                } else if (viewType2 == 1) {
                    requester2.requestNewForm();
                }
                break;
            // All kinds besides 0 and 1 end up here.
            default:
                ((ListCallback) this.owner).onItemSelected(this.position);
                break;
        }
    }
}
