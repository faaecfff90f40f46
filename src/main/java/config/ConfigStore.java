package config;

import java.util.Set;

/**
 * Store that device and data source settings are saved to and loaded from. Values are read back
 * in the order they were written where the store keeps no keys; putInt and getInt take the value
 * (or the default) first and the key second.
 */
public interface ConfigStore {
    void clear();

    void commit();

    void putBoolean(String key, boolean value);

    void putInt(int value, String key);

    void putString(String key, String value);

    void putSet(Set set);

    boolean getBoolean(String key, boolean defaultValue);

    int getInt(int defaultValue, String key);

    String getString(String key, String defaultValue);

    Set getSet(Set defaultValue);
}
