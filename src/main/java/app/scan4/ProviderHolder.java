package app.scan4;

/**
 * Wraps one provided value (a library's name and version); the Set constructor of Dispatcher reads each holder's data field.
 */
public final class ProviderHolder {
	public final Object data;

	public ProviderHolder(Object data) {
		this.data = data;
	}
}
