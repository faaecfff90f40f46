/*
 * Event kinds; the ordinal becomes Message.what in SheetConnectionManager's list-change message.
 */
package com.milerio.android.bluescanner.office.connections;

public enum ConnectionEvent {
    CONNECTION_LIST_CHANGED
}
