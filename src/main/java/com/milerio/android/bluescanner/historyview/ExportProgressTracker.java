package com.milerio.android.bluescanner.historyview;

/**
 * Pairs the history activity with its export progress dialog fragment, if one exists.
 */
public final class ExportProgressTracker {

    /**
     * The activity holding the export progress.
     */
    public final HistoryViewActivity activity;

    /**
     * The fragment dialog showing the export progress.
     */
    public HistoryViewActivity.ExportProgressDialog exportFragment;

    /**
     * Constructor.
     *
     * @param activity
     *            The activity holding the export progress.
     */
    public ExportProgressTracker(HistoryViewActivity activity) {
        this.activity = activity;
        // Finds a dialog restored after recreation by the tag exportHistory uses. The result is
        // null if none is attached.
        this.exportFragment = (HistoryViewActivity.ExportProgressDialog) activity.getFragmentManager()
            .findFragmentByTag("dlg_export_progress");
    }

    /**
     * Return whether an export is already in progress.
     *
     * @return whether an export is already in progress.
     */
    public final boolean isExporting() {
        // A fragment whose dialog has not been created yet, or has been dismissed, does not count
        // as an export in progress.
        return this.exportFragment != null && this.exportFragment.progressDialog != null
                && this.exportFragment.progressDialog.isShowing();
    }

}
