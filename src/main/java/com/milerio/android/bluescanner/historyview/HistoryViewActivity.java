/*
 * Shows the scan history as a RecyclerView list with a multi-select contextual action mode. Menu
 * actions become database jobs submitted through the ExportStateListener controller: delete items,
 * delete feedback, mark unsent, and export to a file in the cache directory. Delete and resend
 * first ask for confirmation, and before that for a password when the lock config requires it; a
 * successful prompt sets state.dirty, so later actions skip the prompt. The loader hands records
 * to onResult, which fills the adapter, restores a saved selection and refreshes the title, menus
 * and views. HistoryViewState survives recreation through onSaveInstanceState and onCreate.
 * exportProgress is rebuilt in each onStart and must exist before exportHistory runs.
 */
package com.milerio.android.bluescanner.historyview;

import billing.client.ResponseHelper;
import app.config.AppConfiguration;
import app.config.AppMode;
import app.config.LockConfig;
import app.config.ScannerPreferences;
import app.db.job.DbJob;
import app.db.job.DbJobCommand;
import app.db.job.DbJobStatus;
import app.db.job.ExportRequest;
import app.db.job.ScanRecord;
import app.db.job.SendState;
import ui.dialog.BaseDialog;
import ui.dialog.DialogClickListener;
import dialog.DialogParams;
import app.camera.ExportFormat;
import app.history.ActionModeCallback;
import app.history.CheckedItemsState;
import app.history.DeleteFeedbackDialog;
import app.history.DeleteItemsDialog;
import app.history.ExportItemsDialog;
import app.history.ExportMode;
import app.history.ExportStateListener;
import app.history.HistoryAdapter;
import app.history.HistoryViewHost;
import app.history.HistoryViewState;
import app.history.HistoryViewTask;
import app.history.LoaderProvider;
import app.history.ResendItemsDialog;
import history.SelectionManager;
import limits.RequestLimiter;
import app.listeners.ResultListener;
import app.logging.Logger;
import app.logging.LoggerProvider;
import menus.MenuItemHelper;
import app.dialog.PasswordConfigDialog;
import app.dialog.PasswordResult;
import app.dialog.PasswordResultListener;
import app.prefs.PreferenceStore;
import app.capture.SaveAsLauncher;
import androidx.collection.LongSparseArray;
import util.StringUtils;
import tasks.SelectionRestoreTask;
import app.util.ExtraKeyBuilder;
import app.util.HtmlFormatter;
import wrappers.ScanWrapperScanners;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spanned;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.milerio.android.bluescanner.inputform.activity.InputFormsActivity;
import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.preferences.activity.PreferencesActivity_History;

import java.io.File;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * <p>
 * History List Activity
 * </p>
 * <p>
 * This activity shows the scanned items history as list.
 * </p>
 */
public class HistoryViewActivity extends AppCompatActivity implements ResultListener, ActionMode.Callback,
    DialogClickListener, PasswordResultListener, HistoryViewHost {

    public static final Logger LOG = LoggerProvider.getLogger("ACME HistoryViewActivity");

    /**
     * Non-cancelable progress dialog for a running export. It is found again by the tag
     * "dlg_export_progress", and its negative button stops the job through ExportCancelListener.
     */
    public static class ExportProgressDialog extends DialogFragment {

        /**
         * Progress dialog.
         */
        public ProgressDialog progressDialog;

        /**
         * Constructor.
         */
        public ExportProgressDialog() {
            super();
            this.progressDialog = null;
            // Back presses and outside touches do not close it, so the user leaves the dialog
            // through the Cancel button, which also cancels the job.
            setCancelable(false);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Kept in a field so that ExportProgressTracker.isExporting can check isShowing and
            // exportHistory can reset the bar to 0 when the fragment is reused.
            this.progressDialog = new ProgressDialog(getActivity());

            this.progressDialog.setTitle(R.string.dialog_history_exportProgress_title);
            this.progressDialog.setMessage(getString(R.string.dialog_history_exportProgress_message));

            // exportHistory always sets ARG_PROGRESS_MAX, and only for a count above 0. For
            // example, exporting 3 selected items gives a horizontal bar from 0 to 3.
            if (getArguments().getInt("ARG_PROGRESS_MAX") > 0) {
                this.progressDialog.setIndeterminate(false);
                this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                this.progressDialog.setProgress(0);
                this.progressDialog.setMax(getArguments().getInt("ARG_PROGRESS_MAX"));
            } else {
                this.progressDialog.setIndeterminate(true);
            }

            // Set on the inner dialog as well, so that the dialog object ignores cancel gestures
            // too.
            this.progressDialog.setCancelable(false);

            // cancel listener
            this.progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel),
                new ExportCancelListener(this));

            return this.progressDialog;
        }
    }

    /**
     * This activity expects the {@link #EXTRA_CONFIG_ALREADY_UNLOCKED} to be set to {@code true}. It the lock-config is
     * enabled, then the password to unlock it has been asked before.
     */
    public static final String EXTRA_CONFIG_ALREADY_UNLOCKED = ExtraKeyBuilder.build(InputFormsActivity.class,
        "EXTRA_CONFIG_ALREADY_UNLOCKED");

    /**
     * Copies the relevant items of one inflated menu into a wrapper, so refreshMenus can treat the
     * options menu and the action-mode menu the same way. An id missing from that menu leaves a
     * null field, and refreshMenus skips it. actionMode is null for the options menu.
     */
    public static void bindMenuItems(Menu menu, ScanWrapperScanners ui, ActionMode actionMode) {
        ui.actionMode = actionMode;
        ui.responseItem = menu.findItem(R.id.menu_history_view_itResponseView);
        ui.testItem = menu.findItem(R.id.menu_history_view_itTestData);
        ui.deleteItem = menu.findItem(R.id.menu_history_view_itDelete);
        menu.findItem(R.id.menu_history_view_itDelete_Items);
        menu.findItem(R.id.menu_history_view_itDelete_Feedback);
        ui.exportItem = menu.findItem(R.id.menu_history_view_itExport);
        ui.resendItem = menu.findItem(R.id.menu_history_view_itResend);
    }

    /**
     * The extra is true only when started from the history preferences screen while settings are
     * locked. onCreate copies it into state.dirty on a fresh start, which skips the password
     * prompts.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, HistoryViewActivity.class);
        LockConfig lockConfig = AppConfiguration.getInstance().lockConfig;
        boolean alreadyUnlocked = (activity instanceof PreferencesActivity_History) && lockConfig.isSettingsLocked();
        intent.putExtra(EXTRA_CONFIG_ALREADY_UNLOCKED, alreadyUnlocked);
        activity.startActivity(intent);
    }

    /////////////////////////////////////////////////////////////////////////////
    // Fields

    public final AppConfiguration config;

    /**
     * State of the activity
     */
    public HistoryViewState state;
    /**
     * Created in onCreate. It submits DbJobs through its environment, and its model records the id
     * of the last submitted job, which ExportCancelListener compares with the queue's pending
     * task.
     */
    public ExportStateListener controller;

    /**
     * Separate wrappers for the options menu and the action-mode menu. Every refresh updates both.
     */
    public final ScanWrapperScanners optionsMenuItems;
    public final ScanWrapperScanners actionMenuItems;

    public HistoryAdapter adapter;
    public SelectionManager selection;

    public final LoaderProvider loader;
    public RecyclerView recyclerView;
    public TextView emptyView;
    public LinearLayout waitLayout;

    /**
     * Null until onStart, and exportHistory dereferences it without a check.
     */
    public ExportProgressTracker exportProgress;
    /**
     * Its params are written to the instance-state bundle in onSaveInstanceState.
     */
    public SaveAsLauncher stateHelper;

    /**
     * Constructor.
     */
    public HistoryViewActivity() {

        super();

        this.config = AppConfiguration.getInstance();

        this.state = null;
        this.controller = null;

        this.optionsMenuItems = new ScanWrapperScanners(6);
        this.actionMenuItems = new ScanWrapperScanners(6);

        this.adapter = null;
        this.selection = null;

        // Delivers loaded records to onResult. Its pending flag selects the plain title and the
        // wait layout in refreshTitleAndViews.
        this.loader = new LoaderProvider(1, this, this);

        this.recyclerView = null;
        this.emptyView = null;
        this.waitLayout = null;

        this.exportProgress = null;

        this.stateHelper = null;
    }

    /////////////////////////////////////////////////////////////////////////////
    // Helper
    /////////////////////////////////////////////////////////////////////////////

    public final long[] getSelectedIds() {

        long[] ids;

        // The keys of checkedIds are the ids of the checked items, in the map's key order.
        LongSparseArray<Integer> selected = this.selection.checkedIds;
        if (selected == null) {

            // No id map means nothing is selected. An empty array tells exportHistory to size the
            // export by the whole list.
            ids = new long[0];
        } else {

            int size = selected.size();
            ids = new long[size];
            for (int index = 0; index < size; ++index) {
                ids[index] = selected.keyAt(index);
            }
        }
        return ids;
    }

    public final void exportHistory(ExportFormat exportFormat) {

        // Get selected items
        long[] selectedIds = getSelectedIds();
        // With nothing selected, selectedIds stays empty and is still passed as job.ids. count
        // only sizes the progress bar and decides whether there is anything to export.
        int count = selectedIds.length;

        // If nothing is selected, the whole history is exported
        if (count == 0) {
            count = this.adapter.getItemCount();
        }
        // While an earlier export's dialog is showing, a new request is dropped without feedback.
        if (this.exportProgress.isExporting()) {
            return;
        }
        if (count > 0) {

            ExportStateListener controller = this.controller;
            ExportRequest request = new ExportRequest();
            request.format = exportFormat;
            Timestamp timestamp = new Timestamp(System.currentTimeMillis());
            // Locale.US keeps the digits of the timestamp ASCII whatever the device locale. For
            // example, a time of 14:05:09 yields "_140509" after the date part.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HHmmss", Locale.US);
            String extension;
            if (exportFormat == ExportFormat.CSV) {
                AppConfiguration configuration = AppConfiguration.getInstance();
                // The CSV extension comes from the user preference, with
                // ScannerPreferences.HISTORY_EXPORT_CSV_FILE_EXTENSION as the default. Other
                // formats use the extension they define.
                extension = StringUtils.join(".", configuration.prefs
                    .getString(R.string.bluescanner_preferences_HISTORY_EXPORT_CSV_FILE_EXTENSION, ScannerPreferences.HISTORY_EXPORT_CSV_FILE_EXTENSION));
            } else {
                extension = exportFormat.getFileExt();
            }
            String filename = StringUtils.concat("ScanItToOfficeHistory_", dateFormat.format(timestamp), extension);
            request.file = new File(getCacheDir(), filename);

            // Queue the export job
            DbJob job = new DbJob(DbJobCommand.EXPORT_DATA);
            job.ids = selectedIds;
            job.payload = request;
            // The status copy is taken before submission and is passed to onDbJobStateChanged
            // right after, so the controller reacts to the job's initial state.
            DbJobStatus status = job.getStatusCopy();
            int jobId = controller.environment.submitTask(job);
            // The id recorded here is the one ExportCancelListener matches against the pending
            // task.
            controller.model.setState(jobId);
            HistoryViewState jobState = controller.model;
            jobState.exportStatus = status;
            // Writes the request while holding the state's monitor, so any reader that locks the
            // same object sees it fully assigned.
            synchronized (jobState) {
                jobState.exportRequest = request;
            }
            controller.onDbJobStateChanged(jobId, status);

            // Show the progress dialog
            ExportProgressTracker tracker = this.exportProgress;
            Activity activity = tracker.activity;
            // A finishing or destroyed activity gets no dialog, but the job stays queued.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                Bundle args = new Bundle();
                args.putInt("ARG_PROGRESS_MAX", count);
                ExportProgressDialog fragment = tracker.exportFragment;
                // The fragment may be one that ExportProgressTracker found by tag after
                // recreation. In that case it is reused and its bar is reset instead of adding a
                // second dialog.
                if (fragment == null) {
                    tracker.exportFragment = new ExportProgressDialog();
                } else {
                    ProgressDialog progressDialog = fragment.progressDialog;
                    if (progressDialog != null) {
                        progressDialog.setProgress(0);
                    }
                }
                tracker.exportFragment.setArguments(args);
                // The tag must match the one ExportProgressTracker searches for in its
                // constructor, or a recreated activity would lose track of the dialog.
                tracker.exportFragment.show(activity.getFragmentManager(), "dlg_export_progress");
            }

        } else {

            // Reached when nothing is selected and the list is empty. An abort dialog shows the
            // empty-history text.
            String message = getString(R.string.activity_history_view__tvHistoryListEmpty);

            ResponseHelper builder = new ResponseHelper(this);
            builder.setTitle(R.string.dialog_history_exportAborted_title);
            Spanned html = HtmlFormatter.fromHtml(message);
            // The builder's target holds the dialog parameters, and the message is set there so it
            // can carry the formatted Spanned text.
            DialogParams p = (DialogParams) builder.target;
            p.message = html;
            builder.setPositiveButton(android.R.string.ok, null);
            builder.show();
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    // Options menu & ActionMode for contextual action bar
    /////////////////////////////////////////////////////////////////////////////

    public final void confirmDeleteFeedback() {

        // Shows the password prompt unless the history is already unlocked (state.dirty) or the
        // history edit lock is off. The "tag" argument comes back in onResult(PasswordResult) to
        // open the matching confirmation.
        LockConfig lockConfig = this.config.lockConfig;
        if (this.state.dirty || !lockConfig.isHistoryEditLocked()) {
            new DeleteFeedbackDialog(this.selection.checkedCount).showIfAlive(this);
        } else {
            Bundle args = new Bundle();
            args.putString("tag", "dlg_delete_feedback");
            PasswordConfigDialog.showPrompt(this, args);
        }
    }

    public final void confirmDeleteItems() {

        LockConfig lockConfig = this.config.lockConfig;
        if (this.state.dirty || !lockConfig.isHistoryEditLocked()) {
            new DeleteItemsDialog(this.selection.checkedCount).showIfAlive(this);
        } else {
            Bundle args = new Bundle();
            args.putString("tag", "dlg_delete_items");
            PasswordConfigDialog.showPrompt(this, args);
        }
    }

    public final void confirmResend() {
        LockConfig lockConfig = this.config.lockConfig;
        // Resend uses its own rule. It prompts only when not yet unlocked, a lock key is present,
        // and the LOCK_CONFIG_HISTORY_RESEND preference is set, defaulting to the resource value.
        // The history edit lock is not consulted.
        if (!this.state.dirty) {
            PreferenceStore store = lockConfig.prefs;
            boolean lockDefault = store.context.getResources()
                    .getBoolean(R.bool.bluescanner_preferences_LOCK_CONFIG_HISTORY_RESEND);
            if (lockConfig.isLockKeyPresent()) {
                if (store.preferences.getBoolean(ScannerPreferences.LOCK_CONFIG_HISTORY_RESEND, lockDefault)) {
                    Bundle args = new Bundle();
                    args.putString("tag", "dlg_resend_items");
                    PasswordConfigDialog.showPrompt(this, args);
                    return;
                }
            }
        }
        new ResendItemsDialog(this.selection.checkedCount).showIfAlive(this);
    }

    /**
     * Called when the loaded data goes away. The list is emptied so the adapter holds no stale
     * records.
     */
    @Override
    public final void onReset() {

        if (null != this.adapter) {

            this.adapter.items = new LinkedList<>();
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * The response item needs exactly one selected id, so 2 selected ids disable it. Delete,
     * export and resend need a non-empty history. The test item is always hidden. The selection
     * count here comes from state.selectedIds, while the action-mode title uses
     * selection.checkedCount.
     */
    public final void refreshMenus(ScanWrapperScanners itemWrapper) {

        int count = this.adapter.getItemCount();
        int selected = this.state.selectedIds.size();
        boolean hasHistory = count > 0;

        if (null != itemWrapper.responseItem) {
            MenuItemHelper.setEnabled((MenuItem) itemWrapper.responseItem, hasHistory && selected == 1);
        }
        if (null != itemWrapper.testItem) {
            ((MenuItem) itemWrapper.testItem).setVisible(false);
            MenuItemHelper.setEnabled((MenuItem) itemWrapper.testItem, true);
        }
        if (null != itemWrapper.deleteItem) {
            MenuItemHelper.setEnabled((MenuItem) itemWrapper.deleteItem, hasHistory);
        }
        if (null != itemWrapper.exportItem) {
            MenuItemHelper.setEnabled((MenuItem) itemWrapper.exportItem, hasHistory);
            ((MenuItem) itemWrapper.exportItem).setVisible(true);
        }
        if (null != itemWrapper.resendItem) {
            ((MenuItem) itemWrapper.resendItem).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            MenuItemHelper.setEnabled((MenuItem) itemWrapper.resendItem, hasHistory);
        }

        // In OFFICE mode the response item is hidden, on top of its enabled rule.
        switch (this.config.getCurrentAppMode()) {
            case OFFICE:
                if (null != itemWrapper.responseItem) {
                    ((MenuItem) itemWrapper.responseItem).setVisible(false);
                }
                break;

            default:
                break;
        }

        // Only the action-mode wrapper has an ActionMode, so only the contextual bar shows the
        // "items selected" title.
        if (itemWrapper.actionMode != null) {
            ((ActionMode) itemWrapper.actionMode)
                    .setTitle(getString(R.string.activity_history_view__items_selected, this.selection.checkedCount));
        }
    }

    @Override
    public final void onDialogClick(BaseDialog dialog, DialogInterface clickedListener, int clickedButton) {

        // Only the positive button acts. The delete and resend branches submit a job for the
        // current selection and record its id in the model.
        if (dialog instanceof DeleteItemsDialog) {

            if (clickedButton == DialogInterface.BUTTON_POSITIVE) {
                long[] selected = getSelectedIds();
                ExportStateListener controller = this.controller;
                DbJob job = new DbJob(DbJobCommand.DELETE_DATA);
                job.ids = selected;
                int jobId = controller.environment.submitTask(job);
                controller.model.setState(jobId);
            }

        } else if (dialog instanceof DeleteFeedbackDialog) {

            if (clickedButton == DialogInterface.BUTTON_POSITIVE) {
                long[] selected = getSelectedIds();
                ExportStateListener controller = this.controller;
                DbJob job = new DbJob(DbJobCommand.DELETE_FEEDBACK);
                job.ids = selected;
                int jobId = controller.environment.submitTask(job);
                controller.model.setState(jobId);
            }
        } else if (dialog instanceof ExportItemsDialog) {

            if (clickedButton == DialogInterface.BUTTON_POSITIVE) {
                BaseBundle args = ((ExportItemsDialog) dialog).getArguments();
                int index = args.getInt("ARG_EXPORT_FORMAT");
                // The argument is an index into ExportFormat.values(), and an index outside that
                // range throws ArrayIndexOutOfBoundsException.
                ExportFormat exportFormat = ExportFormat.values()[index];
                exportHistory(exportFormat);
            }

        } else if (dialog instanceof ResendItemsDialog) {

            if (clickedButton == DialogInterface.BUTTON_POSITIVE) {
                long[] selected = getSelectedIds();
                ExportStateListener controller = this.controller;
                DbJob job = new DbJob(DbJobCommand.MARK_UNSENT);
                job.ids = selected;
                int jobId = controller.environment.submitTask(job);
                controller.model.setState(jobId);
            }
        }
    }

    @Override // Result callback from Loader
    public final void onResult(Object result) {

        // The loader's result is the record list, and it replaces the adapter's items.
        List records = (List) result;
        if (null != this.adapter) {

            this.adapter.items = records;
            this.adapter.notifyDataSetChanged();
        }

        SelectionManager selection = this.selection;
        this.state.selector = selection;

        // selection must be restored after the adapter was initialized
        Parcelable checked = this.state.multiChoice;
        if (null != checked) {
            // The saved selection is applied only when the selection manager has nothing checked
            // yet. multiChoice is cleared afterwards, so a later reload does not apply it again.
            if (selection.checkedCount == 0) {
                CheckedItemsState checkedState = (CheckedItemsState) checked;
                int checkedCount = selection.checkedCount = checkedState.checkedItemCount;
                selection.checkedPositions = checkedState.checkStates;
                selection.checkedIds = checkedState.checkedIds;
                if (checkedCount > 0) {
                    // The action mode is updated only when the adapter has items. The restore task
                    // is posted to the window's decor view and runs later on the UI thread.
                    if (selection.adapter.getItemCount() > 0) {
                        selection.updateActionMode();
                    }
                    selection.activity.getWindow().getDecorView()
                        .post(new SelectionRestoreTask(8, selection));
                }
            }
            this.state.multiChoice = null;
        }
        refreshTitleAndViews();
    }

    public final void onItemClick(int position, View view) {

        // Clicks are ignored while the action mode is active. Tapping the status icon checks the
        // item and starts a selection. Any other tap opens the detail screen.
        if (!this.state.actionMode) {
            if (view.getId() == R.id.activity_history_view__item_ivStatus) {
                this.selection.setItemChecked(position, true, true);
            } else {
                // Show the details of the clicked item
                ScanRecord record = this.adapter.getItem(position);
                Intent intent = new Intent(this, HistoryActivity_Detail.class);
                Bundle extras = new Bundle();
                Bundle args = new Bundle();
                args.putParcelable("ARG_DATA", record);
                args.putBoolean("ARG_CLOSE_BUTTON", false);
                // The detail screen reads ARG_DATA and ARG_CLOSE_BUTTON from the intent extras.
                extras.putAll(args);
                intent.putExtras(extras);
                startActivity(intent);
            }
        }
    }

    public final void refreshTitleAndViews() {

        // Update title
        String title = null;

        // While loading, or before the adapter exists, the title has no counter.
        if (this.loader.pending || this.adapter == null) {
            title = getString(R.string.activity_history_view__title);
        } else {
            String format = getString(R.string.activity_history_view__title_with_counter);
            String status;
            // Add some information
            int success = 0;
            int total = this.adapter.getItemCount();
            if (total != 0) {
                for (ScanRecord item : (List<ScanRecord>) this.adapter.items) {
                    // Sent with a received timestamp counts as SENT_CONFIRMED, sent only counts as
                    // SENT, and anything else is UNSENT.
                    SendState sendState = item.timestampSent > 0L
                        ? (item.timestampReceived > 0L ? SendState.SENT_CONFIRMED : SendState.SENT)
                        : SendState.UNSENT;
                    switch (sendState) {
                        case SENT_CONFIRMED:
                            if (!item.feedbackError) {
                                success++;
                            }
                            break;
                        case SENT:
                            // A sent but unconfirmed item counts as a success only if it has no
                            // feedback error and no response is required.
                            if (item.feedbackError || this.config.isHistoryResponseRequired()) {
                                break;
                            }
                            success++;
                            break;
                        default:
                            break;
                    }
                }
            }
            // For example, 5 items with 3 confirmed and error-free, 1 unconfirmed while a response
            // is required, and 1 unsent give success 3. That shows the complete format with 3 and
            // 2. If all 5 succeed, the success format shows 5. An empty list gives 0 of 0 and the
            // success format.
            if (success != total) {
                status = getString(R.string.activity_history_view__title_counter_complete, success, total - success);
            } else {
                status = getString(R.string.activity_history_view__title_counter_success, success);
            }
            title = String.format(format, status);
        }
        setTitle(title);

        // Update menu items
        refreshMenus(this.optionsMenuItems);
        refreshMenus(this.actionMenuItems);

        // Update Views
        if (this.loader.pending) {
            // While loading only the wait layout is visible. Otherwise either the empty text or
            // the list is shown, never both.
            this.waitLayout.setVisibility(View.VISIBLE);
            this.emptyView.setVisibility(View.GONE);
            this.recyclerView.setVisibility(View.GONE);
        } else {
            boolean empty = this.adapter == null || this.adapter.getItemCount() == 0;
            this.waitLayout.setVisibility(View.GONE);
            this.emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
            this.recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public final boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.menu_history_view_itResponseView) {
            SelectionManager selection = this.selection;
            // The response screen needs exactly one checked item. Its position is the first key of
            // checkedPositions, and the whole state is passed along with clickedItem set.
            if (selection.checkedCount == 1) {
                int position = selection.checkedPositions.keyAt(0);
                this.state.clickedItem = this.adapter.getItem(position);
                Intent intent = new Intent(this, HistoryActivity_Response.class);
                intent.putExtra(HistoryViewState.STATE_KEY, this.state);
                startActivity(intent);
            } else {
                LOG.error("+++ ASSERT - INTERNAL ERROR: multi selection for details should be forbidden!", new Object[0]);
            }
        } else if (id == R.id.menu_history_view_itDelete_Items) {
            confirmDeleteItems();
        } else if (id == R.id.menu_history_view_itDelete_Feedback) {
            confirmDeleteFeedback();
        } else if (id == R.id.menu_history_view_itExport_saveCSV) {
            this.state.exportMode = ExportMode.SAVE;
            exportHistory(ExportFormat.CSV);
        } else if (id == R.id.menu_history_view_itExport_shareCSV) {
            this.state.exportMode = ExportMode.SHARE;
            exportHistory(ExportFormat.CSV);
        } else if (id == R.id.menu_history_view_itResend) {
            confirmResend();
        } else if (id != R.id.menu_history_view_itTestData) {
            return false;
        }
        return true;
    }

    ////////////////////////////////////////////////////////////////////////////
    // Activity
    ////////////////////////////////////////////////////////////////////////////

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Set or restore view state
        if (null == savedInstanceState) {
            this.state = new HistoryViewState();
        } else {
            // The selection is saved under a separate key and parked in multiChoice until onResult
            // can apply it to a loaded adapter.
            HistoryViewState restored = (HistoryViewState) savedInstanceState.getParcelable("FIELD_STATE");
            if (null != restored) {
                restored.multiChoice = savedInstanceState.getParcelable("FIELD_MULTI_CHOICE");
            }
            this.state = restored;
        }
        if (null == savedInstanceState) {
            // The unlock flag comes from the intent only on a fresh start. After recreation the
            // restored state keeps its own value.
            this.state.dirty = getIntent().getBooleanExtra(EXTRA_CONFIG_ALREADY_UNLOCKED, false);
        }

        setContentView(R.layout.activity_history_list);

        // Create the list adapter
        AppMode mode = this.config.getCurrentAppMode();
        boolean isRfid = this.config.isHistoryResponseRequired();
        this.adapter = new HistoryAdapter(this, mode, isRfid);
        // The adapter and the selection manager refer to each other, and the action-mode callback
        // is pointed at this activity. All of this happens before the list is attached.
        this.adapter.activity = this;

        this.selection = new SelectionManager(this, this.adapter);
        // Enable the contextual action mode for the selection
        if (this.selection.actionModeCallback == null) {
            this.selection.actionModeCallback = new ActionModeCallback(this.selection);
        }
        ((ActionModeCallback) this.selection.actionModeCallback).activity = this;
        this.adapter.selection = this.selection;

        // Find list
        this.recyclerView = findViewById(R.id.activity_history_view__rvList);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setAdapter(this.adapter);

        // Find list header and empty view
        this.emptyView = (TextView) findViewById(R.id.activity_history_view__tvHistoryListEmpty);
        this.waitLayout = (LinearLayout) findViewById(R.id.activity_history_view__layWait);

        // Start loading the history
        this.loader.initLoader(this);

        // enable Title, Actions and ListViews for first load
        refreshTitleAndViews();

        // The controller shares this activity's state object.
        this.controller = new ExportStateListener(this, this, this.state);

        // Prepare the save-as-helper
        this.stateHelper = new SaveAsLauncher(this, this, new RequestLimiter(24), savedInstanceState);

        // The posted task runs only when no action mode was active.
        if (!this.state.actionMode) {
            this.recyclerView.post(new HistoryViewTask(this, 0));
        }
    }

    @Override
    public final boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        // The action menu is bound together with its ActionMode so that refreshMenus can set the
        // title. The flag set here makes onItemClick ignore taps.
        MenuInflater menuInflater = actionMode.getMenuInflater();
        menuInflater.inflate(R.menu.menu_history_view_action, menu);
        bindMenuItems(menu, this.actionMenuItems, actionMode);
        this.state.actionMode = true;

        return true;
    }

    /////////////////////////////////////////////////////////////////////////////
    // Activity-specific methods
    /////////////////////////////////////////////////////////////////////////////

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_history_view, menu);
        bindMenuItems(menu, this.optionsMenuItems, null);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void onDestroyActionMode(ActionMode actionMode) {
        // The selection and selectedIds are cleared before the refresh so the title and menus show
        // an empty selection. The flag is reset only after that refresh.
        this.selection.clearSelection();
        this.state.selectedIds = new HashSet<>();
        refreshTitleAndViews();
        this.state.actionMode = false;
        this.recyclerView.post(new HistoryViewTask(this, 1));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Same actions as onActionItemClicked, except that unknown ids go to the superclass.
        if (id == R.id.menu_history_view_itDelete_Items) {

            confirmDeleteItems();

        } else if (id == R.id.menu_history_view_itDelete_Feedback) {

            confirmDeleteFeedback();
        } else if (id == R.id.menu_history_view_itExport_saveCSV) {
            this.state.exportMode = ExportMode.SAVE;
            exportHistory(ExportFormat.CSV);
        } else if (id == R.id.menu_history_view_itExport_shareCSV) {

            this.state.exportMode = ExportMode.SHARE;
            exportHistory(ExportFormat.CSV);
        } else if (id == R.id.menu_history_view_itResend) {
            confirmResend();
        } else if (id == R.id.menu_history_view_itTestData) {
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Both wrappers are refreshed because either menu may be on screen.
        refreshMenus(this.optionsMenuItems);
        refreshMenus(this.actionMenuItems);
        return true;
    }

    /**
     * Called to update the state of the menu items.
     */
    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        refreshMenus(this.optionsMenuItems);
        refreshMenus(this.actionMenuItems);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {

        // The state writes itself into the bundle, and the save-as helper's params go under
        // SaveAsLauncher.SAVE_AS_PARAMS_KEY.
        super.onSaveInstanceState(bundle);

        // Put current state
        this.state.saveState(bundle);
        SaveAsLauncher helper = this.stateHelper;
        bundle.putParcelable(SaveAsLauncher.SAVE_AS_PARAMS_KEY, helper.params);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Rebuilt on each start so that it picks up a progress fragment restored under its tag.
        this.exportProgress = new ExportProgressTracker(this);
    }

    @Override
    public final void onResult(PasswordResult result, Bundle args) {

        // On success the tag reopens the confirmation dialog that asked for the password, and
        // dirty is set so later actions skip the prompt. Other results do nothing.
        switch (result) {

            case PASSWORD_PROMPT_SUCCESS:
                String tag = args.getString("tag");
                if ("dlg_delete_items".equals(tag)) {
                    new DeleteItemsDialog(this.selection.checkedCount).showIfAlive(this);
                } else if ("dlg_delete_feedback".equals(tag)) {
                    new DeleteFeedbackDialog(this.selection.checkedCount).showIfAlive(this);
                } else if ("dlg_resend_items".equals(tag)) {
                    new ResendItemsDialog(this.selection.checkedCount).showIfAlive(this);
                }
                this.state.dirty = true;
                break;
            default:
                break;
        }
    }
}
