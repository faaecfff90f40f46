package keys;

import android.content.Context;

/**
 * A key code with the string resource of its label.
 */
public final class KeyCodeLabel {
    public final int keyCode;
    public final int labelResId;
    public final int kind;

    public KeyCodeLabel(int keyCode, int labelResId, int kind) {
        this.keyCode = keyCode;
        this.labelResId = labelResId;
        this.kind = kind;
    }

    public String getLabel(Context context) {
        return context.getString(labelResId);
    }
}
