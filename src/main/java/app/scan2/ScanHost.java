package app.scan2;

import app.pages.PageHost;

/**
 * Interface for activities which can be hosts for the {@link ScanViewFragment}.
 */
public interface ScanHost extends PageHost {
}
