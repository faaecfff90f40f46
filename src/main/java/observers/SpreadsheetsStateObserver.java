/*
 * Updates the spreadsheet picker screen from two live data streams, with one observer instance per
 * kind. Kind 0 swaps the list's adapter for one that shows each Drive file's name. Kind 1 sets the
 * progress bar, the error text, the list's visibility and the create button from a
 * SheetsLoadState. Both kinds write straight to the activity's views, so neither does anything
 * until the list view exists.
 */
package observers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.google.api.services.drive.model.File;
import com.milerio.android.tecmicrosheets.activities.SpreadsheetSelectorActivity;

import java.util.ArrayList;
import java.util.List;

import app.sheets.SheetsLoadState;

/**
 * Observer of the spreadsheet picker: kind 0 lists the loaded spreadsheets (null clears the
 * list), kind 1 shows the load state (progress, error text, list and create button).
 */
public final class SpreadsheetsStateObserver implements Observer<Object> {

    public final SpreadsheetSelectorActivity activity;
    public final int kind;

    public SpreadsheetsStateObserver(SpreadsheetSelectorActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onChanged(Object value) {
        // Only listView is checked here; progressBar, errorText and createButton are used below
        // without a null check of their own.
        if (activity.listView == null) {
            return;
        }
        if (kind == 0) {
            // The cast is unchecked; a null value becomes an empty list, which shows no
            // spreadsheets.
            List<File> files = value == null ? new ArrayList<>() : (List<File>) value;
            activity.listView.setAdapter(new ArrayAdapter<File>(activity, android.R.layout.simple_list_item_1, files) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView view = (TextView) super.getView(position, convertView, parent);
                    // Each row shows the file's name instead of the adapter's default text for the
                    // File object.
                    view.setText(getItem(position).getName());
                    return view;
                }
            });
            return;
        }
        SheetsLoadState state = (SheetsLoadState) value;
        // Busy also covers REQUESTING_SCOPES, so the progress bar already shows while access
        // scopes are being requested.
        boolean busy = state == SheetsLoadState.REQUESTING_SCOPES || state == SheetsLoadState.LOADING_DATA
                || state == SheetsLoadState.FINISHING;
        activity.progressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
        // A message in the view model wins over the state's own message; if both are null, the
        // error text is hidden.
        String error = activity.viewModel.errorMessage != null ? activity.viewModel.errorMessage : state.getErrorMessage(activity);
        activity.errorText.setText(error);
        activity.errorText.setVisibility(error == null ? View.GONE : View.VISIBLE);
        // The list and the create button follow READY alone: in LOADING_DATA, for example, the
        // progress bar shows while the list is hidden and the button is disabled.
        activity.listView.setVisibility(state == SheetsLoadState.READY ? View.VISIBLE : View.GONE);
        activity.createButton.setEnabled(state == SheetsLoadState.READY);
    }
}
