/*
 * Turns a string such as a password into the form its EncodingType selects: unchanged, Base64 of
 * its UTF-8 bytes, or Base64 of its SHA-256 digest. It also carries a PreferenceStore and a key
 * name, which callers use to save and read the encoded result.
 */
package app.device;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import app.prefs.CommonKeys;

import app.prefs.PreferenceStore;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class IdentifierEncoder {
    public static final Charset charset = StandardCharsets.UTF_8;
    public static IdentifierEncoder instance = null;
    public final PreferenceStore prefs;
    public final EncodingType type;
    public String key;

    public IdentifierEncoder(Context context, EncodingType encodingType) {
        // Starts as CommonKeys.KEY_PASSWORD. The field is not final, so the key used for storage
        // can be replaced.
        this.key = CommonKeys.KEY_PASSWORD;
        this.prefs = new PreferenceStore(context);
        this.type = encodingType;
    }

    /**
     * Null or empty input returns an empty string for every type, never null. For SHA256, the 32
     * digest bytes become 44 Base64 characters; NO_WRAP adds no newline. BASE64 uses DEFAULT and
     * trims the newline it appends. The try/catch turns a missing SHA-256 provider into an
     * unchecked RuntimeException.
     */
    public final String encode(String uid) {
        String encoded = "";
        if (!TextUtils.isEmpty(uid)) {
            switch (this.type) {
                case NONE:
                    return uid;
                case BASE64:
                    encoded = Base64.encodeToString(uid.getBytes(charset), Base64.DEFAULT).trim();
                    break;
                case SHA256:
                    try {
                        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                        encoded = Base64.encodeToString(messageDigest.digest(uid.getBytes(charset)), Base64.NO_WRAP);
                        break;
                    } catch (NoSuchAlgorithmException e) {
                        throw new RuntimeException("Missing algorithm");
                    }
                default:
                    throw new RuntimeException("Encoding not implemented");
            }
        }
        return encoded;
    }
}
