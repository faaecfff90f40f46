package menus;

import android.graphics.drawable.Drawable;
import android.view.MenuItem;

/**
 * Enables or disables a menu item; the icon of a disabled item is drawn faded.
 */
public final class MenuItemHelper {

    public static final int DISABLED_ALPHA = 97;

    private MenuItemHelper() {
    }

    public static void setEnabled(MenuItem item, boolean enabled) {
        item.setEnabled(enabled);
        Drawable icon = item.getIcon();
        if (icon != null)
            icon.mutate().setAlpha(enabled ? 255 : DISABLED_ALPHA);
    }
}
