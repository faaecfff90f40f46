package device2;

/**
 * Device exception indicating a missing connection, created with a given {@link ResultCode}.
 */
public final class NotConnectedException extends DeviceException {

	/**
	 * Constructs a new NotConnectedException.
	 *
	 */
	public NotConnectedException(ResultCode code) {
		// Any result code is accepted; the code, not the class, decides the message.
		super(code);
	}

}
