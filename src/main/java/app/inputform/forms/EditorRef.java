package app.inputform.forms;

import com.milerio.android.bluescanner.inputform.activity.InputFormEditorActivity;

/**
 * Holds the editor activity; DeleteFieldHandler keeps this object only through a weak reference.
 */
public final class EditorRef {
   public final InputFormEditorActivity editor;

   public EditorRef(InputFormEditorActivity editor) {
      this.editor = editor;
   }
}
