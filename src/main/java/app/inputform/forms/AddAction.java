/*
 * Pairs each add action with its label string resource. Every constant gets the same add icon in
 * the constructor, and ActionItemAdapter reads both ids to draw its button row.
 */
package app.inputform.forms;

import com.milerio.android.bluescanner.office.R;

public enum AddAction {
   ADD_FORM(R.string.activity_inputforms__list_item_tvAction_Add_text),
   ADD_FIELD(R.string.activity_inputform_editor__list_item_tvAction_Add_text);

   private int m_imageResource;

   private int m_stringResource;

   private AddAction(int stringResource) {
      this.m_stringResource = stringResource;
      this.m_imageResource = R.drawable.ic_add_accent_24dp;
   }

   /**
    * Getter for imageResource
    */
   public final int getImageResource() {
      return this.m_imageResource;
   }

   /**
    * Getter for stringResource
    */
   public final int getStringResource() {
      return this.m_stringResource;
   }
}
