/*
 * Runs database work on the background thread of a JobIntentService subclass. Each intent's action
 * names a DbJobType, and onHandleWork either opens the shared DbManager database for reading or
 * writing, or runs a parcelled DbJob against that manager.
 */
package com.milerio.android.bluescanner.database;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.core.app.JobIntentService_AvoidCrash;

import lib.core.android.scanner.database.DbJob;
import lib.core.android.scanner.database.DbManager;
import lib.core.android.scanner.database.DbOpenHelper;
import lib.core.android.scanner.database.DbSession;
import lib.core.android.util.PermissionUtils;
import app.logging.Logger;

public class DBJobService extends JobIntentService_AvoidCrash {

    // PUBLIC CLASSES

    public enum DbJobType {
        START_READABLE_DB_WBS,
        START_WRITABLE_DB_WBS,
        RUN_DB_JOB
    }

    // INTERNAL DATA

    static {
        // Makes sure the database manager class is initialized first
        Logger logger = DbManager.LOGGER;
    }

    /**
     * Intent extra key under which a RUN_DB_JOB intent carries its parcelable DbJob.
     */
    public static final String extraDbJob = PermissionUtils.extraKey(DBJobService.class, "EXTRA_DB_JOB");

    public static DbJob pendingJob = null;
    public static int jobVersion = 1;

    // PUBLIC METHODS

    @Override
    public void onHandleWork(Intent intent) {
        // The intent action is turned back into a DbJobType, which picks one of the three cases
        // below.
        switch (PermissionUtils.enumValueOf(DbJobType.class, intent.getAction())) {
            case START_READABLE_DB_WBS: {
                DbManager mgr = DbManager.getInstance();
                // Locking the manager keeps two concurrent requests from each opening a session.
                // The null check turns repeat requests into no-ops once mgr.database holds a
                // session.
                synchronized (mgr) {
                    if (mgr.database == null) {
                        SQLiteOpenHelper helper = new DbOpenHelper(mgr.context);
                        SQLiteDatabase db = helper.getReadableDatabase();
                        DbManager.LOGGER.info("Database %s successfully loaded and opened for reading.", helper.getDatabaseName());
                        mgr.database = new DbSession(db);
                    }
                }
                break;
            }
            case START_WRITABLE_DB_WBS: {
                DbManager.getInstance().openWritableDatabase();
                break;
            }
            case RUN_DB_JOB: {
                DbJob job = intent.getParcelableExtra(extraDbJob);
                if (job != null) {
                    // The job is given the DbManager singleton before run(), so it works on the
                    // same shared database that the open cases set up.
                    job.dbManager = DbManager.getInstance();
                    job.run();
                }
                break;
            }
        }
    }
}
