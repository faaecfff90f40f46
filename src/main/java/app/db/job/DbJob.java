package app.db.job;

import android.database.SQLException;
import android.os.Parcelable;

import app.cf.EventDispatcher;
import app.connection.HistoryEnvironment;
import app.connection.HistoryError;
import app.connection.HistoryErrorCause;
import app.connection.HistoryStatus;
import app.dispatch.ResponseCallback;
import app.logging.Logger;
import app.logging.LoggerProvider;
import app.scan2.ScanRecord;

import java.io.IOException;

/**
 * A database job: one unit of work carried out by the {@link DbManager} when this job is run.
 * State changes and errors are reported through the manager's {@link EventDispatcher}.
 */
public final class DbJob implements Runnable {

	/**
	 * Default for index; it is passed unchanged with every state-change notification.
	 */
	public static final int NO_INDEX = -1;
	public static final Logger LOG = LoggerProvider.getLogger("DBJob");

	public final DbJobCommand command;
	public final DbJobStatus status;

	//region 1. Initialisation and Synchronization

	public DbJob(DbJobCommand command) {
		this.command = command;
		this.status = new DbJobStatus();

		status.command = command;
		status.state = DbJobState.NOT_INIT;
		status.rows = 0;
		// Starts with an OK error so status.error is never null; DbJobStatus.equals dereferences
		// it.
		HistoryError noError = new HistoryError();
		noError.status = HistoryStatus.OK;
		noError.cause = HistoryErrorCause.UNSPECIFIED;
		noError.message = null;
		status.error = noError;

		index = NO_INDEX;
		count = 0;
		sentConfirmed = false;
		payload = null;
		ids = null;
		running = false;
		cancelled = false;
	}

	/**
	 * Snapshot taken under this job's lock; the error object is shared with the live status.
	 */
	public synchronized DbJobStatus getStatusCopy() {
		DbJobStatus clone = new
				DbJobStatus();
		clone.command = status.command;
		clone.state = status.state;
		clone.rows = status.rows;
		clone.error = status.error;
		return clone;
	}

	public synchronized void cancel() {
		cancelled = true;
	}

	public synchronized void setRunning(boolean value) {
		running = value;
	}

	/**
	 * Clears any earlier error, then posts the live status object together with this job's index.
	 */
	public synchronized void setStatusAndNotify(DbJobState actionState, int resultsReturned) {
		status.state = actionState;
		status.rows = resultsReturned;
		HistoryError noError = new HistoryError();
		noError.status = HistoryStatus.OK;
		noError.cause = HistoryErrorCause.UNSPECIFIED;
		noError.message = null;
		status.error = noError;
		HistoryEnvironment.getInstance().dbManager.dispatcher.post(DatabaseEvent.DB_JOB_STATE_CHANGED, status, index);
	}

	/**
	 * The rows are reset to 0. The error event is always posted with 0 and goes out before the
	 * state change.
	 */
	public synchronized void setErrorAndNotify(DbJobState actionState, HistoryError error) {
		status.state = actionState;
		status.rows = 0;
		status.error = error;
		final EventDispatcher dispatcher = HistoryEnvironment.getInstance().dbManager.dispatcher;
		dispatcher.post(DatabaseEvent.DB_HISTORY_ERROR, error, 0);
		dispatcher.post(DatabaseEvent.DB_JOB_STATE_CHANGED, status, index);
	}

	//endregion

	//region 2. Constructor and run()

	//region Data members

	public int         index;                 // passed on to the listener with state changes, e.g. the position of an entry in a list
	public int         count;                 // a general number, e.g. the max. count of rows to keep
	public long[]      ids;                   // an array of Data IDs that are to be operated on, can be null

	/** used for INSERT_DATA and EXPORT_DATA */
	public          Parcelable payload;
	public          boolean    running;  // set while run() is executing
	public          boolean    cancelled;// This job is to be rejected

	/**
	 * A general flag indicating whether data has already been confirmed.
	 */
	public    boolean sentConfirmed;

	//endregion

	/**
	 * Executes the command and reports the result via start and end notifications.
	 * An <code>SQLException</code> or <code>IOException</code> is turned into an error status.
	 */
	@Override public final void run() {
		// This flag covers only the command itself and is cleared before any notification is sent.
		setRunning(true);
		HistoryError historyError = null;
		int      returnedCount; // the number of affected rows, 1 for a single insertion
		switch(command) {
			//region Update Counters Aux Fields For Feedback And Notify
			case UPDATE_COUNTERS_AND_NOTIFY:
				// Always reports 0 rows. Feedback counters are updated with null ids before the
				// summary counters are posted.
				returnedCount = 0;
				try {
					DbManager.getInstance().updateFeedbackCounters(null);
					DbManager.getInstance().updateCountersAndNotify();
				} catch (SQLException xe) {
					historyError = new HistoryError(HistoryStatus.INTERNAL_ERROR, HistoryErrorCause.SQL_EXCEPTION, xe);
				}
				break;
			//endregion

			//region Insert Test Data
			case INSERT_TEST_DATA:
				// Does no work and succeeds with 0 rows.
				returnedCount = 0;
				break;
			//endregion

			//region Insert Data
			case INSERT_DATA:
				returnedCount = 0;
				try {
					// payload must be a ScanRecord; a failed cast is not caught here and escapes
					// run().
					DbManager.getInstance().insertDataAndCleanup((ScanRecord)payload, count, sentConfirmed);
					// Set only after the insert returns, so an SQLException leaves the count at 0.
					returnedCount = 1;
				} catch (SQLException xe) {
					historyError = new HistoryError(HistoryStatus.INTERNAL_ERROR, HistoryErrorCause.SQL_EXCEPTION, xe);
				}
				break;
			//endregion

			//region Cleanup Data
			case CLEANUP_DATA:
				try {
					// count is the number of rows to keep; the result is the number trimmed.
					returnedCount = DbManager.getInstance().cleanup(count);
				} catch (SQLException xe) {
					historyError = new HistoryError(HistoryStatus.INTERNAL_ERROR, HistoryErrorCause.SQL_EXCEPTION, xe);
					returnedCount = 0;
				}
				break;
			//endregion

			//region Delete Data
			case DELETE_DATA:
				try {
					returnedCount = DbManager.getInstance().deleteData(ids);
				} catch (SQLException xe) {
					historyError = new HistoryError(HistoryStatus.INTERNAL_ERROR, HistoryErrorCause.SQL_EXCEPTION, xe);
					returnedCount = 0;
				}
				break;
			//endregion

			//region DELETE_FEEDBACK
			case DELETE_FEEDBACK:
				// ids hold _ID_DATA values; if ids is null or empty, all feedback is deleted.
				try {
					returnedCount = DbManager.getInstance().deleteFeedback(ids);
				} catch (SQLException xe) {
					historyError = new HistoryError(HistoryStatus.INTERNAL_ERROR, HistoryErrorCause.SQL_EXCEPTION, xe);
					returnedCount = 0;
				}
				break;
			//endregion

			//region Mark Unsent
			case MARK_UNSENT:
				try {
					// null or empty ids mark every row.
					returnedCount = DbManager.getInstance().markUnsent(ids);
				} catch (SQLException xe) {
					historyError = new HistoryError(HistoryStatus.INTERNAL_ERROR, HistoryErrorCause.SQL_EXCEPTION, xe);
					returnedCount = 0;
				}
				break;
			//endregion

			//region Export Data
			case EXPORT_DATA:
				try {
					// This break leaves the switch from inside the try, and the job then succeeds
					// with 0 rows.
					if(payload == null) { // nothing to export without an export request
						returnedCount = 0;
						break;
					}

					// payload must be an ExportRequest; the row count comes from the session
					// export.
					returnedCount = DbManager.getInstance().exportData(ids, (ExportRequest)payload, new
							ResponseCallback(13, this));
				} catch (SQLException xe) {
					historyError = new HistoryError(HistoryStatus.INTERNAL_ERROR, HistoryErrorCause.SQL_EXCEPTION, xe);
					returnedCount = 0;
				} catch (IOException xe) {
					historyError = new HistoryError(HistoryStatus.INTERNAL_ERROR, HistoryErrorCause.IO_EXCEPTION, xe);
					returnedCount = 0;
				}
				break;

			//endregion

			default:
				// Reached only by a constant without a case; running then stays true and no
				// notification is sent.
				throw new IllegalArgumentException("Internal Error: Unknown command '" + command + "'.");
		}
		setRunning(false);

		// Each completed run reports exactly one outcome, either success with a count or an error.
		if(historyError == null) setStatusAndNotify(DbJobState.SUCCESS, returnedCount);
		else {
			LOG.warn("DBJob.run(): %S", historyError);
			setErrorAndNotify(DbJobState.ERROR, historyError);
		}
	}
	//endregion
}
