package device2;

/**
 * Base exception for device problems, carrying a {@link ResultCode}.
 * <p>
 * The message is the string form of the result code.
 *
 */
public abstract class DeviceException extends Exception {

	/**
	 * Code determining the type of error.
	 */
	public final ResultCode code;

	/**
	 * Constructs a new {@link DeviceException} with the result code parameter.
	 *
	 * @param code The result code representing the error type.
	 */
	public DeviceException(ResultCode code) {
		// A null code throws NullPointerException. Subclasses take the code's text as their
		// message.
		super(code.toString());
		this.code = code;
	}

}
