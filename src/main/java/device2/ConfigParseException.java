package device2;

/**
 * A stored device setting is missing.
 */
public final class ConfigParseException extends Exception {

	public ConfigParseException(String message) {
		super(message);
	}
}
