/*
 * Keeps the views of a form row that bindView fills: number, icon strip, title and edit icon.
 */
package app.inputform.forms;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class FormItemViewHolder {
   public TextView index;

   public LinearLayout iconLayout;

   public TextView description;

   public ImageView editIcon;
}
