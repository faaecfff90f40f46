/*
 * Reacts to database job status reports for the history screen. For export jobs it copies the
 * incoming status into the model's stored status. While attached, it then drives the export
 * dialog: progress updates the bar, success dismisses the dialog and saves or shares the file
 * according to the screen's export mode, and error dismisses it and shows an abort dialog.
 * Successful mark-unsent, test-data and delete jobs reload the history list and refresh the
 * screen. On attach, it looks for the queue's pending task and, if its index matches the model's
 * state value, feeds that job's status through the same handler.
 */
package app.history;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.text.Spanned;
import android.widget.Toast;

import app.capture.SaveAsParams;
import app.db.job.DbJob;
import app.db.job.DbJobState;
import app.db.job.DbJobStatus;
import app.db.job.ExportRequest;
import app.util.HtmlFormatter;
import app.util.IntentFactory;

import billing.client.ResponseHelper;

import com.milerio.android.bluescanner.historyview.ExportProgressTracker;
import com.milerio.android.bluescanner.historyview.HistoryViewActivity;
import com.milerio.android.bluescanner.office.R;

import dialog.DialogParams;

import history.ActivityScanLifecycle;
import history.ServiceMode;

public final class ExportStateListener extends ActivityScanLifecycle {
    /**
     * State shared with the history activity; the export status and request are read from it here,
     * and onAttached takes getState() as this screen's job id.
     */
    public final HistoryViewState model;

    public ExportStateListener(HistoryViewActivity historyViewActivity, HistoryViewActivity activity, HistoryViewState model) {
        super(historyViewActivity, activity, ServiceMode.PASSIVE_MODE);

        this.model = model;
    }

    @Override
    public final void onDbJobStateChanged(int jobId, DbJobStatus status) {
        ActivityScanLifecycle.LOG.debug("%s.onDbJobStateChanged(): #%d, %s", ExportStateListener.class.getSimpleName(), jobId, status.toString());
        switch (status.command) {
            case EXPORT_DATA: {
                DbJobStatus current = model.exportStatus;
                // Export reports are ignored entirely, UI included, when the model holds no export
                // status. A status equal to the stored one is also skipped, so a repeated report
                // doesn't dismiss, save or share twice.
                if (current != null && !current.equals(status)) {
                    // Keep the model's copy of the export job status up to date.
                    DbJobStatus snapshot = model.exportStatus;
                    // Fields are copied into the stored object instead of storing status itself,
                    // so the model keeps its own instance and the next equals check compares
                    // against these values.
                    snapshot.command = status.command;
                    snapshot.state = status.state;
                    snapshot.rows = status.rows;
                    snapshot.error = status.error;
                    // The model is updated even while detached; everything below needs the
                    // activity, reached through context.
                    if (isAttached()) {
                        ExportRequest request;
                        HistoryViewState state = model;
                        // The request is read under the model's lock; it may be null, and then
                        // success only dismisses the dialog.
                        synchronized (state) {
                            request = state.exportRequest;
                        }

                        HistoryViewActivity activity = (HistoryViewActivity) context;
                        switch (status.state) {
                            case PROGRESS:
                                // status.rows goes straight to setProgress, so the bar counts
                                // exported rows; a missing fragment or dialog just skips the
                                // update.
                                if (activity.exportProgress.isExporting()) {
                                    ExportProgressTracker exportProgress = activity.exportProgress;
                                    int progress = status.rows;
                                    HistoryViewActivity.ExportProgressDialog exportFragment = exportProgress.exportFragment;
                                    if (exportFragment != null) {
                                        ProgressDialog progressDialog = exportFragment.progressDialog;
                                        if (progressDialog != null)
                                            progressDialog.setProgress(progress);
                                    }
                                }
                                break;
                            case SUCCESS:
                                // The end closes the dialog even when a quick export ends before
                                // the dialog shows. A cancel drops the fragment, so a cancelled
                                // export is neither saved nor shared.
                                if (activity.exportProgress.exportFragment != null) {
                                    DialogFragment exportFragment = activity.exportProgress.exportFragment;
                                    if (exportFragment != null)
                                        exportFragment.dismiss();
                                    if (request != null) {
                                        // The export file's own name doubles as the suggested
                                        // name, and its format supplies the MIME type.
                                        SaveAsParams saveParams = new SaveAsParams(request.file, request.format.getMimeType(), request.file.getName());
                                        ExportMode mode = activity.state.exportMode;
                                        if (mode == ExportMode.SAVE) {
                                            // This break leaves the state switch, so saving never
                                            // falls through to sharing.
                                            activity.stateHelper.startSaveAs(activity, saveParams);
                                            break;
                                        }
                                        if (mode == ExportMode.SHARE) {
                                            activity.getString(R.string.commons_shareFile_intent_title);
                                            ApplicationInfo info = activity.getApplicationInfo();
                                            // The extra text names the app: a labelRes of 0 means
                                            // there is no label resource, so the non-localized
                                            // label is used instead.
                                            String shareExtraText = activity.getString(R.string.shareFile_intent_extraText_history, new Object[] {
                                                    info.labelRes == 0 ? info.nonLocalizedLabel.toString() : activity.getString(info.labelRes)
                                            });
                                            try {
                                                Intent shareIntent = IntentFactory.createShareIntent(activity, saveParams, shareExtraText);
                                                activity.startActivity(shareIntent);
                                                break;
                                            } catch (ActivityNotFoundException e) {
                                                // When no installed app handles the share intent,
                                                // only this short toast is shown.
                                                Toast.makeText(activity, R.string.commons_toast_cannot_resolve_activity, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                }
                                break;
                            case ERROR:
                                if (activity.exportProgress.exportFragment != null) {
                                    DialogFragment exportFragment = activity.exportProgress.exportFragment;
                                    if (exportFragment != null)
                                        exportFragment.dismiss();
                                }
                                // The cause builds its message for this activity, and the message
                                // is parsed as HTML so any markup in it is rendered in the dialog.
                                String errorString = status.error.cause.getMessage(activity);
                                ResponseHelper dialogBuilder = new ResponseHelper(activity);
                                dialogBuilder.setTitle(R.string.dialog_history_exportAborted_title);
                                Spanned htmlErrorString = HtmlFormatter.fromHtml(errorString);
                                ((DialogParams) dialogBuilder.target).message = htmlErrorString;
                                dialogBuilder.setPositiveButton(android.R.string.ok, null);
                                dialogBuilder.show();
                                break;
                            default:
                                break;
                        }
                    }
                }
                break;
            }
            case MARK_UNSENT:
                if (isAttached()) {
                    HistoryViewActivity thiz = (HistoryViewActivity) context;
                    // Progress and error states of these jobs change nothing on screen.
                    if (status.state == DbJobState.SUCCESS) {
                        thiz.loader.restartLoader(thiz);
                        thiz.refreshTitleAndViews();
                    }
                }
                break;
            case INSERT_TEST_DATA:
                if (isAttached()) {
                    HistoryViewActivity thiz = (HistoryViewActivity) context;
                    if (status.state == DbJobState.SUCCESS) {
                        thiz.loader.restartLoader(thiz);
                        thiz.refreshTitleAndViews();
                    }
                }
                break;
            case DELETE_DATA:
            case DELETE_FEEDBACK:
                if (isAttached()) {
                    HistoryViewActivity thiz = (HistoryViewActivity) context;
                    if (status.state == DbJobState.SUCCESS) {
                        thiz.loader.restartLoader(thiz);
                        thiz.refreshTitleAndViews();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onAttached(androidx.lifecycle.LifecycleOwner owner) {
        super.onAttached(owner);
        DbJob job = null;
        int jobId = model.getState();
        // Only the queue's pending task is checked, so a job that has already finished, or is not
        // the pending one, is not replayed.
        DbJob tmp = (DbJob) environment.dbManager.jobQueue.pendingTask;
        if (tmp != null && tmp.index == jobId) {
            job = tmp;
        }

        DbJobStatus jobStatus = null;
        if (job != null) {
            jobStatus = job.getStatusCopy();
        }

        // Replay the state of a job that is still running for this screen.
        if (jobStatus != null) {
            // The replay goes through the normal handler, so for exports it still has to pass the
            // null and equality checks above.
            onDbJobStateChanged(jobId, jobStatus);
        }
    }
}
