/*
 * Checked exception thrown when loading, saving or registering a preference filter fails, with a
 * message and an optional cause.
 */
package app.prefs;

public final class PreferenceException extends Exception
{
	public PreferenceException(final String message)
	{
		super(message);
	}

	public PreferenceException(final String message, final Throwable cause)
	{
		super(message, cause);
	}
}
