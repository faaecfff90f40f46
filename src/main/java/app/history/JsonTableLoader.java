/*
 * Fills a table view from a JSON array of arrays. The first inner array becomes the column
 * headers, and each later one becomes a row whose header is its number and whose cells keep their
 * JSON row and column indexes. Each list is set on its adapter, and the row header and cell lists
 * are also copied into the owner of every registered data-set listener. Finally, the corner view
 * is created, shown or hidden to match the table's contents.
 */
package app.history;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import camera.ResolutionKey;
import camera.TypedValue2;
import camera.TypedValueAlt;

import com.evrencoskun.tableview.TableView;
import com.milerio.android.bluescanner.office.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import com.evrencoskun.tableview.TableDataAdapter;
import com.evrencoskun.tableview.TableDataListener;

public final class JsonTableLoader extends TableDataAdapter {
    // The first JSON row holds the column headers, every following row one table row.
    public final void loadTable(JSONArray json) throws JSONException {
        ArrayList headers = new ArrayList();
        ArrayList rows = new ArrayList();
        ArrayList cells = new ArrayList();

        // An empty array, or a first element that is not an array, makes getJSONArray throw
        // JSONException before any adapter is touched.
        JSONArray firstRow = json.getJSONArray(0);
        for (int col = 0; col < firstRow.length(); col++) {
            // optString yields a string for any cell instead of throwing, so rows may differ in
            // length and hold values that are not strings.
            String value = firstRow.optString(col);
            headers.add(new TypedValue2(5, value));
        }

        for (int row = 1; row < json.length(); row++) {
            JSONArray jsonRow = json.getJSONArray(row);
            // Row labels use the JSON index: the row right after the headers is labelled 1, the
            // next one 2.
            rows.add(new TypedValueAlt(5, String.valueOf(row)));
            ArrayList cellRow = new ArrayList();
            cells.add(cellRow);

            for (int col = 0; col < jsonRow.length(); col++) {
                String value = jsonRow.optString(col);
                // Cells keep the JSON row index, so the first data row is row 1 here even though
                // its position in cells is 0.
                cellRow.add(new ResolutionKey(value, row, col));
            }
        }

        columnHeaderItems = headers;
        columnHeaderAdapter.setItems(columnHeaderItems);

        this.rowHeaderItems = rows;
        rowHeaderAdapter.setItems(rows);
        ArrayList rowHeaders = this.rowHeaderItems;
        ArrayList rowListeners = this.dataSetListeners;
        if (rowListeners != null) {
            for (TableDataListener listener : (ArrayList<TableDataListener>) rowListeners) {
                // Each listener's owner gets its own copy of the list, so adding or removing items
                // in one list doesn't change the others.
                listener.owner.rowHeaderItems = new ArrayList<>(rowHeaders);
            }
        }

        cellItems = cells;
        cellAdapter.setItems(cellItems);
        ArrayList allCells = cellItems;
        ArrayList cellListeners = this.dataSetListeners;
        if (cellListeners != null) {
            for (TableDataListener listener : (ArrayList<TableDataListener>) cellListeners) {
                listener.owner.cellItems = new ArrayList<>(allCells);
            }
        }

        // The corner view is built only once, when headers exist and either showCornerView is set
        // or there are rows and cells; after that only its visibility follows whether there are
        // rows.
        if (cornerView == null) {
            if (!headers.isEmpty()) {
                TableView tableView = this.tableView;
                if (tableView != null && (tableView.showCornerView || !rows.isEmpty() && !cells.isEmpty())) {
                    tableView = this.tableView;
                    cornerView = LayoutInflater.from(tableView.getContext()).inflate(R.layout.table_view_corner_layout, tableView, false);
                    this.tableView.addView(
                            cornerView,
                            new FrameLayout.LayoutParams(
                                    cornerWidth,
                                    cornerHeight,
                                    this.tableView.getGravity()
                            )
                    );
                }
            }
        } else if (!rows.isEmpty()) {
            // 0 is View.VISIBLE and 8 is View.GONE.
            cornerView.setVisibility(0);
        } else {
            cornerView.setVisibility(8);
        }
    }
}
