/*
 * Background loader that fetches the feedback entries for one history record by its data id,
 * holding the database manager's lock during the query so it doesn't overlap other code that locks
 * the same manager.
 */
package app.history;

import androidx.fragment.app.FragmentActivity;

import app.db.job.DbManager;

import java.util.ArrayList;

import loader.Loader;

public final class FeedbackLoader extends Loader {
    /**
     * Set to -1 when the detail fragment has no record; the query still runs with that id.
     */
    public final long dataId;

    public FeedbackLoader(FragmentActivity context, long dataId) {
        super(context);

        this.dataId = dataId;
    }

    @Override
    public final Object loadInBackground() {
        DbManager dbManager = DbManager.getInstance();
        long dataId = this.dataId;
        ArrayList result;
        synchronized (dbManager) {
            DbManager.LOG.debug("DBManager.selectOfficeFeedback_byIdData()");
            result = dbManager.getSession().queryFeedbackByDataId(dataId);
        }
        return result;
    }
}
