/*
 * Carries the outcome of one add-in request: the request type it answers, the response kind, a
 * code, the raw message and the connections the parser returned. fromResponse builds it from a
 * parsed JSON reply. It accepts only INFO and ERROR, derives the code from the message text, and
 * wraps JSON failures in ResponseException. getDisplayMessage turns the code into a localized
 * string through ResponseCode and falls back to the raw message. isSuccess judges success
 * differently for each request type. writeToParcel writes action, type, code and message in that
 * order, so the reading side must use the same order.
 */
package addin.pairing;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.jammer.ParcelCreator;
import app.util.ParcelUtils;

import addins.json.AddinJsonParser;

import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.office.connections.ConnectionManager;
import com.milerio.android.bluescanner.office.connections.SheetConnection2;

import util.StringUtils;

import java.util.ArrayList;

import org.json.JSONException;

import transfer.ResponseException;

public final class AddInResponse implements Parcelable
{
    public RequestType                       action;
    public ResponseType                      type;
    public ResponseCode                      code;
    public String                            message;
    /**
     * Connections returned with the reply; the four-argument constructor leaves this null.
     */
    public ArrayList<SheetConnection2>  connections;

    public AddInResponse()
    {
    }

    public AddInResponse(final RequestType action, final ResponseType type,
                    final ResponseCode code, final String message)
    {
        this.action = action;
        this.type = type;
        this.code = code;
        this.message = message;
        this.connections = null;
    }

    /**
     * Creates an AddInResponse object from the given parsed add-in response.
     * 
     * @param responseParser
     *            parsed response.
     * @param action
     *            the request type the response belongs to.
     * @throws ResponseException
     */
    public static AddInResponse fromResponse(final AddinJsonParser responseParser,
                    final RequestType action) throws ResponseException
    {
        ResponseType responseType = responseParser.type;
        // Any other type, such as FEEDBACK or CONNECTIONCHANGE, is rejected before a single field
        // is filled.
        if (responseType != ResponseType.INFO && responseType != ResponseType.ERROR)
        {
            final String msg = "Invalid or unhandled response type.";
            AddinJsonParser.LOG.warn(msg);
            throw new ResponseException(msg);
        }
        final AddInResponse res = new AddInResponse();
        res.action = action;
        try
        {
            res.message = responseParser.data;
            res.type = responseType;
            if (responseType == ResponseType.INFO)
            {
                // Every INFO reply is a success. A message such as "Registered device X" yields
                // S_DeviceRegistered, and any other INFO text yields S_OK.
                res.code = (res.message.startsWith("Registered device ")) 
                                ? ResponseCode.S_DeviceRegistered 
                                : ResponseCode.S_OK;
            }
            else
            {
                // ERROR codes are chosen by message prefix; text matching no known prefix maps to
                // E_Error.
                res.code = ResponseCode.fromMessage(res.message);
            }
            // Connection parsing can throw JSONException, which is reported as ResponseException
            // with the parser's message appended to "Invalid message format: ".
            res.connections = responseParser.parseAddins();
        }
        catch (final JSONException ex)
        {
            final String msg = StringUtils.concat("Invalid message format: ", ex.getMessage());
            AddinJsonParser.LOG.warn(msg);
            throw new ResponseException(msg);
        }
        return res;
    }

    /**
     * Returns a human readable message for the end-user. The resource string
     * corresponding to the response code is used if available, otherwise the original message.
     * 
     * @return a message describing the response in a user friendly manner.
     */
    public String getDisplayMessage(final Context context)
    {
        // A missing add-in during a form query has its own wording, checked before the generic
        // code lookup.
        if (this.action == RequestType.PUBLISH_FORMQUERY && this.code == ResponseCode.E_NoAddInConnected)
        {
            return context.getString(
                R.string.fragment_scan_view__edit_tvToolbarNotification_formQuery_transmission_error__NoAddInConnected);
        }

        // getLocalizedMessage returns null for codes without a resource id (INVALID, S_OK,
        // E_Error, E_PublicKeyOutdated), so these fall through to the raw message.
        final String localizedMessage = this.code.getLocalizedMessage(context, this.message);
        if (!TextUtils.isEmpty(localizedMessage)) 
        {
           return localizedMessage;
        }
        return this.message;
    }

    /**
     * Validates if the response represents an OK value.
     * 
     * @return TRUE if the current response is OK. Otherwise FALSE.
     */
    public boolean isSuccess()
    {
        switch (action)
        {
            case PAIR:
            case UNPAIR:
            case GETCONNECTIONS:
                // For pairing, unpairing and connection listing, the code is not consulted. The
                // result is true only when countEncrypted reports zero for the returned
                // connections.
                return (ConnectionManager.countEncrypted(connections) == 0);
    
            case PUBLISH:
                // PUBLISH treats E_NoAddInConnected as a success.
                return (code == ResponseCode.E_NoAddInConnected);

            default:
                // Invalid action. No success.
                return false;
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public String toString()
    {
        // Action and connections are not printed, and name() is called on type and code, so both
        // must be non-null here.
        return StringUtils.concatToBuilder("type=", type.name(), " code=", code.name(), " msg=")
                        .append(message).toString();
    }

    /**
     * Parcelable Method
     */
    @Override
    public void writeToParcel(final Parcel parcel, final int flags)
    {
        // Enums go first and the message last; connections are not written.
        ParcelUtils.writeEnum(parcel, action);
        ParcelUtils.writeEnum(parcel, type);
        ParcelUtils.writeEnum(parcel, code);
        parcel.writeString(message);
    }

    /**
     * Parcelable CREATOR
     */
    public static final Parcelable.Creator<AddInResponse> CREATOR = new ParcelCreator(17);
}
