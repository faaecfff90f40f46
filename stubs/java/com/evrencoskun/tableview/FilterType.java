/*
 * Stand-in for the filter types of com.evrencoskun.tableview (not served).
 */
package com.evrencoskun.tableview;

public enum FilterType {
    ALL,
    COLUMN
}
