/*
 * Marker type for history screens that adds nothing to ActivityCallback.
 */
package app.history;

import history.ActivityCallback;

public interface HistoryViewHost extends ActivityCallback {
}
