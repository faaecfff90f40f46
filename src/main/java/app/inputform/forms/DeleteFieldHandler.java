/*
 * Holds one row of the field editor's drag list. The constructor finds the row's type icon, label
 * and delete icon and keeps the row's FieldGroup. onItemClicked asks the user to confirm before a
 * field is deleted. The editor is reached through a weak reference, so a click after the EditorRef
 * is gone does nothing. The confirmation goes to DeleteFieldListener, which removes the row at the
 * position read when the click happened.
 */
package app.inputform.forms;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import com.milerio.android.bluescanner.inputform.activity.InputFormEditorActivity;
import com.milerio.android.bluescanner.inputform.field.ExpandableImageField;
import com.milerio.android.bluescanner.inputform.field.FieldGroup;
import com.milerio.android.bluescanner.office.R;
import com.woxthebox.draglistview.DragItemAdapter;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import holder.FieldItemHolder;

public final class DeleteFieldHandler extends DragItemAdapter.ViewHolder {
   /**
    * Weak, so this holder does not keep the EditorRef, and with it the activity, reachable.
    */
   public final WeakReference adapterRef;

   public final FieldItemHolder typeHolder;

   public DeleteFieldHandler(View itemView, FieldGroup type, EditorRef adapterRef) {
      super(itemView,
            R.id.activity_inputform_editor__list_item_ivDragHandle,
            false);
      final FieldItemHolder typeHolder = new FieldItemHolder();
      typeHolder.typeIcon = itemView.findViewById(R.id.activity_inputform_editor__list_item_ivType);
      typeHolder.typeLabel = itemView.findViewById(R.id.activity_inputform_editor__list_item_tvType);
      typeHolder.deleteIcon = itemView.findViewById(R.id.activity_inputform_editor__list_item_ivDelete);
      typeHolder.data = type;
      this.typeHolder = typeHolder;
      this.adapterRef = new WeakReference(adapterRef);
   }

   /**
    * Scans the group's items from last to first and stops at the first ExpandableImageField, so
    * the last one in the list wins. Returns its icon, or null when the group has none.
    */
   public final ImageView getFieldIcon() {
      ExpandableImageField e = null;
      final ArrayList items = ((FieldGroup) this.typeHolder.data).items;
      int i = items.size() - 1;

      for (; i >= 0 && e == null; --i) {
         if (items.get(i) instanceof ExpandableImageField) {
            e = (ExpandableImageField) items.get(i);
         }
      }

      if (e != null) {
         return e.icon;
      }
      return null;
   }

   @Override
   public final void onItemClicked(View itemView) {
      // Acts only on the delete icon, and only while the weakly held EditorRef still exists.
      if (itemView.getId() == ((ImageView) this.typeHolder.deleteIcon).getId() && this.adapterRef.get() != null) {
         final Reference ref = this.adapterRef;
         final EditorRef er = (EditorRef) ref.get();
         final int pos = this.getBindingAdapterPosition();
         final InputFormEditorActivity activity = er.editor;
         Object listener = null;
         // One listener serves both buttons. It removes the field only for the positive button, so
         // No just closes the dialog.
         listener = new DeleteFieldListener(activity, pos);
         final InputFormEditorActivity editor = er.editor;
         AlertDialog.Builder builder = new AlertDialog.Builder(editor);
         builder.setTitle(editor.getString(R.string.activity_inputform_editor__dialog_deleteField_title));
         builder.setMessage(editor.getString(R.string.activity_inputform_editor__dialog_deleteField_message));
         builder.setPositiveButton(R.string.commons_button_yes, (DialogInterface.OnClickListener) listener);
         builder.setNegativeButton(R.string.commons_button_no, (DialogInterface.OnClickListener) listener);
         builder.show();
      }
   }
}
