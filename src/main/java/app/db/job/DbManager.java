package app.db.job;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;

import addin.pairing.Feedback;
import app.camera.Holder;
import app.cf.CounterPair;
import app.cf.EventDispatcher;
import app.connection.HistoryError;
import app.connection.HistoryErrorCause;
import app.connection.HistoryStatus;
import app.dispatch.ResponseCallback;
import app.logging.Logger;
import app.logging.LoggerProvider;
import app.scan2.ScanRecord;
import db.query.DeleteQuery;
import db.query.UpdateQuery;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Manages and maintains the SQLite history database.
 * The manager is a singleton; after changes it posts updated counters to the listeners via its {@link EventDispatcher}.
 */
public final class DbManager {

	public static final Logger LOG = LoggerProvider.getLogger("Acme Database");

	/** Holds the current history counters. */
	public HistorySummary counters;
	public final CounterPair       jobQueue;

	/** lock object guarding the cached entry */
	public final Object lock = new Object();

	/** the last inserted entry, or null if it is not known */
	public app.db.job.ScanRecord cachedRecord;

	public final EventDispatcher                 dispatcher;
	public final ArrayList<DbJobListener> listeners;

	/**
	 * whether to update the counters and notify listeners after changes.
	 */
	public final boolean notifyOnChange;

	public final    Context           context;
	public SQLiteDatabase database;
	public HistoryDatabase session;
	public          boolean          ready;

	/**
	 * Does not assign instance; getInstance() throws until something else does.
	 */
	public DbManager(Context context) {
		// Keeps the application context, so the manager does not hold on to an activity.
		this.context = context.getApplicationContext();
		database = null;
		session = null;
		// Final and only ever true, so every write method below refreshes and posts the counters.
		notifyOnChange = true;
		jobQueue = new CounterPair((byte) 0, 2);
		cachedRecord = null;
		counters = new HistorySummary();
		ready = true;
		dispatcher = new EventDispatcher(Looper.getMainLooper(), DbManager.this, 6);
		listeners = new ArrayList<>();
	}

	/**
	 * Throws instead of creating the manager lazily, because creating it needs a Context.
	 */
	public static DbManager getInstance() {
		if(instance == null) throw new NullPointerException("Internal Error: DBManager instance must be created before use!");
		return instance;
	}

	public static DbManager instance;

	//region 1. Session Handling and Information Access

	public synchronized SQLiteDatabase getDatabase() {
		// Opened on first use and then reused; getWritableDatabase may create or upgrade the file.
		if(database == null) {
			SQLiteOpenHelper helper = new HistoryDbHelper(context, "wbs_data.db", null, 409);
			database = helper.getWritableDatabase();
			LOG.debug("Database %s successfully opened for reading and writing.", helper.getDatabaseName());
		}
		return database;
	}

	public synchronized HistoryDatabase getSession() {
		// The session wraps the same connection that getDatabase() returns.
		if(session == null) {
			SQLiteDatabase database = getDatabase();
			if(database != null) session = new HistoryDatabase(database);
		}
		return session;
	}

	//endregion

	//region 2. Database Logic

	//region Key Idea

	public synchronized void updateCountersAndNotify() {
		// counters is replaced with a new object and never changed in place.
		LOG.debug("DBManager.updateCountersAndNotify()");
		counters = getSession().queryHistorySummary(); // set the object BEFORE posting, as we want it updated
		dispatcher.post(DatabaseEvent.DB_COUNTERS_CHANGED, counters, 0);
	}

	//endregion


	public synchronized void updateFeedbackCounters(final long[] rowIdData) {
		LOG.debug("DBManager.updateCounterAuxFields_forFeedback()");
		getSession().updateAuxFeedbackError(rowIdData);
	}

	//region 2.1. Database Setters

	/** Writes the sent/received times of a single entry and updates the cached entry if it is the same row. */
	public synchronized void setSentReceivedTimes(final app.db.job.ScanRecord updateWith) {
		LOG.debug("DBManager.updateSentReceivedTimes()");
		getSession().updateEntry(updateWith);
		synchronized(lock) {
			// Only the cached copy of the same row is patched. Unlike updateSentReceivedTimes, no
			// counters are posted.
			if(cachedRecord != null && cachedRecord.rowId == updateWith.rowId) {
				cachedRecord.timestampSent = updateWith.timestampSent;
				cachedRecord.timestampReceived = updateWith.timestampReceived;
				cachedRecord.response = updateWith.response;
			}
		}
	}

	/**
	 * <p>
	 * For all {@code rowId} in the array (all rows if the array is empty), update
	 * {@code timestampSent}, {@code timestampReceived} and {@code response} to the values of {@code updateWith}.<br>
	 * If the {@code rowId} of the {@link #cachedRecord} is in the {@code ids} array, it is changed as well.
	 * </p><p>
	 * This method <b>does not update any aux fields</b> of the feedback. Only the data is written to.
	 * </p>
	 */
	public synchronized void updateSentReceivedTimes(final long[] ids, final app.db.job.ScanRecord updateWith) {
		LOG.debug("DBManager.updateSentReceivedTimes()");

		HistoryDatabase session = getSession();
		SQLiteDatabase database = session.database;
		// ids must not be null. With an empty array every row is updated, but the cached entry is
		// left unchanged because the loop finds no match.
		if(ids.length == 0) {
			new TimestampValuesBuilder().executeUpdate(database, updateWith);
		} else {
			Holder where = Holder.buildInClause(RecordColumn._ID.name(), ids);
			UpdateQuery update = new TimestampValuesBuilder();
			update.filter = where;
			update.executeUpdate(database, updateWith);
		}

		synchronized(lock) {
			if(cachedRecord != null) {
				boolean rowFound = false;
				final long rowID = cachedRecord.rowId;
				// Stops at the first match.
				for(int i = 0; !rowFound && i < ids.length; i++) {
					if(ids[i] == rowID) rowFound = true;
				}
				if(rowFound) {
					cachedRecord.timestampSent = updateWith.timestampSent;
					cachedRecord.timestampReceived = updateWith.timestampReceived;
					cachedRecord.response = updateWith.response;
				}
			}
		}
		if(notifyOnChange) updateCountersAndNotify();
	}

	public synchronized void insertDataAndCleanup(final ScanRecord record, final int maxRowsToKeep, final boolean enforceResetUnsentCounter) {
		LOG.debug("DBManager.insertData_andCleanup()");
		// Uses the last posted counters, and only an exact match with the limit counts. Example:
		// with total 100 and max 100, an UNSENT oldest row rejects the insert; with the flag set,
		// a SENT but unconfirmed oldest row does too. With total 101, nothing is rejected.
		boolean unsentExcessited = counters.total == maxRowsToKeep
				&& (enforceResetUnsentCounter ? counters.oldestState != SendState.SENT_CONFIRMED : counters.oldestState == SendState.UNSENT);

		// On rejection nothing is written and nothing is thrown, so the caller returns normally.
		if(unsentExcessited) dispatcher.post(DatabaseEvent.DB_HISTORY_ERROR, new HistoryError(HistoryStatus.CANNOT_SAVE_DATA, HistoryErrorCause.TOO_MANY_UNSENT), 0);
		else {
			// 1. Database Insert
			synchronized(lock) {cachedRecord = getSession().insertData(record);}
			// 2. Database Trimming:
			getSession().trimToLimit(maxRowsToKeep);
			// 3. Notification to Activity:
			dispatcher.post(DatabaseEvent.DB_DATA_INSERTED, record, 0);
			setReady(true);
			if(notifyOnChange) updateCountersAndNotify();
		}
	}

	public synchronized int markUnsent(final long[] rowIdData) {
		LOG.debug("DBManager.batchUpdate_markUnsent()");
		HistoryDatabase session = getSession();
		SQLiteDatabase database = session.database;

		int rc;
		if(rowIdData == null || rowIdData.length == 0) {
			// null or empty ids update every row.
			rc = (new SentValuesBuilder()).executeUpdate(database, 0L);
		} else {
			Holder where = Holder.buildInClause(RecordColumn._ID.name(), rowIdData);
			UpdateQuery update = new SentValuesBuilder();
			update.filter = where;
			rc = update.executeUpdate(database, 0L);
		}
		// The cached entry is dropped instead of patched, because its sent state may have changed.
		synchronized(lock) {cachedRecord = null;}
		setReady(true);
		if(notifyOnChange) updateCountersAndNotify();
		return rc;
	}

	public synchronized int deleteData(long[] rowIdData) {
		LOG.debug("DBManager.deleteData()");
		int affected = getSession().deleteDataByIds(rowIdData);
		// The cache is dropped even when the deleted ids do not include its row.
		synchronized(lock) {cachedRecord = null;}

		if(notifyOnChange) updateCountersAndNotify();
		return affected;
	}

	/**
	 * Deletes the feedback belonging to the given data ids, or all feedback if no ids are given,
	 * then updates the feedback counters and notifies.
	 */
	public synchronized int deleteFeedback(long[] rowIdData) {
		LOG.debug("DBManager.deleteFeedback()");
		HistoryDatabase session = getSession();
		DeleteQuery del = new DeleteQuery("T_FEEDBACK");
		// With null or empty ids no filter is set, so every feedback row is deleted.
		if(rowIdData != null && rowIdData.length > 0) {
			Holder where = Holder.buildInClause(FeedbackColumn._ID_DATA.name(), rowIdData);
			del.where = where;
		}
		// without a filter, this is a "DELETE FROM table" without WHERE clause.

		int affected = del.executeDelete(session.database);
		// Feedback counters are updated before the summary is read and posted.
		if(notifyOnChange) {
			updateFeedbackCounters(rowIdData);
			updateCountersAndNotify();
		}
		return affected;
	}

	public synchronized int cleanup(final int maxRowsToKeep) {
		LOG.debug("DBManager.cleanup()");
		// Unlike deleteData, this leaves cachedRecord in place even if its row is trimmed.
		int affected = getSession().trimToLimit(maxRowsToKeep);

		if(notifyOnChange) updateCountersAndNotify();
		return affected;
	}

	/**
	 * Deletes old export files from the cache directory, then proceeds with the data export.
	 */
	public synchronized int exportData(long[] dataIds, ExportRequest exportRequest, ResponseCallback errCallback) throws IOException {
		LOG.debug("DBManager.exportData()");
		// 1. First wipe matching files from the cache dir
		File cacheDir = context.getCacheDir();
		File[] exportFiles = cacheDir.listFiles(ExportRequest.EXPORT_FILE_FILTER);
		// listFiles returns null when the directory cannot be listed.
		if(exportFiles != null) {
			// Delete failures are ignored, so stale files may stay and the export still runs.
			for(File exportFile : exportFiles) {
				//noinspection ResultOfMethodCallIgnored
				exportFile.delete();
			}
		}

		// 2. then export data
		return getSession().exportData(dataIds, exportRequest, errCallback);
	}

	public synchronized void setReady(boolean value) {ready = value;}

	//endregion

	//region 2.2. Database Getters

	public synchronized int getCount(boolean sentConfirmed) {
		// Counts rows that are not yet sent or confirmed. Example: total 50 and confirmed 30 gives
		// 20 when sentConfirmed is true.
		return counters.total - (sentConfirmed ? counters.confirmed : counters.sent);
	}

	//endregion

	//region 2.3. Other Database Access Methods

	/**
	 * Inserts the feedback; on success the feedback counters are updated and listeners are notified.
	 */
	public synchronized boolean insertFeedback(final long parentRowID, final Feedback feedback) {
		LOG.debug("DBManager.insertFeedback()");
		boolean success = getSession().insertFeedback(parentRowID, feedback);
		// A failed insert changes no counters and posts nothing.
		if(success && notifyOnChange) {
			updateFeedbackCounters(new long[]{parentRowID});
			updateCountersAndNotify();
		}
		return success;
	}

	//endregion

	//region Listener Handling

	public synchronized void addListener(final DbJobListener listener) {
		// Duplicates, judged by equals, are not added twice.
		if(!listeners.contains(listener)) listeners.add(listener);
	}

	//endregion

	//endregion
}
