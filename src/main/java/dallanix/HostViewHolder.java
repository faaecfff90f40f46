package dallanix;

import android.widget.TextView;

/**
 * <p>
 * View holder with references to the widgets of a HostType entry.
 * </p>
 * 
 */
public final class HostViewHolder
{
    /** Host entry view */
    public TextView view;

}
