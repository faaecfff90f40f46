package com.milerio.android.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.text.TextUtils;
import android.util.AttributeSet;

import app.prefs.MultiChoiceListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * List preference with several choices, stored as one string (the values joined by {@link #SEPARATOR}).
 */
public class MultiSelectListPreference extends ListPreference {

    public static final String SEPARATOR = "|";

    /** Values checked in the open dialog. */
    public final HashSet<String> newValues = new HashSet<>();
    /** True once a click in the open dialog changed {@link #newValues}. */
    public boolean preferenceChanged;
    public CharSequence[] entryValues;

    public MultiSelectListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.entryValues = getEntryValues();
    }

    public MultiSelectListPreference(Context context) {
        this(context, null);
    }

    /** Splits a stored value into its values; null gives null. */
    public static HashSet<String> stringToSet(String value) {
        if (value == null)
            return null;
        final HashSet<String> set = new HashSet<>();
        if (!value.isEmpty())
            Collections.addAll(set, TextUtils.split(value, "\\" + SEPARATOR));
        return set;
    }

    public static Set<String> parseValues(String value) {
        return stringToSet(value);
    }

    /** Joins the values into the stored form; null gives null. */
    public static String setToString(Set<String> values) {
        return values == null ? null : TextUtils.join(SEPARATOR, values);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        this.entryValues = getEntryValues();
        this.newValues.clear();
        final HashSet<String> stored = stringToSet(getPersistedString(null));
        if (stored != null)
            this.newValues.addAll(stored);
        this.preferenceChanged = false;
        final boolean[] checked = new boolean[this.entryValues.length];
        for (int i = 0; i < checked.length; i++)
            checked[i] = this.newValues.contains(this.entryValues[i].toString());
        builder.setMultiChoiceItems(getEntries(), checked, new MultiChoiceListener(this));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult && this.preferenceChanged) {
            final String value = setToString(this.newValues);
            if (callChangeListener(value))
                persistString(value);
        }
        this.preferenceChanged = false;
    }
}
