package dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;

import androidx.appcompat.app.AppCompatDialog;

/**
 * An alert dialog whose title, message, list, custom view and buttons are held by its controller
 * and laid out when the dialog is first created.
 */
public class AppAlertDialog extends AppCompatDialog {
    public final DialogController controller;

    public AppAlertDialog(Context context, int theme) {
        super(context, resolveDialogTheme(context, theme));
        this.controller = new DialogController(this);
    }

    /**
     * A full resource id (package byte set) is kept as given; anything else takes the context
     * theme's alert dialog theme.
     */
    public static int resolveDialogTheme(Context context, int theme) {
        if (((theme >>> 24) & 0xFF) >= 1) {
            return theme;
        }
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(androidx.appcompat.R.attr.alertDialogTheme, outValue, true);
        return outValue.resourceId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller.installContent();
    }
}
