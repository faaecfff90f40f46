/*
 * Background loader whose result type depends on kind. Kind 0 queries feedback counts while
 * holding the database manager's lock, and returns null if the query throws SQLException. Any
 * other kind builds a form snapshot from the input form manager, so callers must cast the result
 * according to the kind they asked for.
 */
package app.history;

import android.content.Context;
import android.database.SQLException;

import app.db.job.DbManager;

import com.milerio.android.bluescanner.inputform.FormSnapshot;
import com.milerio.android.bluescanner.inputform.InputFormManager;

import java.util.ArrayList;

import loader.Loader;

public final class HistoryDataLoader extends Loader {
    // 0 loads the scan history, any other value a snapshot of the input forms.
    public final int kind;

    public HistoryDataLoader(Context context, int kind) {
        super(context);

        this.kind = kind;
    }

    @Override
    public final Object loadInBackground() {
        int kind = this.kind;
        if (kind == 0) {
            ArrayList result = null;
            try {
                DbManager dbManager = DbManager.getInstance();
                synchronized (dbManager) {
                    DbManager.LOG.debug("DBManager.selectData_All_orderByScanTimeDesc()");
                    return dbManager.getSession().queryFeedbackCounts();
                }
            } catch (SQLException e) {
                // a database error yields no result
            }

            return result;
        }

        return new FormSnapshot(InputFormManager.getInstance());
    }
}
