package spinner;

import android.graphics.drawable.Drawable;
import android.widget.ListAdapter;

/**
 * The popup of a spinner shown as a dialog: shown and dismissed, fed with the adapter and the
 * prompt; offsets and background do not apply to a dialog.
 */
public interface PopupController {
    boolean isShowing();

    void factoryConfig(int horizontalOffset);

    int getCapability();

    void show(int textDirection, int textAlignment);

    void dismiss();

    int getId();

    Drawable getWarnings();

    CharSequence getName();

    void launchActivityForResult(CharSequence prompt);

    void setNextHopNeighbors(Drawable background);

    void mergeDuplicateChainResults(int verticalOffset);

    void setAdapter(ListAdapter adapter);

    void setEditHost(int horizontalOriginalOffset);
}
