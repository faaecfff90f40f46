/*
 * Shows the scan history in a RecyclerView and manages multi-selection with an action mode plus
 * menus for details, delete, CSV export and resend. The host activity must implement
 * FragmentListener; its HistoryState holds the selected ids, the action-mode flag and any
 * selection saved across re-creation. onActivityCreated builds the adapter, list and
 * SelectionHelper, then refresh(true) restarts loader 0. ScanDataLoader reads the records while
 * holding the DbManager lock, and onLoadFinished hands them to showHistory. showHistory updates
 * the title and adapter, restores a saved selection, and calls refresh(false) to update menus and
 * the empty view. Dialogs confirmed with the positive button hand the selected database ids to the
 * host's deleteItems, exportItems or resendItems.
 */
package com.milerio.android.bluescanner.historyview;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.collection.LongSparseArray;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lib.core.android.content.loader.ListLoader;
import lib.core.android.scanner.DataManager;
import lib.core.android.scanner.common.ExportFormat;
import lib.core.android.scanner.common.fragment.ExtendedFragment;
import lib.core.android.scanner.database.DbManager;
import lib.core.android.scanner.database.DbSession;
import lib.core.android.scanner.database.ScanRecord;
import lib.core.android.scanner.history.ActionModeHelper;
import lib.core.android.scanner.history.DeleteDialogFragment;
import lib.core.android.scanner.history.ExportDialogFragment;
import lib.core.android.scanner.history.HistoryAdapter;
import lib.core.android.scanner.history.HistoryDataSet;
import lib.core.android.scanner.history.HistoryState;
import lib.core.android.scanner.history.ResendDialogFragment;
import lib.core.android.scanner.history.SelectionHelper;
import lib.core.android.scanner.history.SelectionRestorer;
import lib.core.android.scanner.history.StateProvider;
import app.logging.Logger;
import lib.ui.widget.menu.util.MenuItemUtils;

import com.milerio.android.bluescanner.office.R;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class HistoryViewFragment_List extends Fragment implements ExtendedFragment,
        HistoryAdapter.ClickListener, HistoryAdapter.LongClickListener, SelectionHelper.Listener,
        LoaderManager.LoaderCallbacks<List<ScanRecord>>, ActionModeHelper.Listener {

    // PUBLIC INTERFACES

    public interface FragmentListener extends StateProvider {}

    // INTERNAL CONSTANTS

    public static final Logger logger = HistoryViewActivity.LOGGER;

    // INTERNAL CLASSES

    public class MenuItemHolder {
        public MenuItem detailsItem;
        public MenuItem deleteItem;
        public MenuItem exportItem;
        public MenuItem exportCsvItem;
        public MenuItem resendItem;
        /**
         * Set only in the action-mode holder and null in the options holder; updateMenuItems uses
         * it to give only the contextual bar a selection-count title.
         */
        public ActionMode actionMode;
    }

    /**
     * Background loader that returns the record list from the shared DbSession. It locks the
     * DbManager singleton, the same monitor DBJobService holds while opening a readable database,
     * so this read and that open cannot overlap.
     */
    public static class ScanDataLoader extends ListLoader<ScanRecord> {

        public ScanDataLoader(Context context) {
            super(context);
        }

        @Override
        public List<ScanRecord> loadData() {
            DbManager dbmgr = DbManager.getInstance();
            synchronized (dbmgr) {
                DbManager.LOGGER.info("DBManager.selectDataDetails_byTsScan()");
                DbSession db = dbmgr.getDatabase();
                List<ScanRecord> rval = db.selectDataDetailsByTsScan();
                return rval;
            }
        }
    }

    // INTERNAL DATA

    public FragmentListener listener = null;
    public DataManager dataManager = DataManager.getInstance();
    public HistoryAdapter adapter = null;
    /**
     * Rebuilt from each loaded list in showHistory; openDetails looks records up in it by database
     * id.
     */
    public HistoryDataSet dataSet = null;

    // VIEWS AND MENUS

    public RecyclerView recyclerView;
    /**
     * Looked up in onActivityCreated; refresh shows either this view or recyclerView, never both.
     */
    public TextView emptyView;
    /**
     * Options-menu items. actionModeMenuItems holds the contextual items, and updateAllMenus
     * refreshes both holders together.
     */
    public MenuItemHolder optionsMenuItems = new MenuItemHolder();
    public MenuItemHolder actionModeMenuItems = new MenuItemHolder();

    // SELECTION HELPER

    public SelectionHelper selectionHelper = null;

    // PUBLIC METHODS

    @Override
    public boolean allowBack() {
        return true;
    }

    /**
     * Caches this menu's items in holder. findItem returns null for ids the menu lacks, and
     * updateMenuItems skips null entries.
     */
    public final void bindMenuItems(Menu menu, MenuItemHolder holder, ActionMode actionMode) {
        holder.actionMode = actionMode;
        holder.detailsItem = menu.findItem(R.id.menu_history_view_itDetails);
        holder.deleteItem = menu.findItem(R.id.menu_history_view_itDelete);
        holder.exportItem = menu.findItem(R.id.menu_history_view_itExport);
        holder.exportCsvItem = menu.findItem(R.id.menu_history_view_export_itCSV);
        holder.resendItem = menu.findItem(R.id.menu_history_view_itResend);
    }

    /**
     * Clears the helper's selection and the host's selected ids together so the two agree, then
     * updates menus and the empty view without reloading.
     */
    public final void clearSelection() {
        selectionHelper.clear();
        HistoryState state = listener.getState();
        state.selectedIds = new HashSet<>();
        refresh(false);
    }

    public void showHistory(List<ScanRecord> data) {
        // Returns early if results arrive before onActivityCreated has created the adapter.
        if (adapter == null) return;
        HistoryState state = listener.getState();

        // Update the title to include the total number of barcodes and how many were not sent yet
        Activity act = getActivity();
        if (act != null) {
            String title = getString(R.string.menu_scan_view_itHistory_title) + " (%s)";
            int numRecords = data.size();
            int numRecordsTransmitted = 0;
            for (ScanRecord record : data) {
                if (record != null) {
                    // A record counts as transmitted when its status for the current target is
                    // TRANSMITTED or any later constant in Status order. Null entries add to the
                    // total but never to the transmitted count.
                    if (record.getStatus(dataManager.getTransmissionTarget()).ordinal() >= ScanRecord.Status.TRANSMITTED.ordinal())
                        numRecordsTransmitted++;
                }
            }
            String msg;
            // With 5 records of which 3 count as transmitted, the unsent string is filled with 3
            // and 5; if all 5 count, the sent string gets 5. The result fills the %s slot of the
            // title.
            if (numRecordsTransmitted != numRecords) {
                msg = getString(
                        R.string.fragment_scan_view__edit_tvTotalNotSent_shorttext_unsent,
                        numRecordsTransmitted, numRecords);
            } else {
                msg = getString(
                        R.string.fragment_scan_view__edit_tvTotalNotSent_shorttext_sent,
                        numRecords);
            }
            act.setTitle(String.format(title, msg));
        }
        dataSet = new HistoryDataSet(data);
        adapter.data = data;
        adapter.notifyDataSetChanged();

        // Restore the state of the selection helper
        SelectionHelper helper = selectionHelper;
        // The host state keeps a reference to the current helper.
        state.selectionHelper = helper;
        // A saved selection is applied only once, and only into a helper that has no count yet;
        // its count, checked states and selection are copied straight in. multiChoiceState is
        // cleared afterwards so later loads do not apply it again.
        Parcelable selectionState = state.multiChoiceState;
        if (selectionState != null) {
            if (helper.count == 0) {
                SelectionHelper.SavedState savedState = (SelectionHelper.SavedState) selectionState;
                int count = helper.count = savedState.count;
                helper.checkedStates = savedState.checkedStates;
                helper.selection = savedState.selection;
                if (count > 0) {
                    // The action mode starts only when the adapter has rows. The checked rows are
                    // re-marked by a SelectionRestorer posted to the decor view, so it runs after
                    // the current work on the UI thread.
                    if (helper.adapter.getItemCount() > 0)
                        helper.startActionMode();
                    helper.activity.getWindow().getDecorView().post(new SelectionRestorer(helper));
                }
            }
            state.multiChoiceState = null;
        }
        // Finishing
        refresh(false);
    }

    public final void attachListener(Context context) {
        // Both onAttach overloads call this method; a host that does not implement
        // FragmentListener makes attaching fail with a RuntimeException.
        if (!(context instanceof FragmentListener)) {
            throw new RuntimeException(String.format("Internal Error: %s must implement OnFragmentInteractionListener", context.toString()));
        }
        listener = (FragmentListener) context;
        logger.debug("onAttach: listener attached %s", listener);
    }

    /**
     * Returns the database ids of the selected rows, taken from the keys of the helper's selection
     * map, which a LongSparseArray keeps in ascending order. A null map gives an empty array.
     */
    public final long[] getSelectedIds() {
        long[] rval;
        final LongSparseArray<Integer> positions = selectionHelper.selection;
        if (positions == null)
            rval = new long[0];
        else {
            final int size = positions.size();
            rval = new long[size];
            for (int ii = 0; ii < size; ii++)
                rval[ii] = positions.keyAt(ii);
        }
        return rval;
    }

    public final void openDetails(long dbid) {
        HistoryState state = listener.getState();
        // selectedRecord becomes null when the id is not in the current data set.
        state.selectedRecord = dataSet.records.indexOfKey(dbid) >= 0 ? dataSet.records.get(dbid, null) : null;

        // Open the detail activity
        Intent detailIntent = new Intent(getActivity().getApplicationContext(), HistoryViewActivity_Detail.class);
        detailIntent.putExtra(HistoryState.EXTRA_STATE, (Parcelable) state);
        startActivity(detailIntent);
    }

    public final void updateMenuItems(MenuItemHolder holder) {
        HistoryState state = listener.getState();
        // Details is enabled only when exactly one id is selected; delete, export and resend need
        // only a non-empty list.
        boolean hasItems = (adapter.getItemCount() > 0);
        int selectionSize = state.selectedIds.size();

        if (holder.detailsItem != null)
            MenuItemUtils.setEnabled(holder.detailsItem, hasItems && (selectionSize == 1));
        if (holder.deleteItem != null)
            MenuItemUtils.setEnabled(holder.deleteItem, hasItems);
        if (holder.exportItem != null)
            MenuItemUtils.setEnabled(holder.exportItem, hasItems);
        if (holder.resendItem != null)
            MenuItemUtils.setEnabled(holder.resendItem, hasItems);

        // Hide / show menu items depending on transmission type
        if (dataManager.getTransmissionType().ordinal() == 1) {
            if (holder.detailsItem != null)
                holder.detailsItem.setVisible(false);
        }

        // Update title, but only for contextmenus, not options menu!
        if (holder.actionMode != null) {
            // Only the action-mode holder gets a title, and that title shows
            // selectionHelper.count.
            holder.actionMode.setTitle(getString(R.string.barcode_history_activity_items_selected, selectionHelper.count));
        }
    }

    public final void updateAllMenus() {
        updateMenuItems(optionsMenuItems);
        updateMenuItems(actionModeMenuItems);
    }

    // COMPONENT LIFECYCLE

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Activity activity = getActivity();

        // Initialize data adapter
        setupViews();
        // The adapter is bound to the transmission type and target that are current when the
        // activity is created.
        adapter = new HistoryAdapter(activity, dataManager.getTransmissionType(), dataManager.getTransmissionTarget());
        adapter.clickListener = this;
        adapter.longClickListener = this;

        // Initialize recyclerview
        recyclerView = (RecyclerView) activity.findViewById(R.id.fragment_history_view__list_rvList);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        emptyView = (TextView) activity.findViewById(R.id.fragment_connections__list_tvListEmpty);

        // Initialize selection helper
        selectionHelper = new SelectionHelper(activity, adapter);
        // A callback is created only if the helper has none, and this fragment is always set as
        // its listener.
        if (selectionHelper.actionModeCallback == null)
            selectionHelper.actionModeCallback = selectionHelper.new ActionModeCallback();
        selectionHelper.actionModeCallback.listener = this;
        adapter.selectionHelper = selectionHelper;

        // Finishing
        refresh(true);

        // Reset the selection if the action mode is not active
        final HistoryState state = listener.getState();
        // When no action mode was active before re-creation, the old selection is cleared in a
        // posted runnable. The listener check skips that step if the fragment has detached by
        // then.
        if (!state.actionModeActive) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null)
                        clearSelection();
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachListener(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call the framework would not call onCreateOptionsMenu or
        // onPrepareOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        MenuInflater inflater = actionMode.getMenuInflater();
        inflater.inflate(R.menu.menu_history_view_action, menu);
        bindMenuItems(menu, actionModeMenuItems, actionMode);
        HistoryState state = listener.getState();
        // The flag is kept in HistoryState, so onActivityCreated keeps the selection after
        // re-creation while the action mode is open.
        state.actionModeActive = true;
        return true;
    }

    @Override
    public Loader<List<ScanRecord>> onCreateLoader(int id, Bundle args) {
        // The id and args are ignored; refresh always restarts loader 0.
        return new ScanDataLoader(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_history_view, menu);
        bindMenuItems(menu, optionsMenuItems, null);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history_view__list, container, false);
    }

    @Override
    public void onDestroyActionMode(final ActionMode actionMode) {
        // Action-mode teardown can arrive after onDetach has cleared the listener, and this check
        // avoids using it in that case.
        if (listener == null) {
            logger.warn("ChooseActionFragment: Listener not initialized!");
            return;
        }

        // The selection and the flag are cleared at once, while the list reload runs later in a
        // posted runnable.
        clearSelection();
        HistoryState state = listener.getState();
        state.actionModeActive = false;

        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                refresh(true);
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Clearing the listener makes refresh and the posted runnables do nothing once the
        // fragment is detached.
        listener = null;
    }

    @Override
    public void onDialogCancel(DialogFragment fragment, DialogInterface dialogInterface) {
        // do nothing
    }

    @Override
    public void onDialogResult(DialogFragment fragment, DialogInterface dialogInterface, int which, Bundle data) {
        if (fragment instanceof DeleteDialogFragment) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                long[] dbids = getSelectedIds();
                listener.deleteItems(dbids);
            }
        } else if (fragment instanceof ExportDialogFragment) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // The format arrives as an ordinal under ARG_EXPORT_FORMAT. With nothing selected
                // the count becomes the number of rows shown; for example, 0 selected of 12 rows
                // passes an empty id array and 12.
                ExportFormat format = ExportFormat.values()[data.getInt("ARG_EXPORT_FORMAT")];
                long[] dbids = getSelectedIds();
                int numDbids = dbids.length;
                if (numDbids == 0)
                    numDbids = adapter.getItemCount();
                listener.exportItems(dbids, numDbids, format);
            }
        } else if (fragment instanceof ResendDialogFragment) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                long[] dbids = getSelectedIds();
                listener.resendItems(dbids);
            }
        }
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode actionMode, int s, long l, boolean b) {
        // Get the scan data for the adapter position
        final HistoryAdapter adapter = this.adapter;
        // Maps adapter position s to its record; a null list or an out-of-range position changes
        // nothing. The record's id is toggled in state.selectedIds, so a second event for the same
        // row removes it again.
        final ScanRecord data = (adapter.data == null || s < 0 || s >= adapter.data.size()) ? null : adapter.data.get(s);

        if (data != null) {
            final HistoryState state = listener.getState();
            final Long dbid = data.getId();
            if (state.selectedIds.contains(dbid)) {
                state.selectedIds.remove(dbid);
            } else {
                state.selectedIds.add(dbid);
            }
            refresh(false);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<ScanRecord>> loader) {
        if (adapter != null) {
            // On reset the adapter is given an empty list instead of keeping the old one.
            adapter.data = new LinkedList<ScanRecord>();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadFinished(Loader<List<ScanRecord>> loader, List<ScanRecord> data) {
        showHistory(data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_history_view_itDelete) {
            // Each dialog gets the helper's selection count as ARG_ITEM_COUNT; the action itself
            // runs only later, in onDialogResult, after the positive button.
            int selectionSize = selectionHelper.count;
            DeleteDialogFragment dialog = new DeleteDialogFragment();
            Bundle data = new Bundle();
            data.putInt("ARG_ITEM_COUNT", selectionSize);
            dialog.setArguments(data);
            dialog.show(getFragmentManager(), "delete_items");
        } else if (item.getItemId() == R.id.menu_history_view_export_itCSV) {
            int selectionSize = selectionHelper.count;
            ExportDialogFragment dialog = ExportDialogFragment.newInstance(selectionSize, ExportFormat.CSV);
            dialog.show(getFragmentManager(), "export_items");
        } else if (item.getItemId() == R.id.menu_history_view_itResend) {
            int selectionSize = selectionHelper.count;
            ResendDialogFragment dialog = new ResendDialogFragment();
            Bundle data = new Bundle();
            data.putInt("ARG_ITEM_COUNT", selectionSize);
            dialog.setArguments(data);
            dialog.show(getFragmentManager(), "resend_items");
        } else
            return super.onOptionsItemSelected(item);

        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
        if (item.getItemId() == R.id.menu_history_view_itDetails) {
            long[] dbids = getSelectedIds();
            // Details needs exactly one selected id; any other count is logged and nothing opens.
            if (dbids.length == 1)
                openDetails(dbids[0]);
            else
                logger.error("+++ ASSERT - INTERNAL ERROR: multi selection for details should be forbidden!");
        } else if (item.getItemId() == R.id.menu_history_view_itDelete) {
            int selectionSize = selectionHelper.count;
            DeleteDialogFragment dialog = new DeleteDialogFragment();
            Bundle data = new Bundle();
            data.putInt("ARG_ITEM_COUNT", selectionSize);
            dialog.setArguments(data);
            dialog.show(getFragmentManager(), "delete_items");
        } else if (item.getItemId() == R.id.menu_history_view_export_itCSV) {
            int selectionSize = selectionHelper.count;
            ExportDialogFragment dialog = ExportDialogFragment.newInstance(selectionSize, ExportFormat.CSV);
            dialog.show(getFragmentManager(), "export_items");
        } else if (item.getItemId() == R.id.menu_history_view_itResend) {
            int selectionSize = selectionHelper.count;
            ResendDialogFragment dialog = new ResendDialogFragment();
            Bundle data = new Bundle();
            data.putInt("ARG_ITEM_COUNT", selectionSize);
            dialog.setArguments(data);
            dialog.show(getFragmentManager(), "resend_items");
        } else
            return false;

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Both holders are refreshed whenever either menu is prepared.
        updateAllMenus();
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        updateAllMenus();
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    // FRAGMENT METHODS

    public void refresh(boolean resetLoader) {
        // Does nothing while detached, since the host state and the menus both need the listener.
        if (listener == null)
            return;

        // restartLoader drops any running load and starts a new one, whose result arrives in
        // onLoadFinished.
        if (resetLoader)
            getLoaderManager().restartLoader(0, null, this);

        if (listener == null)
            logger.warn("ChooseActionFragment: Listener not initialized!");
        else
            updateAllMenus();

        // A missing adapter counts as empty: the empty text is shown and the list hidden, and the
        // reverse when there are rows.
        boolean isEmpty = (adapter == null) || (adapter.getItemCount() == 0);
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        attachListener(activity);
    }

    /**
     * Empty hook called from onActivityCreated before the adapter and list are set up.
     */
    public void setupViews() {
    }
}
