/*
 * Names the five connection states a status screen can show, each pairing a title string resource
 * with a description string resource. ConnectionStatus ranks states by their declaration order, so
 * moving a constant changes which state wins when two states are combined.
 */
package app.connection;

import android.content.Context;

import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.scanview.ScanViewActivity;

public enum ConnectionInfoMessage
{
    /**
     * Declaration order is the ranking used by ConnectionStatus: ERROR ranks below
     * NO_PEER_CONNECTED, which ranks below READY.
     */
    INITIALIZING(R.string.connection_info_message__initializing_title,
        R.string.connection_info_message__initializing_description),

    UNAVAILABLE(R.string.connection_info_message__unavailable_title,
        R.string.connection_info_message__unavailable_description),

    ERROR(R.string.connection_info_message__error_title,
        R.string.connection_info_message__error_description),

    NO_PEER_CONNECTED(R.string.connection_info_message__noPeer_title,
        R.string.connection_info_message__noPeer_description),

    READY(R.string.connection_info_message__ready_title,
        R.string.connection_info_message__ready_description);

    private final int m_nResIdDescription;

    private final int m_nResIdTitle;

    ConnectionInfoMessage(final int nResIdTitle, final int nResIdDescription)
    {
        this.m_nResIdTitle = nResIdTitle;
        this.m_nResIdDescription = nResIdDescription;
    }

    public String getDescription(final Context ctxt)
    {
        // A resource id of 0 yields an empty string instead of a resource lookup.
        if (this.m_nResIdDescription != 0) return ctxt.getString(this.m_nResIdDescription);
        return "";
    }

    public String getTitle(final ScanViewActivity activity)
    {
        if (this.m_nResIdTitle != 0) return activity.getString(m_nResIdTitle);
        return "";
    }
}
