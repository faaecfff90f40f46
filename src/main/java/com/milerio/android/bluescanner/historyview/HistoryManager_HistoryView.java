/*
 * Routes database job state changes to the history view and keeps export results in the view
 * model. Each job type maps to one view callback, which fires only while the manager is started.
 * On start, the job whose id the view model holds is looked up in the job cache and replayed
 * through the same dispatch, so a view that was stopped catches up with that job's state.
 */
package com.milerio.android.bluescanner.historyview;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import config.HistoryConfig;

import com.milerio.android.bluescanner.historyservice.HistoryManagerBase;

import dbjobs.CachedJob;
import dbjobs.DbJob;
import dbjobs.JobState;

/**
 * {@link HistoryManagerBase} subclass for the history view.
 */
public class HistoryManager_HistoryView extends HistoryManagerBase {

    /**
     * Supplied by the caller; the tracked job id, the export job and the export state used below
     * live here rather than in this manager.
     */
    @NonNull
    public final HistoryViewModel viewModel;

    /**
     * The HistoryView interface.
     */
    public interface HistoryView extends HistoryListener {
        void markUnsent(@NonNull DbJob markJob);
        void deleteData(@NonNull DbJob deleteJob);
        void insertTestData(@NonNull final DbJob insertJob);
        void exportData(@NonNull DbJob exportJob, @Nullable final JobState exportState);
    }

    /**
     * Defines a new instance of {@link HistoryManager_HistoryView} for the given {@link HistoryView}.
     *
     * @param owner The lifecycle owner.
     * @param view The HistoryView interface.
     * @param viewModel The HistoryViewModel instance.
     */
    public HistoryManager_HistoryView(@NonNull final LifecycleOwner owner, @NonNull final HistoryView view, @NonNull final HistoryViewModel viewModel) {
        super(owner, view, HistoryConfig.PASSIVE_MODE);
        this.viewModel = viewModel;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onDbJobStateChanged(final int dbJobId, @NonNull DbJob dbJob) {
        LOG.debug("%s.onDbJobStateChanged(): #%d, %s", this.getClass().getSimpleName(), dbJobId, dbJob.toString());

        // Both delete types share one callback; types not listed here are ignored.
        switch (dbJob.type) {

            case MARK_UNSENT:
                if(isStarted()) {
                    ((HistoryView) listener).markUnsent(dbJob);
                }
                break;

            case DELETE_DATA:
            case DELETE_FEEDBACK:
                if(isStarted()) {
                    ((HistoryView) listener).deleteData(dbJob);
                }
                break;

            case EXPORT_DATA:
                // only a current export job that differs from the given one is updated
                final DbJob currentJob = viewModel.exportJob;
                // Nothing happens when no export job is tracked, so export updates for an idle
                // view model are dropped; a job equal to the current one is skipped too.
                if(currentJob != null && !currentJob.equals(dbJob)) {
                    // fill current job
                    final DbJob filledJob = viewModel.exportJob;
                    filledJob.type = dbJob.type;
                    filledJob.state = dbJob.state;
                    filledJob.progress = dbJob.progress;
                    filledJob.result = dbJob.result;
                    if(isStarted()) {
                        final JobState exportState;
                        // The state is read while holding the view model's monitor, so the read is
                        // exclusive with any code synchronizing on the same view model.
                        synchronized (viewModel) {
                            exportState = viewModel.exportState;
                        }
                        ((HistoryView) listener).exportData(dbJob, exportState);

                    }
                }
                break;

            case INSERT_TEST_DATA:
                if(isStarted()) {
                    ((HistoryView) listener).insertTestData(dbJob);
                }
                break;

            default:
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onStart(@NonNull LifecycleOwner owner) {
        super.onStart(owner);

        // get db job from cached jobs
        final int dbJobId = viewModel.getDbJobId();

        // The cache holds a single job, which is replayed only when its id matches the view
        // model's id; for example, view model id 7 with cached id 9 replays nothing.
        final CachedJob cachedJob = connectionManager.database.jobCache.cachedJob;
        DbJob dbJob = null;
        if(cachedJob != null && cachedJob.jobId == dbJobId) {
            dbJob = cachedJob.getJob();
        }
        if(dbJob != null) {
            onDbJobStateChanged(dbJobId, dbJob);
        }
    }
}
