/*
 * Shows a list preference as a single-choice dialog whose custom title holds both the title and
 * the dialog message. The field initializer runs after the super constructor, so it copies the
 * message read from the XML attributes into messageText. Each constructor then clears the stock
 * message. onClick builds the dialog itself: it marks the current value, sends choice clicks to
 * DialogClickAction with this preference, and adds a cancel button.
 */
package com.milerio.androidx.preference;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;

import app.cf.DialogClickAction;

import com.milerio.android.bluescanner.office.R;

import feedback.DialogClickListener;

public class ListPreferenceMessage extends ListPreference {
    
    // Dialog message taken before the constructors clear it; shown inside the custom title view
    public final String messageText = getDialogMessage() != null ? getDialogMessage().toString() : null;

    public ListPreferenceMessage(Context ctxt, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(ctxt, attrs, defStyle, defStyleRes);
        // Must come after super(), because by then the initializer has copied the message; after
        // clearing, messageText is the only place that still holds it.
        setDialogMessage(null);
    }

    public ListPreferenceMessage(Context ctxt, AttributeSet attrs, int defStyle) {
        super(ctxt, attrs, defStyle, 0);
        setDialogMessage(null);
    }

    public ListPreferenceMessage(Context ctxt, AttributeSet attrs) {
        super(ctxt, attrs);
        setDialogMessage(null);
    }
    
    public ListPreferenceMessage(Context ctxt) {
        super(ctxt, null);
        setDialogMessage(null);
    }

    @Override public final void onClick() {
        Context ctx = getContext();
        AlertDialog.Builder adb = new AlertDialog.Builder(ctx);
        // findIndexOfValue gives -1 when the value is null or not among the entry values, and a
        // checked index of -1 leaves no item checked.
        int val = findIndexOfValue(getValue());
        
        DialogClickAction listener = new DialogClickAction(4, this);
        CharSequence[] entries = getEntries();
        adb.setSingleChoiceItems(entries, val, listener);
        
        // Inflated from the preference's context, which may be an Activity or a themed wrapper.
        View title = LayoutInflater.from(ctx).inflate(R.layout.commons_dialog_title_ex, null);
        
        CharSequence t = getDialogTitle();
        // Falls back to the preference title when no dialog title is set; if both are empty, the
        // title view is hidden below.
        if(TextUtils.isEmpty(t)) t = getTitle();
        TextView titleIcon = (TextView)title.findViewById(R.id.commons_dialog_title_ex_tvTitle);
        titleIcon.setText(t);
        titleIcon.setVisibility(TextUtils.isEmpty(t)?View.GONE:View.VISIBLE);
        
        TextView titleMsg = (TextView)title.findViewById(R.id.commons_dialog_title_ex_tvMessage);
        titleMsg.setText(messageText);
        // Hides the message row when messageText is null or empty, so a preference without a
        // message shows only its title.
        titleMsg.setVisibility(TextUtils.isEmpty(messageText)?View.GONE:View.VISIBLE);
        
        adb.setCustomTitle(title);
        
        adb.setNegativeButton(android.R.string.cancel, new DialogClickListener(1));

        adb.show();
    }

}
