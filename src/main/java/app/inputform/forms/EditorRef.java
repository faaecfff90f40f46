/*
 * Holds the field editor activity for code that must reach it, such as DeleteFieldHandler through
 * a weak reference, and offers a picker of new field types.
 */
package app.inputform.forms;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.milerio.android.bluescanner.inputform.activity.InputFormEditorActivity;
import com.milerio.android.bluescanner.inputform.field.FieldType;

import java.util.ArrayList;

import app.dialog.OnDialogClickListener;

public final class EditorRef {
   public final InputFormEditorActivity editor;

   public EditorRef(InputFormEditorActivity editor) {
      this.editor = editor;
   }

   /** Lets the user pick the type of a new field; the pick (mode 4: the default branch) adds it to the editor's list. */
   public final void createNewFormField(FieldListAdapter fields) {
      // Only field types marked editable are offered.
      final ArrayList<FieldType> types = new ArrayList<>();
      for (FieldType type : FieldType.values()) {
         if (type.isEditable()) {
            types.add(type);
         }
      }
      final ArrayAdapter<FieldType> typeAdapter = new ArrayAdapter<FieldType>(editor, android.R.layout.select_dialog_item, types) {
         @Override
         public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the TextView that select_dialog_item supplies, then replaces its text with
            // the type's localized name and puts the type's icon at its start.
            final TextView view = (TextView) super.getView(position, convertView, parent);
            final FieldType type = getItem(position);
            view.setText(type.getLocalizedName(getContext()));
            view.setCompoundDrawablesWithIntrinsicBounds(type.getImageResource(), 0, 0, 0);
            return view;
         }
      };
      new AlertDialog.Builder(editor)
            .setAdapter(typeAdapter, new OnDialogClickListener(4, editor, typeAdapter))
            .show();
   }
}
