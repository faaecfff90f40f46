package holder;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.milerio.android.bluescanner.office.R;
import com.milerio.android.mlkitocrscanner.activity.OCRScannerActivity;

import selection.SelectionContext;

/**
 * The views of a field row in the form editor: type icon and name, delete icon, and the group of
 * the field's property editors ({@link #data}). In the OCR scanner it holds the button bar: script,
 * select all/none and confirm.
 */
public final class FieldItemHolder {
    public ImageView typeIcon;
    public TextView typeLabel;
    public ImageView deleteIcon;
    public Object data;

    public OCRScannerActivity activity;
    public ImageButton scriptModelButton;
    public ImageButton selectAllButton;
    public ImageButton confirmButton;

    /** Names the chosen script on the script button. */
    public void updateScriptModelButton() {
        final String[] entries = activity.getResources().getStringArray(R.array.mlkitocr_script_model_entries);
        scriptModelButton.setContentDescription(entries[activity.settingsViewModel.script.ordinal()]);
    }

    /** Brings the buttons up to date: the script, and whether select all/none clears the selection. */
    public void refresh() {
        updateScriptModelButton();
        final SelectionContext context = activity.overlayView != null ? activity.overlayView.selectionContext : null;
        final int elementCount = context != null && context.graphic != null ? context.graphic.elementCount : 0;
        final boolean allSelected = elementCount > 0 && elementCount == context.selected.size;
        selectAllButton.setActivated(allSelected);
        selectAllButton.setContentDescription(activity.getString(allSelected ? R.string.mlkitocr_select_none : R.string.mlkitocr_select_all));
    }
}
