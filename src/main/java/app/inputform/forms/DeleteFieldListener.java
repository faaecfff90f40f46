/*
 * Removes the field at a fixed list position from the editor's adapter when the user confirms; the
 * position is the one captured when the dialog was opened.
 */
package app.inputform.forms;

import android.content.DialogInterface;

import com.milerio.android.bluescanner.inputform.activity.InputFormEditorActivity;

public final class DeleteFieldListener implements DialogInterface.OnClickListener {
   public final InputFormEditorActivity activity;
   public final int position;

   public DeleteFieldListener(InputFormEditorActivity activity, int position) {
      this.activity = activity;
      this.position = position;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      if (which == DialogInterface.BUTTON_POSITIVE) {
         activity.fieldsAdapter.removeItem(this.position);
      }
   }
}
