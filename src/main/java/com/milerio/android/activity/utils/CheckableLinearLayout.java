/*
 * Extends LinearLayout with a checked flag that is shown in its drawable state, so backgrounds and
 * selectors can react to android:state_checked; setChecked and toggle change the flag, and
 * onCreateDrawableState adds the checked state on each refresh.
 */
package com.milerio.android.activity.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class CheckableLinearLayout extends LinearLayout implements Checkable  {

    public static final int CHECKED_STATE_SET[] = {
        android.R.attr.state_checked
    };

    public boolean checked = false;


    /**
     * Initializes a new instance of the <code>{@link CheckableLinearLayout}</code> class.
     *
     * @param context the context
     * @param attrs the attributes
     */
    public CheckableLinearLayout(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public final boolean isChecked() {
        return checked;
    }

    @Override
    public final int[] onCreateDrawableState(final int extraSpace) {
        // Asks for one extra slot so the merge below has room for state_checked.
        final int[] states = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(states, CHECKED_STATE_SET);
        }
        return states;
    }

    @Override
    public void setChecked(final boolean aChecked) {
        // Skips the refresh when the value is unchanged, so repeated calls cost nothing.
        if (aChecked != this.checked) {
            this.checked = aChecked;
            refreshDrawableState();
        }
    }

    @Override
    public final void toggle() {
        setChecked(!checked);
    }
}
