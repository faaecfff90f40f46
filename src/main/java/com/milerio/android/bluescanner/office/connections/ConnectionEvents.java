/*
 * Marker interface for connection events; it adds nothing to ActivityCallback.
 */
package com.milerio.android.bluescanner.office.connections;

import history.ActivityCallback;

public interface ConnectionEvents extends ActivityCallback {
}
