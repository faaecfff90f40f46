/*
 * Holds the button of an action row, kept in the row's tag.
 */
package app.inputform.forms;

import android.widget.Button;

public final class ButtonViewHolder {
   public Button button;
}
