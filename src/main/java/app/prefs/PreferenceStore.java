package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

/**
 * The app's one preference store: a thin layer over a {@link SharedPreferences} file.
 * Writers take the value first and the key second ({@code put(value, key)}); reads with a resource id
 * take the default from that resource. Changes go to a shared editor that is committed at once when
 * {@link #autoCommit} is set, else by {@link #save()}.
 */
public class PreferenceStore {

    public final Context context;
    public final SharedPreferences preferences;
    /** Same object as {@link #preferences}; both names are read. */
    public final SharedPreferences sharedPreferences;
    public final boolean autoCommit;
    public SharedPreferences.Editor editor;

    public PreferenceStore(Context context) {
        this(context, PreferenceManager.getDefaultSharedPreferences(context), true);
    }

    public PreferenceStore(Context context, SharedPreferences preferences, boolean autoCommit) {
        this.context = context;
        this.preferences = preferences;
        this.sharedPreferences = preferences;
        this.autoCommit = autoCommit;
    }

    // ---- editing

    public final SharedPreferences.Editor getEditor() {
        if (this.editor == null)
            this.editor = this.preferences.edit();
        return this.editor;
    }

    public final SharedPreferences.Editor edit() {
        return getEditor();
    }

    /** Commits the pending changes, if any. */
    public final void save() {
        final SharedPreferences.Editor e = this.editor;
        if (e != null) {
            e.commit();
            this.editor = null;
        }
    }

    public final void commit() {
        save();
    }

    private void changed() {
        if (this.autoCommit)
            save();
    }

    public final void remove(String key) {
        getEditor().remove(key);
        changed();
    }

    public final void removeKey(String key) {
        remove(key);
    }

    public final boolean contains(String key) {
        return this.preferences.contains(key);
    }

    /** Writes a String, Boolean, Integer, Long, Float or String set; null removes the key. */
    @SuppressWarnings("unchecked")
    public final void put(Object value, String key) {
        final SharedPreferences.Editor e = getEditor();
        if (value == null)
            e.remove(key);
        else if (value instanceof Boolean)
            e.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer)
            e.putInt(key, (Integer) value);
        else if (value instanceof Long)
            e.putLong(key, (Long) value);
        else if (value instanceof Float)
            e.putFloat(key, (Float) value);
        else if (value instanceof Set)
            e.putStringSet(key, (Set<String>) value);
        else
            e.putString(key, value.toString());
        changed();
    }

    public final void putString(String value, String key) {
        put(value, key);
    }

    /** @return true when the stored value changed. */
    public final boolean putBoolean(boolean value, String key) {
        final Object old = this.preferences.getAll().get(key);
        put(value, key);
        return !Boolean.valueOf(value).equals(old);
    }

    public final boolean putBoolean(String key, boolean value) {
        return putBoolean(value, key);
    }

    public final boolean setBoolean(Boolean value, String key) {
        return putBoolean(value.booleanValue(), key);
    }

    public final boolean setBoolean(String key, boolean value) {
        return putBoolean(value, key);
    }

    public final void putInt(int value, String key) {
        put(value, key);
    }

    // ---- reading

    /** Reads a boolean that may be stored as Boolean or as text. */
    public final Boolean getBoolean(String key, Boolean defaultValue) {
        final Object v = this.preferences.getAll().get(key);
        if (v instanceof Boolean)
            return (Boolean) v;
        if (v instanceof String)
            return Boolean.valueOf((String) v);
        return defaultValue;
    }

    public final boolean readBoolean(String key, Boolean defaultValue) {
        return getBoolean(key, defaultValue);
    }

    public final Boolean getBoolean(int defaultResId, String key) {
        return getBoolean(key, this.context.getResources().getBoolean(defaultResId));
    }

    public final boolean getBooleanDefault(int defaultResId, String key) {
        return getBoolean(defaultResId, key);
    }

    public final boolean getBooleanWithDefault(int defaultResId, String key) {
        return getBoolean(defaultResId, key);
    }

    public final String getString(String key, String defaultValue) {
        final Object v = this.preferences.getAll().get(key);
        return v == null ? defaultValue : v.toString();
    }

    public final String getString(int defaultResId, String key) {
        return getString(key, this.context.getResources().getString(defaultResId));
    }

    public final String getStringDefault(int defaultResId, String key) {
        return getString(defaultResId, key);
    }

    public final String getStringPreference(int defaultResId, String key) {
        return getString(defaultResId, key);
    }

    /** The stored value as the settings screens hold it (text for numbers), else the resource default. */
    public final Object getPreferenceValue(int defaultResId, String key) {
        final Object v = this.preferences.getAll().get(key);
        return v != null ? v : String.valueOf(this.context.getResources().getInteger(defaultResId));
    }

    /** Reads a number that may be stored as a number or as text; unreadable text gives the default. */
    public final long getLong(String key, long defaultValue) {
        final Object v = this.preferences.getAll().get(key);
        if (v instanceof Number)
            return ((Number) v).longValue();
        if (v instanceof String) {
            try {
                return Long.parseLong(((String) v).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public final int getInt(String key, int defaultValue) {
        return (int) getLong(key, defaultValue);
    }

    public final int getInt(int defaultResId, String key) {
        return getInt(key, this.context.getResources().getInteger(defaultResId));
    }

    public final Integer getInteger(int defaultResId, String key) {
        return getInt(defaultResId, key);
    }

    public final Long getLongDefault(int defaultResId, String key) {
        return getLong(key, this.context.getResources().getInteger(defaultResId));
    }

    public final Set<String> getStringSet(String key, Set<String> defaultValue) {
        return this.preferences.getStringSet(key, defaultValue);
    }
}
