/*
 * Lists operating modes; loading preferences sets a file's mode to MODE_LOADPREFERENCES before
 * parsing.
 */
package app.prefs;

public enum OperationMode
{
	MODE_INVALID,
	MODE_LOADPREFERENCES,
	MODE_FINDPRODUCT,
	MODE_LEGACY,
	MODE_OTHERDEVICES;

	OperationMode()
	{
	}
}
