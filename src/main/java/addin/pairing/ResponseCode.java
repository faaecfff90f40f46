package addin.pairing;

import android.content.Context;

import com.milerio.android.bluescanner.office.R;

/**
 * Codes derived from server message prefixes. A resource id of 0 means there is no localized text
 * for that code.
 */
public enum ResponseCode
{
    INVALID(0), 
    S_OK(0),
    S_DeviceRegistered(R.string.json_response_parser_msg_device_registered),
    E_Error(0),
    E_NoAddInConnected(R.string.json_response_parser_err_no_addin_connected),
    E_PairingCodeNotFound(R.string.json_response_parser_err_pairing_code_not_found), 
    E_DeviceAlreadyRegistered(R.string.json_response_parser_err_device_already_registered),
    E_PublicKeyOutdated(0),
    E_Internal(R.string.json_response_parser_err_internal);

    private int m_nMessageResId;

    private ResponseCode(int nMessageResId)
    {
        this.m_nMessageResId = nMessageResId;
    }

    /**
     * Returns the ResponseCode extracted from the given message.
     * 
     * @param message
     *            a string message.
     * @return the matching ResponseCode
     */
    public static ResponseCode fromMessage(String message)
    {
        // parse error code id from error message
        if (message.startsWith("Don't know where to send the barcode data."))
        {
            return E_NoAddInConnected;
        }
        else if (message.startsWith("Operation failed. connectionId not found: "))
        {
            return E_PairingCodeNotFound;
        }
        else if (message.startsWith("Device already registered "))
        {
            return E_DeviceAlreadyRegistered;
        }
        else if (message.startsWith("One or more public keys are outdated"))
        {
            return E_PublicKeyOutdated;
        }
        else if (message.startsWith("Internal error, please contact "))
        {
            return E_Internal;
        }
        else
        {
            // Prefixes are matched case-sensitively, in this order. Any message matching none of
            // them maps to E_Error.
            return E_Error;
        }
    }

    /**
     * Returns the human readable message of the Add-In ResponseCode.
     * 
     * @return String
     */
    public String getLocalizedMessage(final Context ctx, final String origMsg)
    {
        if (this.m_nMessageResId != 0)
        {
            // Resource id is available.
            if (this == ResponseCode.E_PairingCodeNotFound)
            {
                // Extract the connection id following the colon of the original message.
                String uuid = origMsg;
                // The text starts two characters after the first colon, skipping the colon and the
                // space. Example: "Operation failed. connectionId not found: abc" gives "abc".
                int pos = uuid.indexOf(':');
                uuid = uuid.substring(pos + 2);
                return ctx.getString(this.m_nMessageResId, uuid);
            }
            else if (this == ResponseCode.E_Internal)
            {
                // Extract the text after the first line break of the original message.
                String email = origMsg;
                // The text after the first line break is used. Without a line break, indexOf gives
                // -1 and substring(0) keeps the whole message.
                int pos = email.indexOf('\n');
                email = email.substring(pos + 1);
                return ctx.getString(this.m_nMessageResId, email);
            }
            return ctx.getString(this.m_nMessageResId);
        }
        // Callers treat null as "use the original message".
        return null;
    }
}
