/*
 * Snapshot of one database job's command, state, affected row count and error, carried by
 * DB_JOB_STATE_CHANGED events and parcelled in field order.
 */
package app.db.job;

import android.os.Parcel;
import android.os.Parcelable;

import app.connection.HistoryError;
import app.util.ParcelUtils;
import app.common.CreatorFactory;

import java.util.Locale;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class DbJobStatus implements Parcelable {

	//region 1. Data Members

	public DbJobCommand command;

	/** the current state of this database job */
	public DbJobState state;

	/** number of rows affected by the job */
	public int rows;

	// DbJob fills this with an OK, UNSPECIFIED error on success; equals dereferences it, so it
	// must not be null.
	public HistoryError error;

	//endregion

	//region 2. Equals, Writing

	@Override public boolean equals(Object obj) {
		if(obj instanceof DbJobStatus)
			return command == ((DbJobStatus)obj).command && state == ((DbJobStatus)obj).state && rows == ((DbJobStatus)obj).rows && error.equals(((DbJobStatus)obj).error);
		else return false;
	}

	@Override public final int describeContents() {return 0;}

	@Override public String toString() {
		// An error state shows status and cause instead of rows, e.g. "ERROR  err=INTERNAL_ERROR,
		// cause=SQL_EXCEPTION"; otherwise "SUCCESS  rows=3".
		if(state == DbJobState.ERROR) return state.name() + "  err=" + error.status.name() + ", cause=" + error.cause.name();
		else return String.format(Locale.US, "%s  rows=%d", state.name(), rows);
	}

	// The read side of the Parcel must consume fields in this same order.
	@Override public void writeToParcel(final Parcel dest, final int flags) {
		ParcelUtils.writeEnum(dest, command);
		ParcelUtils.writeEnum(dest, state);
		dest.writeInt(rows);
		dest.writeParcelable(error, flags);
	}

	public static final Creator<DbJobStatus> CREATOR = new CreatorFactory(9);

	//endregion
}
