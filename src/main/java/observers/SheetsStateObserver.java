/*
 * Updates the sheet picker screen from two live data streams, with one observer instance per kind.
 * Kind 0 swaps the list's adapter for one that shows each sheet's title. Kind 1 sets the progress
 * bar, the error text, the list's visibility and the create button from a SheetsLoadState. Both
 * kinds write straight to the activity's views, so neither does anything until the sheet list
 * exists.
 */
package observers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.google.api.services.sheets.v4.model.Sheet;
import com.milerio.android.tecmicrosheets.activities.SheetSelectorActivity;

import java.util.ArrayList;
import java.util.List;

import app.sheets.SheetsLoadState;

/**
 * Observer of the sheet picker: kind 0 lists the sheets of the spreadsheet (null clears the
 * list), kind 1 shows the load state (progress, error text, list and create button).
 */
public final class SheetsStateObserver implements Observer<Object> {

    public final SheetSelectorActivity activity;
    public final int kind;

    public SheetsStateObserver(SheetSelectorActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onChanged(Object value) {
        // Only sheetsList is checked here; progressBar, errorText and createButton are used below
        // without a null check of their own.
        if (activity.sheetsList == null) {
            return;
        }
        if (kind == 0) {
            // The cast is unchecked; a null value becomes an empty list, which leaves the picker
            // with no rows.
            List<Sheet> sheets = value == null ? new ArrayList<>() : (List<Sheet>) value;
            activity.sheetsList.setAdapter(new ArrayAdapter<Sheet>(activity, android.R.layout.simple_list_item_1, sheets) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView view = (TextView) super.getView(position, convertView, parent);
                    // Each row shows the title from the sheet's properties instead of the
                    // adapter's default text for the Sheet object.
                    view.setText(getItem(position).getProperties().getTitle());
                    return view;
                }
            });
            return;
        }
        SheetsLoadState state = (SheetsLoadState) value;
        // Here busy covers only LOADING_DATA and FINISHING, so the progress bar stays hidden in
        // REQUESTING_SCOPES.
        boolean busy = state == SheetsLoadState.LOADING_DATA || state == SheetsLoadState.FINISHING;
        activity.progressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
        // A message in the view model wins over the state's own message; if both are null, the
        // error text is hidden.
        String error = activity.viewModel.errorMessage != null ? activity.viewModel.errorMessage : state.getErrorMessage(activity);
        activity.errorText.setText(error);
        activity.errorText.setVisibility(error == null ? View.GONE : View.VISIBLE);
        // The list and the create button follow READY alone: in FINISHING, for example, the
        // progress bar shows while the list is hidden and the button is disabled.
        activity.sheetsList.setVisibility(state == SheetsLoadState.READY ? View.VISIBLE : View.GONE);
        activity.createButton.setEnabled(state == SheetsLoadState.READY);
    }
}
