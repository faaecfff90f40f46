package device2;

/**
 * Device exception created with a given {@link ResultCode}.
 * <p>
 * The message is derived from the result code passed to the constructor.
 *
 */
public final class ConnectionException extends DeviceException {

	/**
	 * Constructs a new ConnectionException with the specified result code as field parameter.
	 *
	 * @param code The result code representing the error type.
	 */
	public ConnectionException(ResultCode code) {
		// The message is the result code's text, e.g. "Invalid handle." for INVALID_HANDLE.
		super(code);
	}

}
