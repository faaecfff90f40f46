/*
 * Stand-in for the table adapter of com.evrencoskun.tableview (not served): holds the column
 * headers, row headers and rows of cells of a TableView and redraws it when they are set.
 */
package com.evrencoskun.tableview;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class TableDataAdapter {

    /** One of the three item lists; setting its items redraws the table. */
    public final class ItemList {
        public void setItems(List items) {
            if (tableView != null)
                tableView.refresh();
        }
    }

    public TableView tableView;
    public ArrayList columnHeaderItems = new ArrayList();
    public ArrayList rowHeaderItems = new ArrayList();
    public ArrayList cellItems = new ArrayList();
    public final ItemList columnHeaderAdapter = new ItemList();
    public final ItemList rowHeaderAdapter = new ItemList();
    public final ItemList cellAdapter = new ItemList();
    public ArrayList<TableDataListener> dataSetListeners;
    public View cornerView;
    public int cornerWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    public int cornerHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
}
