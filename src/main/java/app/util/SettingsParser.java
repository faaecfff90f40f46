package app.util;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Reads the settings object that a web form passes (a JSON object) into its values as JSON text:
 * a string keeps its quotes ("\"true\""), a number or boolean is its literal.
 */
public final class SettingsParser {
    private SettingsParser() {
    }

    public static HashMap<String, String> parse(String json) {
        HashMap<String, String> settings = new HashMap<>();
        if (json == null || json.trim().isEmpty()) {
            return settings;
        }
        try {
            Object value = new JSONTokener(json).nextValue();
            if (value instanceof JSONObject) {
                JSONObject object = (JSONObject) value;
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object item = object.get(key);
                    settings.put(key, item instanceof String ? JSONObject.quote((String) item) : String.valueOf(item));
                }
            }
        } catch (JSONException e) {
            // not a settings object: no settings
        }
        return settings;
    }
}
