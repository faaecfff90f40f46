package device2;

/**
 * Exception that indicates that a device has not started.
 * <p>
 * This exception extends the DeviceException, providing a derived message (see super).
 */
public final class NotStartedException extends DeviceException {

	public NotStartedException() {
		// Always DEVICE_NOT_STARTED, so the message is "Device not started."
		super(ResultCode.DEVICE_NOT_STARTED);
	}
}
