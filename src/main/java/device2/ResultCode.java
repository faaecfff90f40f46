/*
 * Result codes carried by device exceptions; DeviceException passes the toString text to
 * Exception, so these strings become the exception messages, and NotStartedException, for example,
 * reads "Device not started.".
 */
package device2;

/**
 * Result code used as exception parameter.
 *
 */
public enum ResultCode {
	OK,
	INTERRUPTED,
	SERVICE_NOT_CONNECTED,
	INVALID_HANDLE,
	DEVICE_NOT_CONFIGURED,
	DEVICE_NOT_STARTED,
	DEVICE_NOT_STOPPED,
	NO_CLIENT_CONNECTED,
	UNEXPECTED;

	ResultCode() {
		// No operation
	}

	@Override
	public final String toString() {
		// Every constant has its own case, so the default text is not returned for any current
		// constant.
		switch(this) {
			case OK:
				return "Success.";
			case INTERRUPTED:
				return "Interrupted.";
			case SERVICE_NOT_CONNECTED:
				return "Service not connected.";
			case INVALID_HANDLE:
				return "Invalid handle.";
			case DEVICE_NOT_CONFIGURED:
				return "Device not configured.";
			case DEVICE_NOT_STARTED:
				return "Device not started.";
			case DEVICE_NOT_STOPPED:
				return "Device not stopped.";
			case NO_CLIENT_CONNECTED:
				return "No client connected.";
			case UNEXPECTED:
				return "Unexpected error.";
			default:
				return "Unknown error";
		}
	}
}
