/*
 * Each value selects one branch of DbJob.run.
 */
package app.db.job;

public enum DbJobCommand {
	UPDATE_COUNTERS_AND_NOTIFY,
	INSERT_TEST_DATA,
	INSERT_DATA,
	CLEANUP_DATA,
	DELETE_DATA,
	DELETE_FEEDBACK,
	MARK_UNSENT,
	EXPORT_DATA
}
