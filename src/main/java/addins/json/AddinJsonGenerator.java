package addins.json;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.milerio.android.TApplication;
import com.milerio.android.bluescanner.office.connections.EncryptionError;
import com.milerio.android.bluescanner.office.connections.SheetConnection2;

import util.StringUtils;

import app.logging.Logger;
import app.logging.LoggerProvider;

import app.camera.Holder;

import app.task.CallbackAdapter;

import transfer.DatabaseException;

import crypto.EncryptionException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.SecretKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Builds a JSON document; subclasses fill it in {@link #populate()}.
 *
 */
public abstract class AddinJsonGenerator {

    public static final Logger LOG = LoggerProvider.getLogger("Example JSON");

    public final JSONObject json = new JSONObject();
    public final Holder device;
    public final String language;
    public final String appKeyPrefix;

    /**
     * Constructor.
     *
     * @param context context (its application is used for the key prefix).
     */
    public AddinJsonGenerator(Context context) {
        this.device = new Holder();
        this.language = Locale.getDefault().getLanguage();

        // The application context must be a TApplication, or this cast throws ClassCastException.
        final TApplication app = (TApplication) context.getApplicationContext();
        // The prefix is "A_" followed by the app's version name.
        this.appKeyPrefix = StringUtils.concat("A_", app.getVersionName());
    }

    /**
     * Add device to JSON.
     *
     * @throws JSONException if any error occurs.
     */
    public final void putDevice(Holder device) throws JSONException {
        final JSONObject deviceJson = new JSONObject();
        // first, second and third must be Strings or null, or the casts throw.
        deviceJson.put("deviceId", (String) device.first);
        deviceJson.put("password", (String) device.second);
        // displayName is left out when it is null or empty.
        if (!TextUtils.isEmpty((String) device.third)) {
            deviceJson.put("displayName", (String) device.third);
        }
        // This replaces any earlier "device" entry.
        json.put("device", deviceJson);
    }


    /**
     * This method populates the JSON document.
     *
     * @throws JSONException if any error occurs.
     */
    public abstract void populate() throws JSONException, EncryptionException;

    /**
     * Final generation of JSON data string.
     *
     * @return the final JSON formatted string.
     * @throws DatabaseException if the JSON could not be generated
     */
    public final String generate() throws DatabaseException {
        try {
            // populate() must run before serialising, so the subclass's entries are included.
            populate();
            final String result = json.toString();
            // the document holds the device password and keys, so only its size is logged
            LOG.info("+++ JSON GENERATOR: %s chars", result.length());
            return result;
        } catch (IllegalArgumentException | JSONException | EncryptionException jsonExc) {
            // All three failure kinds reach callers as one DatabaseException that carries the
            // message.
            LOG.info("+++ JSON GENERATOR: %s", jsonExc.getMessage());
            throw new DatabaseException(jsonExc.getLocalizedMessage());
        }
    }

    /**
     * Method to create the JSON array describing the given connections.
     * <p>
     * When pairing, only enabled connections that are not to be deleted are listed, each as
     * {"addinId", "publicKeyTimestamp", "key": <encrypted key>}; otherwise every connection is
     * listed with its "addinId", optional "publicKeyTimestamp" and "status".
     *
     * @param connectionList list of existing connections
     * @throws JSONException if any error occurs.
     * @throws EncryptionException if the key could not be encrypted.
     */
    public static JSONArray toAddinsJson(List connectionList, boolean pairing) throws JSONException, EncryptionException {
        final JSONArray jsonArray = new JSONArray();
        // Every element must be a SheetConnection2, or this loop throws ClassCastException.
        for (SheetConnection2 conn : (List<SheetConnection2>) connectionList) {
            if (!pairing) {
                final JSONObject regularObj = new JSONObject();
                regularObj.put("addinId", conn.getAddinId());
                // A timestamp of 0 means there is none, so the key is left out.
                if (conn.getPublicKeyTimestamp() != 0) {
                    long timestamp = conn.getPublicKeyTimestamp();
                    // Formats in UTC with a literal Z; for example, 1000 ms gives
                    // "1970-01-01T00:00:01.000Z". A new formatter is made for each entry.
                    @SuppressLint("SimpleDateFormat") final SimpleDateFormat sdf =
                            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                    sdf.setCalendar(Calendar.getInstance());
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    regularObj.put("publicKeyTimestamp", sdf.format(timestamp));
                }
                // org.json drops a key that is put with null, so "status" appears only for
                // connections to be deleted.
                regularObj.put("status", conn.isToBeDeleted() ? "ShallDisconnect" : null);
                jsonArray.put(regularObj);
            } else {
                // Pairing lists only enabled connections that are kept. All others are skipped
                // entirely.
                if (conn.getEncryptionState() == EncryptionError.ENABLED &&
                        !conn.isToBeDeleted()) {
                    final JSONObject entry = new JSONObject();
                    entry.put("addinId", conn.getAddinId());
                    // There is no zero check here, so a timestamp of 0 is written as
                    // "1970-01-01T00:00:00.000Z".
                    long timestamp = conn.getPublicKeyTimestamp();
                    @SuppressLint("SimpleDateFormat") final SimpleDateFormat sdf =
                            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                    sdf.setCalendar(Calendar.getInstance());
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    entry.put("publicKeyTimestamp", sdf.format(timestamp));
                    // The value held by CallbackAdapter must be a SecretKey, or the cast throws.
                    // Its encoded bytes are encrypted for this connection, and NO_WRAP keeps the
                    // Base64 on one line.
                    entry.put("key", Base64.encodeToString(conn.encrypt(((SecretKey) CallbackAdapter.getInstance().target).getEncoded()), Base64.NO_WRAP));
                    jsonArray.put(entry);
                }
            }
        }
        return jsonArray;
    }

    /**
     * Helper method to parse a JSON array, or a JSON object wrapped in an array;
     * any other text is returned unchanged.
     *
     * @param txt the JSON string to be parsed
     * @return parsed JSON array or the original text
     */
    public static Object parseJsonOrWrap(String txt) {
        Object value = txt;
        // Empty text is returned as it is, without parsing.
        if (!TextUtils.equals(txt, "")) {
            try {
                final JSONTokener tokenize = new JSONTokener(txt);
                // Only the first JSON value is read, and any text after it is ignored.
                final Object parsed = tokenize.nextValue();
                if (parsed instanceof JSONArray) {
                    value = parsed;
                } else if (parsed instanceof JSONObject) {
                    final JSONArray valueAsArray = new JSONArray();
                    valueAsArray.put(parsed);
                    value = valueAsArray;
                }
            } catch (JSONException e) {
                // not JSON: the text is returned
            }
        }
        return value;
    }
}
