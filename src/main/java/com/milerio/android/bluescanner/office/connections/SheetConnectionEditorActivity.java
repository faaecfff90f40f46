/*
 * Edits the split characters of one sheet connection and the order and on/off state of its
 * additional-data columns. On first creation it copies the managed connection into the view model.
 * It builds the column list from the connection's saved pairs plus any known columns not yet
 * saved. Later recreations reuse that view model state. Nothing reaches the manager until back is
 * pressed; then the edited values are written into the managed connection and the manager is
 * notified.
 */
package com.milerio.android.bluescanner.office.connections;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.milerio.android.bluescanner.office.R;
import com.woxthebox.draglistview.DragListView;

import util.ExtraValuePair;

import java.util.ArrayList;
import java.util.List;

public class SheetConnectionEditorActivity extends AppCompatActivity {
    public static final String EXTRA_CONNECTION_ID = "EXTRA_CONNECTION_ID";

    public ConnectionEditorViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sheet_connection_editor);

        viewModel = new ViewModelProvider(this).get(ConnectionEditorViewModel.class);

        Intent intent = getIntent();
        if (intent != null) {
            // The extra holds the value of getId, the spreadsheet id and the sheet id joined by a
            // colon, and it is passed to findConnection as is.
            String spreadsheetId = intent.getStringExtra(EXTRA_CONNECTION_ID);

            // This is null only on first creation; after a configuration change the view model
            // still holds the copy and the columns, so unsaved edits are kept.
            if (viewModel.selectedConnection == null) {

                SheetConnection connection = null;

                SheetConnectionManager scm = ConnectionManager.getInstance().sheetsManager;
                synchronized (scm) {
                    SheetConnection scElement = scm.findConnection(spreadsheetId);
                    if (scElement != null) {
                        // Edits go to a copy, so the managed connection stays unchanged until back
                        // is pressed.
                        connection = new SheetConnection(scElement);
                    }
                }

                if (connection != null) {
                    viewModel.selectedConnection = connection;
                } else {
                    Toast.makeText(this, R.string.sheet_connection__toast_spreadsheet_not_found, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }

                List additionalData = viewModel.selectedConnection.getAdditionalData();
                if (additionalData != null) {
                    for (Object o : additionalData) {
                        ExtraValuePair<Long, Boolean> pair = (ExtraValuePair<Long, Boolean>) o;
                        // Badly formatted additional data: start over with the defaults
                        if (pair == null || pair.first == null || pair.second == null || SheetColumn.labelResIds.get(pair.first) == null) {
                            // Valid entries read earlier are dropped too, so a single bad pair
                            // resets the whole list to the defaults added below.
                            viewModel.columns.clear();
                            break;
                        }

                        // The saved order is kept: for example, pairs (2, true) and (0, false)
                        // give a checked SEND_TIMESTAMP row followed by an unchecked DEVICE_ID
                        // row.
                        SheetColumn column = new SheetColumn(pair.first, getString(SheetColumn.labelResIds.get(pair.first)), pair.second);
                        viewModel.columns.add(column);
                    }
                }

                // Complete with data not existing in the settings (newly added field)
                for (Long id : SheetColumn.labelResIds.keySet()) {
                    boolean exist = false;
                    for (SheetColumn column : viewModel.columns) {
                        exist |= column.id == id.longValue();
                    }

                    // Continuing that example, DEVICE_NAME and ACQUISITION_TIMESTAMP are appended
                    // unchecked, in the map's iteration order.
                    if (!exist) {
                        viewModel.columns.add(new SheetColumn(id, getString(SheetColumn.labelResIds.get(id)), false));
                    }
                }

            }

            // Runs on every creation, so the views are filled from the view model whether its
            // state is new or kept.
            SheetConnection connection = viewModel.selectedConnection;

            EditText splitChars = findViewById(R.id.activity_sheet_connection_editor__edSplitCharacters);
            splitChars.setText(connection.getSplitCharacters());

            DragListView listView = findViewById(R.id.activity_sheet_connection_editor__lvData);

            AdditionalDataAdapter adapter = new AdditionalDataAdapter(this, viewModel.columns);
            listView.setLayoutManager(new LinearLayoutManager(this));
            listView.setAdapter(adapter, true);
            listView.setCanDragHorizontally(false);
        } else {
            Toast.makeText(this, R.string.sheet_connection__toast_spreadsheet_not_found, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
    }

    @Override
    public void onBackPressed() {
        if (viewModel.selectedConnection != null) {
            // Pairs are written in the order of viewModel.columns, each with the checked flag that
            // its switch last set.
            List<ExtraValuePair<Long, Boolean>> list = new ArrayList<>(viewModel.columns.size());
            for (SheetColumn column : viewModel.columns) {
                list.add(new ExtraValuePair<>(column.id, column.checked));
            }

            EditText splitChars = findViewById(R.id.activity_sheet_connection_editor__edSplitCharacters);

            viewModel.selectedConnection.setSplitCharacters(splitChars.getText().toString());
            viewModel.selectedConnection.setAdditionalData((ArrayList) list);

            SheetConnectionManager scm = ConnectionManager.getInstance().sheetsManager;
            synchronized (scm) {
                // The connection is matched again by id under the manager's lock; if it was
                // removed in the meantime, the edits are dropped.
                SheetConnection co = scm.findConnection(viewModel.selectedConnection.getId());
                if (co != null) {
                    co.updateFrom(viewModel.selectedConnection);

                    scm.notifyListChanged(false);
                }
            }
        }

        super.onBackPressed();
    }

}
