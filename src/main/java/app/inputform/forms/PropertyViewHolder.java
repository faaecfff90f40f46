/*
 * Holds the value icon and label views of a property row.
 */
package app.inputform.forms;

import android.widget.ImageView;
import android.widget.TextView;

public final class PropertyViewHolder {
    public ImageView valueIcon;

    public TextView label;
}
