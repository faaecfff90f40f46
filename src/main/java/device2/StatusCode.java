package device2;

/**
 * Status code used as parameter to the common DeviceError class exceptions on errors.
 *
 */
public enum StatusCode {
	/**
	 * DeviceError uses the ordinal as its code, e.g. API_ERROR gives 2, so the constant order is
	 * part of that code.
	 */
	OK,
	MAX_CONNECTION_ATTEMPTS,
	API_ERROR,
	ADAPTER_ERROR,
	DATASOURCE_ERROR;

	StatusCode() {
		// No operation
	}

	@Override
	public final String toString() {
		switch(this) {
			case OK:
				return "Success";
			case MAX_CONNECTION_ATTEMPTS:
				return "Max connection attempts";
			case API_ERROR:
				return "API method execution error";
			case ADAPTER_ERROR:
				return "Adapter error";
			case DATASOURCE_ERROR:
				return "Datasource error";
			default:
				return "Unknown error";
		}
	}
}
