/*
 * Carries the builder's settings as public mutable fields that builder code fills in and
 * dialog-creating code reads. Only the context and the inflater derived from it are fixed at
 * construction, so one instance serves one themed context.
 */
package dialog;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ContextThemeWrapper;
import android.widget.ListAdapter;

/**
 * What a dialog builder collects before it creates the dialog: title, message, buttons, list and
 * custom view. A value left unset (null or 0) is not applied.
 */
public final class DialogParams {
    public final ContextThemeWrapper context;
    public final LayoutInflater inflater;
    public View customTitleView;
    public CharSequence title;
    public Drawable icon;
    public int iconId;
    public CharSequence message;
    public CharSequence positiveButtonText;
    public DialogInterface.OnClickListener positiveButtonListener;
    public CharSequence negativeButtonText;
    public DialogInterface.OnClickListener negativeButtonListener;
    public CharSequence neutralButtonText;
    public DialogInterface.OnClickListener neutralButtonListener;
    public CharSequence[] items;
    public ListAdapter adapter;
    public boolean[] checkedItems;
    public boolean isMultiChoice;
    public boolean isSingleChoice;
    /**
     * Defaults to -1, which lies outside any list's positions, so no row counts as the given
     * checked choice until one is set.
     */
    public int checkedItem = -1;
    public DialogInterface.OnClickListener onClickListener;
    public DialogInterface.OnMultiChoiceClickListener onCheckboxClickListener;
    public View view;
    public int viewLayoutResId;
    public boolean cancelable = true;
    public DialogInterface.OnDismissListener onDismissListener;
    public DialogInterface.OnKeyListener onKeyListener;

    public DialogParams(ContextThemeWrapper context) {
        this.context = context;
        // The inflater is taken from the theme wrapper, so views inflated through it pick up that
        // wrapper's theme rather than the base context's.
        this.inflater = (LayoutInflater) context.getSystemService(ContextThemeWrapper.LAYOUT_INFLATER_SERVICE);
    }
}
