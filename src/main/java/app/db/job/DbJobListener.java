/*
 * Receives job status changes, history counter summaries, inserted records and history errors.
 */
package app.db.job;

import app.connection.HistoryError;
import app.scan2.ScanRecord;

public interface DbJobListener {

	void onStatusChanged(int id, DbJobStatus status);

	void onCountersChanged(HistorySummary summary);

	void onDataInserted(ScanRecord record);

	void onError(HistoryError error);
}
