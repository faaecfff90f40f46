/*
 * Holds DB_VERSION, set to zero in a static initializer.
 */
package app.db.job;

import app.logging.Logger;

public final class DatabaseVersions {
    public static final int DB_VERSION;

    static {
        DB_VERSION = 0;
        Logger log = DbManager.LOG;
    }
}
