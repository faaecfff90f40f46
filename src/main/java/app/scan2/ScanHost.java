package app.scan2;

import app.cf.Channel;

/**
 * Interface for activities which can be hosts for the {@link ScanViewFragment}.
 */
public interface ScanHost extends Channel {
}
