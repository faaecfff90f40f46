/*
 * Maps device failures to details that each carry the string resource of their message. fromCode
 * turns the ResultCode of a failed call into a detail, and fromFeedback turns a reported
 * DeviceError, together with the data source's link type, into one. Any status or code that
 * neither method matches falls back to ERR_FAILED.
 */
package stdio;

import com.milerio.android.bluescanner.office.R;
import datasource.DatasourceType;
import device2.DeviceError;
import device2.FailureCode;
import device2.ResultCode;

/**
 * The detail of a device error, with the string resource that describes it. NONE has no message.
 */
public enum ErrorDetail
{
    /**
     * The id 0 is no string resource. fromFeedback returns NONE for a null error and for an OK
     * status.
     */
    NONE(0),
    ERR_TIMEOUT(R.string.stdio_error_detail__timeout),
    ERR_NOT_CONFIGURED(R.string.stdio_error_detail__not_configured),
    ERR_NO_CLIENT(R.string.stdio_error_detail__no_client),
    ERR_MAX_ATTEMPTS(R.string.stdio_error_detail__max_attempts),
    ERR_BLUETOOTH_OFF(R.string.stdio_error_detail__bluetooth_off),
    ERR_NETWORK_OFF(R.string.stdio_error_detail__network_off),
    ERR_HOST_UNREACH(R.string.stdio_error_detail__host_unreachable),
    ERR_CONN_REFUSED(R.string.stdio_error_detail__connection_refused),
    ERR_CONN_CLOSED(R.string.stdio_error_detail__connection_closed),
    ERR_SSL(R.string.stdio_error_detail__ssl),
    ERR_FAILED(R.string.stdio_error_detail__failed);

    private final int messageResId;

    ErrorDetail(final int messageResId)
    {
        this.messageResId = messageResId;
    }

    public int getMessageResId()
    {
        return messageResId;
    }

    /** The detail of a device call that failed with the given result code. */
    public static ErrorDetail fromCode(final ResultCode code)
    {
        switch (code)
        {
            case DEVICE_NOT_CONFIGURED:
                return ERR_NOT_CONFIGURED;
            case NO_CLIENT_CONNECTED:
                return ERR_NO_CLIENT;
            default:
                return ERR_FAILED;
        }
    }

    /** The detail of a reported error; a missing adapter is told apart by the link type. */
    public static ErrorDetail fromFeedback(final DeviceError result, final DatasourceType link)
    {
        if (result == null)
            return NONE;
        switch (result.getStatus())
        {
            case OK:
                return NONE;
            case MAX_CONNECTION_ATTEMPTS:
                return ERR_MAX_ATTEMPTS;
            case ADAPTER_ERROR:
                // The same adapter failure reads as Bluetooth off for either Bluetooth link type
                // and as network off for every other link, null included.
                return (link == DatasourceType.BLUETOOTH_CLIENT || link == DatasourceType.BLUETOOTH_SERVER) ? ERR_BLUETOOTH_OFF : ERR_NETWORK_OFF;
            case DATASOURCE_ERROR:
                // Only the low byte of the code is used as the FailureCode ordinal; a code of
                // 0x103, for example, gives index 3. The check below turns an index past the last
                // constant into ERR_FAILED instead of an ArrayIndexOutOfBoundsException.
                int failure = result.code & 0xff;
                if (failure >= FailureCode.values().length)
                    return ERR_FAILED;
                switch (FailureCode.values()[failure])
                {
                    case TIMEOUT:
                        return ERR_TIMEOUT;
                    case NET_UNREACH:
                        return ERR_NETWORK_OFF;
                    case HOST_UNREACH:
                        return ERR_HOST_UNREACH;
                    case CONN_REFUSED:
                        return ERR_CONN_REFUSED;
                    // Aborted, closed and not-connected links all share one message, as SSL and
                    // authentication failures share ERR_SSL below.
                    case CONN_ABORTED:
                    case CONN_CLOSED:
                    case NOT_CONNECTED:
                        return ERR_CONN_CLOSED;
                    case NO_CLIENT_CONNECTED:
                        return ERR_NO_CLIENT;
                    case SSL_FAILED:
                    case AUTH_FAILED:
                        return ERR_SSL;
                    default:
                        return ERR_FAILED;
                }
            default:
                return ERR_FAILED;
        }
    }
}
