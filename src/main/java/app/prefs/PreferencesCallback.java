package app.prefs;

/**
 * loadPreferences calls beginLoad before reading and endLoad only after a successful import.
 */
public interface PreferencesCallback
{
	/**
	 * called after the preferences were loaded
	 */
	void endLoad();

	/**
	 * called before the preferences are loaded
	 */
	void beginLoad();
}
