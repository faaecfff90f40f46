/*
 * Stand-in for the click listener type of com.evrencoskun.tableview (not served); the app
 * handles no table clicks.
 */
package com.evrencoskun.tableview;

public interface TableViewListener {
}
