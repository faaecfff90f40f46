package com.milerio.stdio.android.preference.activity;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.widget.Toast;

import com.milerio.android.bluescanner.office.R;

/**
 * Base preference activity that fixes the set-up order: load the XML, bind the fields, then replay
 * the stored values.
 */
public abstract class PreferenceActivitySkeleton extends PreferenceActivity {

    // -- Helper methods ----------------------------------------------------

    /**
     * Helper method for finding a preference and attach listeners to it
     * if not null.
     *
     * @param root
     *            The preference screen
     * @param key
     *            The key of the preference to find
     * @param onPreferenceChangeListener
     *            The listener to be added as {@link Preference.OnPreferenceChangeListener}
     * @param onPreferenceClickListener
     *            The listener to be added as {@link Preference.OnPreferenceClickListener}
     * @return The preference found.
     */
    public static Preference findAndAttach(final PreferenceScreen root, final String key,
            final Preference.OnPreferenceChangeListener onPreferenceChangeListener,
            final DevicePreferences onPreferenceClickListener) {
        // Returns null when the key is not on the screen, so callers check before use. A null
        // listener argument leaves that listener untouched.
        final Preference preference = root.findPreference(key);
        if (preference != null) {
            if (onPreferenceClickListener != null) {
                preference.setOnPreferenceClickListener(onPreferenceClickListener);
            }
            if (onPreferenceChangeListener != null) {
                preference.setOnPreferenceChangeListener(onPreferenceChangeListener);
            }
        }
        return preference;
    }

    // Helper methods -------------------------------------------------------

    /**
     * Validate if a String value is not empty
     *
     * @param value
     *            value to be validated.
     * @return true if the value is not empty, false otherwise
     */
    public final boolean validateNotEmpty(final Object value) {
        // The value must be a String or null, and both null and "" count as empty.
        if (TextUtils.isEmpty((String) value)) {
            Toast.makeText(this,
                    this.getString(R.string.stdio_preferences_toast_text_empty),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Validate if a String value is a integer in a defined range
     *
     * @param valueMin
     *            minimum value allowed.
     * @param valueMax
     *            maximum value allowed.
     * @param value
     *            value to be validated.
     * @return true if the value is and integer and is within the range,
     *         false otherwise.
     */
    public final boolean validateInRange(final int valueMin, final int valueMax, final Object value) {
        // check first if the value is empty
        if (this.validateNotEmpty(value)) {
            // validate if is an integer between min and max.
            final String textValue = (String) value;
            // Overflowing input such as "99999999999" also lands in the NumberFormatException
            // branch and fails.
            boolean succeed = false;
            try {
                final int intValue = Integer.parseInt(textValue);
                // Both bounds are inclusive.
                succeed = (intValue >= valueMin) && (intValue <= valueMax);
            } catch (final NumberFormatException e) {
                // nothing to do
            }
            // The empty case returns earlier with its own toast, so only one toast is shown per
            // failure.
            if (!succeed) {
                Toast.makeText(
                        this,
                        String.format(this.getString(R.string.stdio_preferences_toast_text_invalid), textValue),
                        Toast.LENGTH_SHORT).show();
            }
            return succeed;
        }
        return false;
    }

    // Activity lifecycle methods ---------------------------------------

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        // Order matters here. bindPreferences needs the screen built from the XML, and
        // loadPreferenceValues needs the bound fields, or its null checks skip every preference.
        super.onCreate(savedInstanceState);

        // Add preference from XML ---------------------------------------
        this.addPreferencesFromXml();

        // Bind fields ---------------------------------------------------
        this.bindPreferences(savedInstanceState, this.getPreferenceScreen());

        // Read current values from SharedPreferences --------------------
        this.loadPreferenceValues();
    }

    public abstract void addPreferencesFromXml();

    public abstract void bindPreferences(final Bundle savedInstanceState, final PreferenceScreen root);

    public abstract void loadPreferenceValues();
}
