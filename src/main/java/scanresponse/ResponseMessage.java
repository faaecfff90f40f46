/*
 * Holds a titled message body with optional action buttons and renders it as an HTML page from one
 * of two string-resource templates, chosen by the current app mode. buildErrorHtml gives
 * subclasses an optional error paragraph to put into a body. The parcel form stores the title, the
 * body and the links as enum ordinals.
 */
package scanresponse;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.milerio.android.bluescanner.office.R;

import app.common.CreatorFactory;

import app.config.AppConfiguration;
import app.connection.ConnectionInfoMessage;
import app.connection.ConnectionStatus;
import stdio.ErrorDetail;
import stdio.StdIOError;
import stdio.StdIOState;

public class ResponseMessage implements Parcelable {

    /**
     * Title of the message.
     */
    public String title = null;

    /**
     * Body of the message.
     */
    public String body = null;

    /**
     * Action links shown below the body.
     */
    public ActionLink[] links = null;

    public ResponseMessage() {}

    // leaves all fields unset
    public ResponseMessage(int ignored) {}

    /**
     * StringBuilder appends a null body as the text null; links, when present, go into a centered
     * div after a line break.
     */
    public String buildHtml(final Context context) {
        final StringBuilder bodyBuilder = new StringBuilder();

        // body - core message
        bodyBuilder.append(this.body);

        // action link(s)
        if (this.links != null) {
            bodyBuilder.append("<br/><div class=\"centeredButtons\">");
            for (ActionLink link : this.links) {
                bodyBuilder.append(link.toHtml(context));
            }
            bodyBuilder.append("</div>");
        }

        // filling the template
        switch (AppConfiguration.getInstance().getCurrentAppMode()) {
            // Office mode uses its own template and every other mode uses the default one; each is
            // filled with the title and the assembled body.
            case OFFICE:
                return context.getString(
                        R.string.fragment_scan_view__message_wvDeviceMessage_htmlTemplate_sto_default,
                        this.title, bodyBuilder.toString());
            default:
                return context.getString(
                        R.string.fragment_scan_view__message_wvDeviceMessage_htmlTemplate_wbs_default,
                        this.title, bodyBuilder.toString());
        }
    }

    /**
     * Returns an empty string unless the state is ERROR with a non-OK error and a detail other
     * than NONE; an empty detail string still yields an empty paragraph.
     */
    public static String buildErrorHtml(final Context context, final ConnectionStatus connectionState) {

        StringBuilder html = new StringBuilder();

        // append error message if present
        if (connectionState.getState() == ConnectionInfoMessage.ERROR) {

            StdIOState lastError = connectionState.lastError;
            if (lastError.error != StdIOError.OK && lastError.errorMessage != ErrorDetail.NONE) {

                html.append("<p>");
                String detail = context.getString(lastError.errorMessage.getMessageResId());
                if (!TextUtils.isEmpty(detail)) {
                    html.append("<em>" + detail + "</em>");
                }
                html.append("</p>");
            }
        }
        return html.toString();
    }

    // --- Parcelable implementation

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {

        parcel.writeString(this.title);
        parcel.writeString(this.body);

        // A null links array is written as count 0; links are stored by ordinal, so reordering the
        // ActionLink constants changes what parcelled data means.
        final int numberOfLinks = (this.links == null) ? 0 : this.links.length;
        parcel.writeInt(numberOfLinks);
        for (int i = 0; i < numberOfLinks; i++) {
            parcel.writeInt(this.links[i].ordinal());
        }
    }

    public static final Parcelable.Creator<ResponseMessage> CREATOR
            = new CreatorFactory(23);
}
