/*
 * Stand-in for a filter item of com.evrencoskun.tableview (not served): a text that a row must
 * contain, in any column or in one column.
 */
package com.evrencoskun.tableview;

public class FilterItem {

    public final FilterType type;
    public final int column;
    public final String query;

    public FilterItem(FilterType type, String query) {
        this(type, -1, query);
    }

    public FilterItem(FilterType type, int column, String query) {
        this.type = type;
        this.column = column;
        this.query = query;
    }
}
