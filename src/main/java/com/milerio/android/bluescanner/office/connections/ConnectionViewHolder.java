package com.milerio.android.bluescanner.office.connections;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one row of the connection list, and whether its connection may be deleted.
 */
public final class ConnectionViewHolder {
    public ImageView statusIcon;
    public ImageView encryptionIcon;
    public ImageView editIcon;
    public ImageView deleteIcon;
    public TextView nameText;
    public TextView idText;
    public TextView errorText;
    public boolean deletable;
}
