/*
 * Handles the Cancel button of the export progress dialog. It dismisses the dialog and clears the
 * activity's tracked dialog. It then takes the job id that the controller's model last recorded
 * and looks at the database job queue's pending task. That task is cancelled only when it has that
 * id, is an EXPORT_DATA job and its running flag is set.
 */
package com.milerio.android.bluescanner.historyview;

import android.app.DialogFragment;
import android.content.DialogInterface;

import app.db.job.DbJob;
import app.db.job.DbJobCommand;
import app.db.job.DbJobStatus;
import app.history.ExportStateListener;

/**
 * Click listener on the export progress dialog to handle cancellations. A running export job is cancelled.
 */
public final class ExportCancelListener implements DialogInterface.OnClickListener {

    public final HistoryViewActivity.ExportProgressDialog fragment;

    public ExportCancelListener(HistoryViewActivity.ExportProgressDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        // The cast holds because this listener is only attached by ExportProgressDialog, which is
        // hosted by HistoryViewActivity.
        HistoryViewActivity activity = (HistoryViewActivity) this.fragment.getActivity();

        DialogFragment exportFragment = activity.exportProgress.exportFragment;
        if (exportFragment != null) {
            exportFragment.dismiss();
        }
        // The tracker forgets the dialog, so the end of the cancelled export saves or shares
        // nothing.
        activity.exportProgress.exportFragment = null;

        ExportStateListener controller = activity.controller;
        int jobId = controller.model.getState();
        DbJob current = (DbJob) controller.environment.dbManager.jobQueue.pendingTask;
        DbJob job = null;
        // exportHistory stores the submitted job's id through model.setState. A pending task with
        // another id, or no pending task, means there is nothing of this export left to cancel.
        if (current == null || current.index != jobId) {
            current = null;
        }
        DbJobStatus status;
        if (current != null) {
            status = current.getStatusCopy();
        } else {
            status = null;
        }
        // Only an export job is cancelled here
        if (status != null && status.command == DbJobCommand.EXPORT_DATA) {
            DbJob running = (DbJob) controller.environment.dbManager.jobQueue.pendingTask;
            if (running != null && running.index == jobId) {
                job = running;
            }
            if (job != null) {
                boolean isRunning;
                // The running flag is read while holding the job's monitor. Cancellation is then
                // requested outside the lock.
                synchronized (job) {
                    isRunning = job.running;
                }
                if (isRunning) {
                    job.cancel();
                }
            }
        }
    }
}
