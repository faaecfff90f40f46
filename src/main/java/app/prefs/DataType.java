/*
 * Enumerates nine data type tags, from DT_UNKNOWN through DT_TIME, for typed preferences.
 */
package app.prefs;

/**
 * Supported data types.
 */
public enum DataType {

	DT_UNKNOWN,
	DT_BOOLEAN,
	DT_FLOAT,
	DT_INT,
	DT_LONG,
	DT_STRING,
	DT_STRINGSET,
	DT_STRINGSET_API_V11,
	DT_TIME,

}
