/*
 * Classifies I/O and network failures: IoFailureException.fromIOException picks a code from the
 * caught exception type or errno, and toString supplies the text used as that exception's message.
 */
package device2;

/**
 * Failure codes describing I/O errors.
 *
 */
public enum FailureCode {
	/**
	 * DeviceError ORs the ordinal into category 0x300, so the order of constants fixes those
	 * codes; TIMEOUT, ordinal 1, gives 0x301.
	 */
	FAILED,
	TIMEOUT,
	NET_UNREACH,
	HOST_UNREACH,
	CONN_ABORTED,
	CONN_REFUSED,
	CONN_CLOSED,
	AUTH_FAILED,
	SSL_FAILED,
	NOT_CONNECTED,
	NO_CLIENT_CONNECTED,
	IO_ERROR,
	BUFFER_ERROR,
	INVALID_CHARSET,
	INVALID_CONTENT_TYPE;

	FailureCode() {
		// No operation
	}

	@Override
	public final String toString() {
		switch(this) {
			case FAILED: return "Unspecified error";
			case TIMEOUT: return "Timeout";
			case NET_UNREACH: return "Network unreachable";
			case HOST_UNREACH: return "Host unreachable";
			case CONN_ABORTED: return "Connection aborted";
			case CONN_REFUSED: return "Connection refused";
			case CONN_CLOSED: return "Connection closed";
			case AUTH_FAILED: return "Authentication failed";
			case SSL_FAILED: return "SSL failed";
			case NOT_CONNECTED: return "Not connected";
			case NO_CLIENT_CONNECTED: return "No client connected";
			case IO_ERROR: return "IO error";
			case BUFFER_ERROR: return "Buffer error";
			case INVALID_CHARSET: return "Invalid charset";
			case INVALID_CONTENT_TYPE: return "Invalid content type";
			default: return "Unknown error";
		}
	}
	
}
