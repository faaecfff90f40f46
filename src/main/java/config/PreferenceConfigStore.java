package config;

import android.content.SharedPreferences;
import java.util.Set;

/**
 * The device settings as the preference screens keep them: each key under "STDIO.", numbers also
 * as text (as edit fields store them), and the one set (the HTTP response format) under
 * RESPONSE_FORMAT. Writes go to one editor that commit() saves.
 */
public final class PreferenceConfigStore implements ConfigStore {
    public static final String PREFIX = "STDIO.";
    private static final String SET_KEY = "RESPONSE_FORMAT";

    public final SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public PreferenceConfigStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    private SharedPreferences.Editor editor() {
        if (editor == null) editor = preferences.edit();
        return editor;
    }

    /** Starts a write; keys are not removed, since the stored devices live under the prefix too. */
    @Override
    public void clear() {
        editor();
    }

    @Override
    public void commit() {
        if (editor != null) editor.commit();
        editor = null;
    }

    @Override
    public void putBoolean(String key, boolean value) {
        editor().putBoolean(PREFIX + key, value);
    }

    @Override
    public void putInt(int value, String key) {
        editor().putString(PREFIX + key, Integer.toString(value));
    }

    @Override
    public void putString(String key, String value) {
        editor().putString(PREFIX + key, value);
    }

    @Override
    public void putSet(Set set) {
        editor().putStringSet(PREFIX + SET_KEY, set);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = preferences.getAll().get(PREFIX + key);
        if (value instanceof Boolean) return (Boolean) value;
        return value instanceof String ? Boolean.parseBoolean((String) value) : defaultValue;
    }

    @Override
    public int getInt(int defaultValue, String key) {
        Object value = preferences.getAll().get(PREFIX + key);
        if (value instanceof Integer) return (Integer) value;
        try {
            return value instanceof String ? Integer.parseInt(((String) value).trim()) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    @Override
    public String getString(String key, String defaultValue) {
        Object value = preferences.getAll().get(PREFIX + key);
        return value != null ? String.valueOf(value) : defaultValue;
    }

    @Override
    public Set getSet(Set defaultValue) {
        return preferences.getStringSet(PREFIX + SET_KEY, defaultValue);
    }
}
