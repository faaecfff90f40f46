package app.menu;

import android.view.Menu;
import android.view.MenuItem;

/**
 * The options menu of the scan screen as handed to its current page, which shows or hides the
 * form item.
 */
public final class HostConfig {
    public final Menu menu;
    /** The item that opens the form list, or null when the menu has none. */
    public final MenuItem menuItem;

    public HostConfig(Menu menu, MenuItem menuItem) {
        this.menu = menu;
        this.menuItem = menuItem;
    }
}
