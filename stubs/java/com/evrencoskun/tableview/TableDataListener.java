/*
 * Stand-in for a data-set listener of com.evrencoskun.tableview (not served): the adapter whose
 * copies of the items follow the adapter it listens to.
 */
package com.evrencoskun.tableview;

public class TableDataListener {

    public TableDataAdapter owner;
}
