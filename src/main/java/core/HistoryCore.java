package core;

import app.config.AppConfiguration;
import app.connection.HistoryEnvironment;

/**
 * The history settings that a saved scan is queued with: the number of records to keep and
 * whether a record needs a confirmation before it counts as done.
 */
public final class HistoryCore {

    public AppConfiguration configuration;
    public HistoryEnvironment environment;
    /** Maximum number of history records. */
    public int recordMode;
    /** Whether records need a confirmation before they count as done. */
    public boolean recordFlag;

    public void start() {
        refresh();
    }

    /** Takes the settings from the configuration again, e.g. after they were imported. */
    public void refresh() {
        recordMode = configuration.getHistorySize();
        recordFlag = configuration.isHistoryResponseRequired();
        // The environment's limit check (settings) follows the same values.
        environment.settings.size = recordMode;
        environment.settings.shared = recordFlag;
    }
}
