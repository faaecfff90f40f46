package app.history;

import androidx.collection.LongSparseArray;

import history.SelectionManager;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseBooleanArray;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import app.config.AppConfiguration;
import app.db.job.DbJob;
import app.db.job.DbJobStatus;
import app.db.job.ExportRequest;
import app.db.job.ScanRecord;
import app.util.ExtraKeyBuilder;
import app.util.ParcelUtils;
import mlkit.camera.ParcelCreator;
import scanresponse.CustomResponse;
import scanresponse.ResponseMessage;
import scanresponse.ResponseView;

/**
 * The local activity view state that stores non repeatable settings that must be shared across
 * all activity components. This class also provides a static inner class with the keys to
 * identify a specific historical view state, and the utility methods to save the state of the
 * history view activity.
 */
public final class HistoryViewState implements Parcelable, ResponseView {

    /** The identification keys for manipulate the history view states */
    private static final class Keys {
        /** The state key */
        private static final String STATE = "STATE";
        /** The state field key */
        private static final String FIELD_STATE = "FIELD_STATE";
        /** The multiple choice fields key */
        private static final String MULTI_CHOICE = "FIELD_MULTI_CHOICE";
    }

    /** The history view state identifier to be passed between activities */
    public static final String STATE_KEY = ExtraKeyBuilder.buildKey(HistoryViewState.class, Keys.STATE);

    /** The Parcelable creator */
    public static final Creator<HistoryViewState> CREATOR = new ParcelCreator(2);

    // The field of the state view
    public boolean dirty;
    /**
     * Use the synchronized getState and setState; direct field access bypasses that lock.
     */
    public int state;
    public DbJobStatus exportStatus;
    public ExportRequest exportRequest;
    public ExportMode exportMode;
    public SelectionManager selector;
    public Parcelable multiChoice;
    public boolean actionMode;
    /**
     * Holds the rowId values of selected records as Long. It is written with writeSerializable, so
     * the set must stay serializable.
     */
    public Set selectedIds;

    /**
     * The record whose response details are shown; it is set just before this state goes into an
     * intent.
     */
    public ScanRecord clickedItem;
    public boolean enabled;

    /**
     * The history view state default contructor. Initialize the fields to default values.
     */
    public HistoryViewState() {
        AppConfiguration.getInstance();
        this.dirty = false;
        this.state = DbJob.NO_INDEX;
        this.exportStatus = null;
        this.exportRequest = null;
        this.exportMode = null;
        this.selector = null;
        this.multiChoice = null;

        this.actionMode = false;
        // Starts empty, not null, so callers can query and add without null checks.
        this.selectedIds = new HashSet();
        this.clickedItem = null;
        this.enabled = true;
    }

    /* (non-Javadoc)
     * @see scanresponse.ResponseView#showResponse(scanresponse.ResponseMessage)
     */
    @Override
    public void showResponse(ResponseMessage newResponse) {
        // nothing to do
    }

    /* (non-Javadoc)
     * @see scanresponse.ResponseView#clear()
     */
    @Override
    public void clear() {
        // nothing to do
    }

    /* (non-Javadoc)
     * @see scanresponse.ResponseView#setVisible(boolean)
     */
    @Override
    public void setVisible(boolean visible) {
        // nothing to do
    }

    /* (non-Javadoc)
     * @see scanresponse.ResponseView#setBusy(boolean)
     */
    @Override
    public void setBusy(boolean busy) {
        // nothing to do
    }

    /* (non-Javadoc)
     * @see scanresponse.ResponseView#setEnabled(boolean)
     */
    @Override
    public void setEnabled(boolean enabled) {
        // enabled is what isReady reports.
        this.enabled = enabled;
    }

    /* (non-Javadoc)
     * @see scanresponse.ResponseView#isVisible()
     */
    @Override
    public boolean isVisible() {
        return false;
    }

    /* (non-Javadoc)
     * @see scanresponse.ResponseView#isBusy()
     */
    @Override
    public boolean isBusy() {
        return true;
    }

    /* (non-Javadoc)
     * @see scanresponse.ResponseView#getResponse()
     */
    @Override
    public ResponseMessage getResponse() {
        // The clicked record's response, built as the scan view builds its own.
        return new CustomResponse(AppConfiguration.getInstance().prefs.context, this.clickedItem);
    }

    /* (non-Javadoc)
     * @see scanresponse.ResponseView#isReady()
     */
    @Override
    public boolean isReady() {
        return this.enabled;
    }

    /**
     * Returns the current activity state. This method is thread safe with the Job Handler callback.
     * @return The current state
     */
    public synchronized int getState() {
        return this.state;
    }

    /**
     * Sets the current activity state. This method is thread safe with the Job Handler callback.
     * @param state
     *            The new state
     */
    public synchronized void setState(int state) {
        this.state = state;
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order defines the parcel layout, and CREATOR must read fields in exactly this
        // order. Booleans take one byte each. selector and multiChoice are not written.
        dest.writeByte((byte) (this.dirty ? 1 : 0));
        dest.writeInt(this.state);
        dest.writeParcelable(this.exportStatus, flags);
        dest.writeParcelable(this.exportRequest, flags);
        ParcelUtils.writeEnum(dest, this.exportMode);
        dest.writeByte((byte) (this.actionMode ? 1 : 0));
        // The cast holds for the HashSet created in the constructor; a Set that is not
        // Serializable would fail here.
        dest.writeSerializable((Serializable) this.selectedIds);
        dest.writeParcelable(this.clickedItem, flags);
        dest.writeByte((byte) (this.enabled ? 1 : 0));
    }

    /**
     * Saves the activity state on the specified Bundle object.
     * @param savedInstanceState
     *            The Bundle for storing the state view
     */
    public void saveState(Bundle savedInstanceState) {
        // put the state view
        savedInstanceState.putParcelable(Keys.FIELD_STATE, this);
        // put the multi choice mode
        final SelectionManager selection = this.selector;
        // The selection goes into a separate MULTI_CHOICE entry, and only while a
        // SelectionManager is attached; otherwise that key is absent.
        if (selection != null) {
            final CheckedItemsState checked = new CheckedItemsState();
            checked.checkedItemCount = selection.checkedCount;
            // Cloned so the saved copy no longer follows changes to the live selection.
            checked.checkStates = selection.checkedPositions.clone();
            final LongSparseArray<Integer> checkedIds = selection.checkedIds;
            // A null checkedIds stays null in the copy and is parcelled as size -1.
            if (checkedIds != null) {
                checked.checkedIds = checkedIds.clone();
            }
            savedInstanceState.putParcelable(Keys.MULTI_CHOICE, checked);
        }
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        // Only the selection fields are printed.
        builder.append(String.format(Locale.getDefault(), "actionMode = %b\n", this.actionMode));
        builder.append(String.format(Locale.getDefault(), "selectedIds = %s\n", this.selectedIds));
        return builder.toString();
    }

}
