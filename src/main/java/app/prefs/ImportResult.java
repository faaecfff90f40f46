/*
 * Defines the import outcomes, each with an optional message pattern; the static getters return
 * that pattern and whether a "%s" detail must be formatted in.
 */
package app.prefs;

/**
 * Enumeration of possible import results.
 */
public enum ImportResult
{
    NOT_INIT(null),
    ERR_INTERNAL("Internal error: %s"),
    ERR_LOAD_FAILED("Settings import failed: %s"),
    OK("Settings imported successfully.");

    private final String m_sMessage;
    private final boolean m_bParameterRequired;

    ImportResult(String pattern)
    {
        m_sMessage = pattern;
        // Null patterns never require a parameter, so NOT_INIT and OK give false while
        // ERR_INTERNAL gives true.
        m_bParameterRequired = pattern != null && pattern.contains("%s");
    }

    public static String getMessage(ImportResult result) {
        return result.m_sMessage;
    }

    public static boolean isParameterRequired(ImportResult result) {
        return result.m_bParameterRequired;
    }

}
