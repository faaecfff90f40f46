/*
 * Holds the title view of a header row, kept in the row's tag.
 */
package app.inputform.forms;

import android.widget.TextView;

public final class HeaderViewHolder {
   public TextView title;
}
