package com.milerio.android.bluescanner.preference;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import app.contents.ContentsAdapter;
import app.contents.ContentsEntry;
import app.camera.MiscUtils;
import app.dialog.AccessibilityDialog;

import com.milerio.android.bluescanner.office.R;

import listeners.SelectionListener;

import widget.IabClient;

import scankey.SavedScanKeyState;

/**
 * A {@link DialogPreference} for choosing the global scan key.
 */
public class GlobalScanKeyPreference extends DialogPreference {

    /** Default key selection index. */
    public static final int DEFAULT_INDEX = 0;

    /** Spinner holder. */
    public IabClient spinnerHolder;

    /** Button in the preference widget. */
    public View clearButton;

    /** Button in the dialog. */
    public Button dialogButton;

    /** Persisted scan key value. */
    public String scanKeyValue;

    /** Accessibility enabled, true or false. */
    public boolean enabled;

    /** Selected index. */
    public int selectedIndex;

    /** Set once the accessibility dialog was shown; the saved index is then reset. */
    public boolean clearRequested;

    /**
     * Construct a new {@link GlobalScanKeyPreference}.
     * 
     * @param context
     *            required context
     * @param attrs
     *            required attributes
     */
    public GlobalScanKeyPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each constructor sets this widget layout; onBindView looks for android.R.id.button1 in
        // it.
        setWidgetLayoutResource(R.layout.preference_widget_accessibility);
    }

    /**
     * Construct a new {@link GlobalScanKeyPreference}.
     * 
     * @param context
     *            required context
     */
    public GlobalScanKeyPreference(Context context) {
        super(context);
        setWidgetLayoutResource(R.layout.preference_widget_accessibility);
    }

    /**
     * Construct a new {@link GlobalScanKeyPreference}.
     * 
     * @param context
     *            required context
     * @param attrs
     *            required attributes
     * @param defStyle
     *            required style
     */
    public GlobalScanKeyPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWidgetLayoutResource(R.layout.preference_widget_accessibility);
    }

    /**
     * Construct a new {@link GlobalScanKeyPreference}.
     * 
     * @param context
     *            required context
     * @param attrs
     *            required attributes
     * @param defStyleAttr
     *            required default style attribute
     * @param defStyleRes
     *            required default style resource
     */
    @TargetApi(21)
    public GlobalScanKeyPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setWidgetLayoutResource(R.layout.preference_widget_accessibility);
    }

    // ===== DialogPreference ===========================================================================================================================

    @SuppressLint("InflateParams")
    @Override
    public final void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        final Context context = getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);

        // Build the layout
        final View layout = inflater.inflate(R.layout.preference_dialog_global_scankey, null);

        // Hold the Spinner, get the index from currently saved scanKeyValue
        final Spinner spinner = (Spinner) layout.findViewById(R.id.preference_dialog_globalscankey_spinner);
        // Compared as the canonical decimal form of the parsed key, matching the spinner entry
        // values.
        final String scanKeyStr = String.valueOf(MiscUtils.parseIntOrZero(scanKeyValue));

        spinnerHolder = new IabClient(spinner, scanKeyStr, new SelectionListener(3, this));

        // Find the entry of the current key; the entry count if there is none
        int selection = 0;
        ContentsAdapter adapter;
        // Stops at the first entry whose value matches, or at getCount() if none does; with 5
        // entries and no match, selection ends at 5.
        while (true) {
            adapter = spinnerHolder.adapter;
            if (selection >= adapter.getCount() || ((ContentsEntry) adapter.getItem(selection)).value.equals(scanKeyStr)) {
                break;
            }
            selection++;
        }
        // Only a found entry is selected; otherwise the spinner keeps its own default position.
        if (selection >= 0 && selection < adapter.getCount()) {
            spinnerHolder.spinner.setSelection(selection);
        }

        // Remember the initial selection
        selectedIndex = selection;

        // Button of the dialog
        dialogButton = (Button) layout.findViewById(R.id.preference_dialog_globalscankey_button);
        if (dialogButton != null) {
            // The dialog button shows when an entry after the first is selected or accessibility
            // is enabled.
            final boolean visibility = (spinnerHolder.spinner.getSelectedItemPosition() > 0) || enabled;
            dialogButton.setVisibility(visibility ? View.VISIBLE : View.GONE);
            dialogButton.setOnClickListener(v -> context.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)));
        }

        // Update the dialog builder
        builder.setView(layout);
    }

    @Override
    public final void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        // Apply on positive result only
        if (positiveResult) {
            // The position can be negative or past the end; then newValue stays null and null is
            // what gets persisted.
            final int position = spinnerHolder.spinner.getSelectedItemPosition();
            ContentsEntry item = null;
            if (position >= 0) {
                final ContentsAdapter adapter = spinnerHolder.adapter;
                if (position < adapter.getCount()) {
                    item = (ContentsEntry) adapter.getItem(position);
                }
            }
            final String newValue = (item != null) ? (String) item.value : null;
            // A change listener can veto the value; then nothing is persisted, but the holder is
            // still cleared below.
            if (callChangeListener(newValue)) {
                // Captured before the value changes, so dependents are notified only when the
                // disable state actually flips.
                final boolean dependencyChanged = shouldDisableDependents();
                scanKeyValue = newValue;
                persistString(newValue);
                if (shouldDisableDependents() != dependencyChanged) {
                    notifyDependencyChange(!dependencyChanged);
                }
                updateButtonVisibility();
                updateSummary();
            }
            // Cleared only after a positive result; once null, updateButtonVisibility no longer
            // touches dialogButton.
            spinnerHolder = null;
        }
    }

    @Override
    public final void onSetInitialValue(boolean restorePersisted, Object defaultValue) {
        // When restoring, defaultValue is the fallback if nothing is persisted yet.
        scanKeyValue = (restorePersisted) ? getPersistedString((String) defaultValue) : (String) defaultValue;
        updateButtonVisibility();
        updateSummary();
    }

    // ===== Preference =================================================================================================================================

    @Override
    public final Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedScanKeyState ownState = new SavedScanKeyState(superState);
        // If cleared then save DEFAULT_INDEX, otherwise the selectedIndex
        ownState.selectedIndex = clearRequested ? DEFAULT_INDEX : selectedIndex;
        return ownState;
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state was produced by onSaveInstanceState; the wrapped parent state
        // is restored first.
        final SavedScanKeyState ownState = (SavedScanKeyState) state;
        super.onRestoreInstanceState(ownState.getSuperState());
        selectedIndex = ownState.selectedIndex;
    }

    @Override
    public final void onBindView(View view) {
        super.onBindView(view);
        clearButton = view.findViewById(android.R.id.button1);
        if (clearButton != null) {
            // Same visibility rule as updateButtonVisibility: a nonzero key or enabled
            // accessibility.
            final boolean visibility = (MiscUtils.parseIntOrZero(scanKeyValue) != 0) || enabled;
            clearButton.setVisibility(visibility ? View.VISIBLE : View.GONE);
            clearButton.setOnClickListener(v -> getContext().startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)));
        }
    }

    // ===== Helper methods =============================================================================================================================

    /**
     * Updates the visibility of the widget button and, while the dialog is prepared, of the dialog button.
     */
    public final void updateButtonVisibility() {
        if (clearButton != null) {
            final int keycode = MiscUtils.parseIntOrZero(scanKeyValue);
            final boolean visibility = (keycode != 0) || enabled;
            clearButton.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }

        if (spinnerHolder != null) {
            // Reads the live spinner position, not the remembered selectedIndex field, which this
            // local hides.
            final int selectedIndex = spinnerHolder.spinner.getSelectedItemPosition();
            // DEFAULT_INDEX, the first entry, counts as no key chosen.
            final boolean visibility = selectedIndex > DEFAULT_INDEX || enabled;
            dialogButton.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Updates the summary with the key label and, if a key is set, the accessibility state.
     */
    public final void updateSummary() {
        final Context context = getContext();

        // Keycode = [None] or [Key]
        final StringBuilder summary = new StringBuilder(MiscUtils.getKeyLabel(R.string.keycode_label_NONE_scanKey, context, scanKeyValue));

        // If a scan key is set [any keycode != 0] then show state [enabled or disabled]
        if (MiscUtils.parseIntOrZero(scanKeyValue) != 0) {
            summary.append("\n");
            summary.append(enabled ? context.getString(R.string.bluescanner_preferences_global_scankey_summary_on) : context.getString(R.string.bluescanner_preferences_global_scankey_summary_off));
        }

        setSummary(summary);
    }

    /**
     * Applies a new selection of the spinner.
     * 
     * @param global
     *            required {@link GlobalScanKeyPreference}
     * @param which
     *            selection which
     */
    public static void applySelection(GlobalScanKeyPreference global, int which) {
        // If the selection was the same as before, then no action is required
        if (which != global.selectedIndex) {
            // Open AccessibilityDialog if a modified key is selected, but isn't enabled yet
            if (global.selectedIndex == 0 && which > 0 && !global.enabled && global.getDialog() != null) {
                // Requires the preference's context to be an Activity, or the cast fails.
                final Activity context = (Activity) global.getContext();
                // Dismiss a dialog that is still shown
                final AccessibilityDialog shownDialog = (AccessibilityDialog) context.getFragmentManager().findFragmentByTag("dlg_accessibility");
                // At most one accessibility dialog is kept under this tag.
                if (shownDialog != null) {
                    shownDialog.dismiss();
                }
                // Show the Accessibility Dialog
                final AccessibilityDialog accessibilityDialog = new AccessibilityDialog(0);
                accessibilityDialog.preference = global;
                // Showing is skipped while the activity is finishing or destroyed, but
                // clearRequested is still set.
                if (!context.isFinishing() && !context.isDestroyed()) {
                    accessibilityDialog.show(context.getFragmentManager(), "dlg_accessibility");
                }
                // Makes onSaveInstanceState save DEFAULT_INDEX instead of the current selection.
                global.clearRequested = true;
            }
            // Recorded even when the accessibility dialog was shown, so the same index does not
            // trigger it again.
            global.selectedIndex = which;
            global.updateButtonVisibility();
        }
    }

}
