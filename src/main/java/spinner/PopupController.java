package spinner;

import android.graphics.drawable.Drawable;
import android.widget.ListAdapter;

/**
 * The popup of a spinner shown as a dialog: shown and dismissed, fed with the adapter and the
 * prompt; offsets and background do not apply to a dialog.
 */
public interface PopupController {
    boolean isShowing();

    void setHorizontalOffset(int horizontalOffset);

    int getCapability();

    void show(int textDirection, int textAlignment);

    void dismiss();

    int getId();

    Drawable getBackground();

    CharSequence getHintText();

    void setPromptText(CharSequence prompt);

    void setBackgroundDrawable(Drawable background);

    void setVerticalOffset(int verticalOffset);

    void setAdapter(ListAdapter adapter);

    void setHorizontalOriginalOffset(int horizontalOriginalOffset);
}
