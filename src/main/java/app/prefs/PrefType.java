/*
 * Enumerates four preference value kinds; typePrefix lowercases the name, e.g. STRING_SET gives
 * "string_set:".
 */
package app.prefs;

public enum PrefType {

    STRING, BOOLEAN, INTEGER, STRING_SET;

    public static String typePrefix(final PrefType dt) {
        return dt.name().toLowerCase() + ":";
    }

}
