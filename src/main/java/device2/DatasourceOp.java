package device2;

/**
 * A listing of the datasource operations in which an error can occur.
 *
 */
public enum DatasourceOp {
	DS_OPEN,
	DS_CLOSE,
	DS_READ,
	DS_WRITE,
	DS_KILL_CLIENT,
	DS_INTERNAL;

	DatasourceOp() {
		// No operation
	}

	/**
	 * DeviceError keeps the constant itself in its operation field; this text is only the
	 * operation name.
	 */
	@Override
	public final String toString() {
		switch(this) {
			case DS_OPEN:
				return "Open";
			case DS_CLOSE:
				return "Close";
			case DS_READ:
				return "Read";
			case DS_WRITE:
				return "Write";
			case DS_KILL_CLIENT:
				return "Kill client";
			case DS_INTERNAL:
				return "Internal call";
			default:
				return "Unknown";
		}
	}
}
