package app.config;

/**
 * The available history modes.
 */
public enum HistoryMode
{
    /**
     * The declaration order fixes the ordinals: OFF is 0, SESSION 1 and HISTORY 2.
     */
    OFF,

    SESSION,

    HISTORY
}
