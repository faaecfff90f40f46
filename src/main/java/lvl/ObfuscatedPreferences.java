/*
 * Stores string values encrypted in shared preferences. putString encrypts the UTF-8 bytes with
 * the pair's encryptor and stores them Base64-encoded, and getString reverses both steps with the
 * decryptor. Reader and writer must share one cipher pair, or every read falls back to the
 * default.
 */
package lvl;

import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Preferences whose values are stored encrypted with the cipher pair (kind 3: the licence policy's
 * values). A value that does not decrypt reads as the default.
 */
public final class ObfuscatedPreferences {

    public final int kind;
    public final SharedPreferences preferences;
    public final CipherPair ciphers;

    public ObfuscatedPreferences(int kind, SharedPreferences preferences, CipherPair ciphers) {
        this.kind = kind;
        this.preferences = preferences;
        this.ciphers = ciphers;
    }

    public String getString(String key, String defaultValue) {
        // Reading with a null default first tells a missing key apart from a stored value, so only
        // stored values reach the decoder.
        final String stored = preferences.getString(key, null);
        if (stored == null) {
            return defaultValue;
        }
        try {
            return new String(ciphers.decryptor.doFinal(Base64.decode(stored, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public void putString(String key, String value) {
        try {
            preferences.edit().putString(key, Base64.encodeToString(
                    ciphers.encryptor.doFinal(value.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT)).apply();
        } catch (Exception e) {
            // When encryption fails, the old entry is removed instead of being kept, so a later
            // read returns the caller's default.
            preferences.edit().remove(key).apply();
        }
    }
}
