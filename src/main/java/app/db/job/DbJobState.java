package app.db.job;

/** State of a database job. */
public enum DbJobState {
	/** The job has been created but has not finished yet */
	NOT_INIT,

	/** The job is in progress */
	PROGRESS,

	/** The job is complete and successful */
	SUCCESS,

	/** The job has finished with an error */
	ERROR
}
