package app.filesync;

/**
 * Persisted by constant name, so renaming a constant makes stored values fall back to
 * NotSynchronized.
 */
public enum SyncState
{
	/** Unspecified => the synchronization process will figure out the state */
	NotSynchronized,

	/** The synchronization file is not applicable => it will be ignored */
	NotApplicable,

	/** The synchronization file has been processed */
	Synchronized
}
