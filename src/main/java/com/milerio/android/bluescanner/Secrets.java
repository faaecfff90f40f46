package com.milerio.android.bluescanner;

public class Secrets {

	static {
		// Loaded once when the class initialises, before any native method can be called.
		System.loadLibrary("secrets");
	}

	/**
	 * Retrieves the Google Maps Embed API key from the native library.
	 *
	 * @param key
	 *		The parameter to pass to the native library.
	 * @return The Google Maps Embed API key.
	 */
	public native String getMapsEmbedApiKey(String key);
}
