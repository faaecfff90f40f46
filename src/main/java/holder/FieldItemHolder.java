package holder;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of a field row in the form editor: type icon and name, delete icon, and the group of
 * the field's property editors ({@link #data}).
 */
public final class FieldItemHolder {
    public ImageView typeIcon;
    public TextView typeLabel;
    public ImageView deleteIcon;
    public Object data;
}
