/*
 * An ActivityCallback under this package's name that declares nothing of its own.
 */
package app.scan2;

import history.ActivityCallback;

public interface Listener extends ActivityCallback {
}
