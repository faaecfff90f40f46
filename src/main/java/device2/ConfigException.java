package device2;

/**
 * Stored device settings could not be read.
 */
public class ConfigException extends Exception {

	public ConfigException(ErrorCode code) {
		super(code.toString());
	}

	public ConfigException(String message) {
		super(message);
	}

	public ConfigException(String message, Throwable cause) {
		super(message, cause);
	}
}
