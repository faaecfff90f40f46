/*
 * Stand-in for the filter of com.evrencoskun.tableview (not served): the filter items that
 * TableView.filter applies to its rows.
 */
package com.evrencoskun.tableview;

import java.util.ArrayList;

public class Filter {

    public final TableView tableView;
    public final ArrayList<FilterItem> filterItems = new ArrayList<>();

    public Filter(TableView tableView) {
        this.tableView = tableView;
    }
}
