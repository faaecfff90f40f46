package scanresponse;

import android.content.Context;

import com.milerio.android.bluescanner.office.R;

import util.StringUtils;

public enum ActionLink {

    HISTORY_SETTINGS(R.string.fragment_scan_view__message_wvDeviceMessage_sto_href_text_history_settings),

    CONNECT(R.string.fragment_scan_view__message_wvDeviceMessage_sto_href_text_connect_office),

    VIDEO(R.string.fragment_scan_view__message_wvDeviceMessage_sto_href_text_show_video),

    SERVER_STATUS(R.string.fragment_scan_view__message_wvDeviceMessage_sto_href_text_show_serverstatus);


    /**
     * Custom URL Scheme.
     */
    private static final String URL_SCHEME = "app";

    private final int m_nHrefTextResId;

    private ActionLink(int resource) {
        this.m_nHrefTextResId = resource;
    }

    /**
     * Creates this {@link ActionLink} as HTML, suitable to use in a message in a WebView.
     *
     * @param context The current context to retrieve required resources.
     * @return An HTML button that navigates to this action's app URL.
     */
    public final String toHtml(Context context) {
        return StringUtils.concatAll(
                "<button type=\"button\" onclick=\"window.location.href='",
                StringUtils.concat("app://", this.name()),
                "'\">",
                context.getString(this.m_nHrefTextResId),
                "</button>");
    }
}
