package app.scan4;

import providers.ProviderData;

/**
 * Wraps one ProviderData; the Set constructor of Dispatcher reads each holder's data field.
 */
public final class ProviderHolder {
	public final ProviderData data;

	public ProviderHolder(ProviderData data) {
		this.data = data;
	}
}
