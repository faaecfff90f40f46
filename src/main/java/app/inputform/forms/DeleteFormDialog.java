/*
 * Builds a yes/no confirmation for deleting a form. No has no listener and just closes the dialog,
 * Yes is routed to this dialog object as its click listener, and getDialogTag gives the dialog a
 * fixed tag.
 */
package app.inputform.forms;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.milerio.android.bluescanner.office.R;

import ui.dialog.BaseDialog;

public class DeleteFormDialog extends BaseDialog {
   public DeleteFormDialog() {
   }

   public DeleteFormDialog(int ignored) {
   }

   @Override
   public final Dialog buildDialog(Bundle savedInstanceState) {
      AlertDialog.Builder dlg = new AlertDialog.Builder(requireContext());
      String title = getString(R.string.activity_inputforms__delete_form_title);
      dlg.setTitle(title);
      dlg.setMessage(getString(R.string.activity_inputforms__delete_form_text));
      dlg.setNegativeButton(R.string.commons_button_no, null);
      dlg.setPositiveButton(R.string.commons_button_yes, this);

      return dlg.create();
   }

   @Override
   public final String getDialogTag() {
      return "dlg_delete_form";
   }
}
