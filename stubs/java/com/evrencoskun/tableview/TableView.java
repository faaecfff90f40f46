/*
 * Stand-in for the TableView widget of com.evrencoskun.tableview, which no registry serves: a
 * scrollable table of column headers, row headers and cells taken from a TableDataAdapter, with
 * text filters. Only the members the app calls.
 */
package com.evrencoskun.tableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

public class TableView extends FrameLayout {

    public boolean showCornerView;
    public TableDataAdapter adapter;
    public TableViewListener listener;
    public Filter filter;
    public final TableLayout table;

    public TableView(Context context) {
        this(context, null);
    }

    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each cell here is a plain TextView in a TableLayout inside two scroll views, and refresh
        // rebuilds all of them, whereas the library's TableView lays out its headers and cells in
        // RecyclerViews.
        table = new TableLayout(context);
        HorizontalScrollView horizontal = new HorizontalScrollView(context);
        horizontal.addView(table);
        ScrollView vertical = new ScrollView(context);
        vertical.addView(horizontal);
        addView(vertical);
    }

    public void setAdapter(TableDataAdapter adapter) {
        this.adapter = adapter;
        adapter.tableView = this;
        refresh();
    }

    public void setTableViewListener(TableViewListener listener) {
        this.listener = listener;
    }

    public int getGravity() {
        return Gravity.TOP | Gravity.START;
    }

    /** Shows only the rows that match every item of the filter. */
    public void filter(Filter filter) {
        this.filter = filter;
        refresh();
    }

    /** The rows shown: the header row, then each row header with its cells that pass the filter. */
    public void refresh() {
        table.removeAllViews();
        if (adapter == null)
            return;
        TableRow header = new TableRow(getContext());
        header.addView(cell(""));
        for (Object item : adapter.columnHeaderItems)
            header.addView(cell(item));
        table.addView(header);
        List<?> rows = adapter.cellItems;
        for (int r = 0; r < rows.size(); r++) {
            List<?> cells = (List<?>) rows.get(r);
            if (!matches(cells))
                continue;
            TableRow row = new TableRow(getContext());
            row.addView(cell(r < adapter.rowHeaderItems.size() ? adapter.rowHeaderItems.get(r) : ""));
            for (Object item : cells)
                row.addView(cell(item));
            table.addView(row);
        }
    }

    public int getVisibleRowCount() {
        return Math.max(0, table.getChildCount() - 1);
    }

    private boolean matches(List<?> cells) {
        if (filter == null)
            return true;
        for (FilterItem item : filter.filterItems) {
            String query = item.query.toLowerCase(Locale.ROOT);
            boolean found = false;
            for (int c = 0; c < cells.size() && !found; c++) {
                if (item.type == FilterType.COLUMN && c != item.column)
                    continue;
                found = String.valueOf(cells.get(c)).toLowerCase(Locale.ROOT).contains(query);
            }
            if (!found)
                return false;
        }
        return true;
    }

    private TextView cell(Object item) {
        TextView view = new TextView(getContext());
        view.setText(String.valueOf(item));
        view.setPadding(16, 8, 16, 8);
        return view;
    }
}
