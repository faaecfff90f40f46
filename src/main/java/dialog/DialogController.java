/*
 * Builds an AppAlertDialog's view tree in code from fields that callers set beforehand.
 * installContent runs from the dialog's onCreate. It stacks the following in one vertical
 * LinearLayout: the custom title or the icon-and-title row, a scrolling message, the list view, a
 * custom view and an end-aligned button bar. It then makes that layout the content view. setButton
 * stores a text and a listener for each button kind, and addButton turns each stored text into a
 * button that calls its listener and then dismisses the dialog. Any field that installContent
 * reads must be set before the dialog is created.
 */
package dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Holds what an {@link AppAlertDialog} shows and builds its content: the title row (or a custom
 * title view), the message, the list, the custom view and the button bar. The message, title,
 * icon and buttons carry the platform ids (android.R.id.message, title, icon, button1..3).
 */
public final class DialogController {
    public final AppAlertDialog dialog;
    public View customTitleView;
    public CharSequence title;
    public TextView titleView;
    public Drawable icon;
    public int iconId;
    public ImageView iconView;
    public CharSequence message;
    public TextView messageView;
    public int listLayout = androidx.appcompat.R.layout.abc_select_dialog_material;
    public int multiChoiceItemLayout = androidx.appcompat.R.layout.select_dialog_multichoice_material;
    public int singleChoiceItemLayout = androidx.appcompat.R.layout.select_dialog_singlechoice_material;
    public int listItemLayout = androidx.appcompat.R.layout.select_dialog_item_material;
    public ListAdapter adapter;
    /**
     * A value of -1 means no row is preselected; installContent only checks and scrolls to values
     * above -1.
     */
    public int checkedItem = -1;
    public ListView listView;
    public View view;
    /**
     * Inflated only when view is null, using root for layout params without attaching the view to
     * it.
     */
    public int viewLayoutResId;
    public boolean viewSpacingSpecified;
    // Indexed by -which - 1: positive (-1), negative (-2), neutral (-3).
    public final CharSequence[] buttonTexts = new CharSequence[3];
    public final DialogInterface.OnClickListener[] buttonListeners = new DialogInterface.OnClickListener[3];

    public DialogController(AppAlertDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * which is a DialogInterface button constant mapped to index -which - 1, so BUTTON_NEGATIVE
     * (-2) goes to index 1. Any value outside -1..-3 throws ArrayIndexOutOfBoundsException.
     */
    public void setButton(int which, CharSequence text, DialogInterface.OnClickListener listener) {
        buttonTexts[-which - 1] = text;
        buttonListeners[-which - 1] = listener;
    }

    public void installContent() {
        // The title is drawn by the row built below, so the window's own title is turned off
        // before the content is set.
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = dialog.getContext();
        // This is 24 dp in pixels, e.g. 48 at density 2.0; the message and button bar paddings are
        // fractions of it.
        int pad = dp(context, 24);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        if (customTitleView != null) {
            root.addView(customTitleView);
        } else if (title != null || icon != null || iconId != 0) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, 0);
            iconView = new ImageView(context);
            iconView.setId(android.R.id.icon);
            // A resource id wins over a drawable. With neither, the icon view stays in the row but
            // is hidden.
            if (iconId != 0) {
                iconView.setImageResource(iconId);
            } else if (icon != null) {
                iconView.setImageDrawable(icon);
            } else {
                iconView.setVisibility(View.GONE);
            }
            row.addView(iconView);
            titleView = new TextView(context);
            titleView.setId(android.R.id.title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            titleView.setText(title);
            row.addView(titleView);
            root.addView(row);
        }
        if (message != null) {
            ScrollView scrollView = new ScrollView(context);
            messageView = new TextView(context);
            messageView.setId(android.R.id.message);
            messageView.setPadding(pad, pad / 2, pad, 0);
            messageView.setText(message);
            scrollView.addView(messageView);
            root.addView(scrollView);
        }
        // The caller supplies the list view; only its adapter and preselection are applied here.
        if (listView != null) {
            listView.setAdapter(adapter);
            if (checkedItem > -1) {
                listView.setItemChecked(checkedItem, true);
                listView.setSelection(checkedItem);
            }
            root.addView(listView);
        }
        View custom = view;
        if (custom == null && viewLayoutResId != 0) {
            custom = LayoutInflater.from(context).inflate(viewLayoutResId, root, false);
        }
        if (custom != null) {
            root.addView(custom);
        }
        LinearLayout buttonBar = new LinearLayout(context);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        buttonBar.setGravity(Gravity.END);
        buttonBar.setPadding(pad / 3, pad / 3, pad / 3, pad / 3);
        // Buttons are added neutral, negative, then positive, so with end gravity the positive
        // button ends up rightmost.
        addButton(context, buttonBar, DialogInterface.BUTTON_NEUTRAL, android.R.id.button3);
        addButton(context, buttonBar, DialogInterface.BUTTON_NEGATIVE, android.R.id.button2);
        addButton(context, buttonBar, DialogInterface.BUTTON_POSITIVE, android.R.id.button1);
        // With no button text set, the bar is left out entirely.
        if (buttonBar.getChildCount() > 0) {
            root.addView(buttonBar);
        }
        dialog.setContentView(root);
    }

    // A button click reports to its listener, if any, and then closes the dialog.
    private void addButton(Context context, LinearLayout bar, final int which, int id) {
        CharSequence text = buttonTexts[-which - 1];
        // A listener without text yields no button.
        if (text == null) {
            return;
        }
        final DialogInterface.OnClickListener listener = buttonListeners[-which - 1];
        Button button = new Button(context);
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
                // The dialog is dismissed even without a listener, and only after the listener
                // returns.
                dialog.dismiss();
            }
        });
        bar.addView(button);
    }

    private static int dp(Context context, int value) {
        // Rounds half up: for 24 at density 1.5, 24 × 1.5 + 0.5 = 36.5, which is cast down to 36.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
