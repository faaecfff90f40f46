package device2;

/**
 * Common exception for all devices (used for general datasource errors).
 *
 */
public final class DeviceError extends Exception {

	/**
	 * Flag value meaning no flags.
	 */
	@SuppressWarnings("unused")
	public static final int NO_FLAGS = 0x0000;
	/**
	 * Code determining the type of error.
	 */
	public final int code;

	/**
	 * Constructor setting the internal error code and a custom error message.
	 *
	 * @param code  Specific error code or flag using bitwise OR operator, or DeviceError.NO_FLAGS.
	 * @param flags One or more error flags using bitwise OR operator, or DeviceError.NO_FLAGS.
	 * @param msg   Message related to error.
	 * @param e     Original exception that thrown from datasource.
	 */
	public DeviceError(int code, int flags, String msg, Throwable e) {
		super(msg, e);
		// Code and flags are merged by OR, so overlapping bits cannot be told apart afterwards.
		this.code = code | flags;
	}

	/**
	 * Constructor setting the error code from a status code.
	 *
	 * @param code Generic error code.
	 */
	public DeviceError(StatusCode code) {
		// The code is just the ordinal, e.g. ADAPTER_ERROR gives 0 | 3 = 3.
		this(0, code.ordinal(), code.toString(), null);
		operation = null;
	}

	/**
	 * Internal operation where exception has been occurred.
	 */
	public DatasourceOp operation;

	/**
	 * Constructor for an I/O failure during a datasource operation.
	 */
	public DeviceError(IoFailureException e, DatasourceOp operation) {
		// For example, a TIMEOUT failure (ordinal 1) gives 0x300 | 1 = 0x301. The chained cause is
		// e's cause, not e.
		this(0x300, e.failure.ordinal(), e.getMessage(), e.getCause());
		this.operation = operation;
	}

	/**
	 * The status the code stands for: the status ordinal itself in category 0, an adapter error in
	 * category 0x200 and a datasource I/O failure in category 0x300.
	 */
	public StatusCode getStatus() {
		switch (code & 0xf00) {
		case 0:
			return (code & 0xff) < StatusCode.values().length ? StatusCode.values()[code & 0xff] : StatusCode.API_ERROR;
		case 0x200:
			return StatusCode.ADAPTER_ERROR;
		case 0x300:
			return StatusCode.DATASOURCE_ERROR;
		default:
			return StatusCode.API_ERROR;
		}
	}
}
