/*
 * Describes the states the scan view's toolbar notification can show. Each constant fixes a string
 * resource, a color resource, a toggle flag and a duration when it is created, and final getters
 * read them back. ConnectionSwitchMaps gives case numbers to five of these constants.
 */
package app.scan2;

import com.milerio.android.bluescanner.office.R;

public enum ConnectionStatus {

    /**
     * NONE holds zero for both resource ids, and zero is never a valid Android resource, so
     * callers must handle NONE before looking up its text or color.
     */
    NONE(0, 0, false, 0),
    CONNECTION_INITIALIZING(R.string.fragment_scan_view__edit_tvToolbarNotification_connection_initializing,
            R.color.connection_status_unavailable, true, 3000),
    CONNECTION_UNAVAILABLE(R.string.fragment_scan_view__edit_tvToolbarNotification_connection_unavailable,
            R.color.connection_status_unavailable, true, 3000),
    /**
     * CONNECTION_ERROR is the only constant with a negative duration (-1). NONE has 0, and every
     * other constant uses 3000 or 10000.
     */
    CONNECTION_ERROR(R.string.fragment_scan_view__edit_tvToolbarNotification_connection_error,
            R.color.connection_status_error, false, -1),
    READY(R.string.fragment_scan_view__edit_tvToolbarNotification_ready,
            R.color.connection_status_ready, true, 3000),
    SENDING_NOW(R.string.fragment_scan_view__edit_tvToolbarNotification_sending_now,
            R.color.text_primary, false, 3000),
    SENDING_LATER(R.string.fragment_scan_view__edit_tvToolbarNotification_sending_later,
            R.color.text_primary, false, 3000),
    DATA_SENT(R.string.fragment_scan_view__edit_tvToolbarNotification_data_sent,
            R.color.connection_status_ready, false, 3000),
    DATA_SENT_HISTORY(R.string.fragment_scan_view__edit_tvToolbarNotification_data_sent_history,
            R.color.connection_status_ready, false, 3000),
    FORMQUERY_ERROR(R.string.fragment_scan_view__edit_tvToolbarNotification_formQuery_error,
            R.color.connection_status_no_peer, false, 10000),
    FORMQUERY_FEEDBACK_ERROR(R.string.fragment_scan_view__edit_tvToolbarNotification_formQuery_feedback_error,
            R.color.connection_status_no_peer, false, 10000),
    /**
     * FORMQUERY_FEEDBACK_HINT points to the same text and color resources as
     * FORMQUERY_FEEDBACK_ERROR, so the two look the same and differ only by constant identity.
     */
    FORMQUERY_FEEDBACK_HINT(R.string.fragment_scan_view__edit_tvToolbarNotification_formQuery_feedback_error,
            R.color.connection_status_no_peer, false, 10000);

    private final int textId;

    private final int colorId;

    /**
     * True only for CONNECTION_INITIALIZING, CONNECTION_UNAVAILABLE and READY.
     */
    private final boolean canToggle;
    private final int duration;

    ConnectionStatus(int textId, int colorId, boolean canToggle, int duration) {
        this.textId = textId;
        this.colorId = colorId;
        this.canToggle = canToggle;
        this.duration = duration;
    }

    public final int getTextId() {
        return textId;
    }

    public final int getColorId() {
        return colorId;
    }

    public final boolean canToggle() {
        return canToggle;
    }

    public final int getDuration() {
        return duration;
    }

}
