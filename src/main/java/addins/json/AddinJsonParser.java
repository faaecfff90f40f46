/*
 * Turns a response text into a JSONObject and reads the top-level fields once, in the constructor.
 * The required "type" is mapped to a ResponseType with NOT_INIT passed as the fallback, "code" is
 * also required, and "source" and "data" are optional. parseAddins then walks the optional
 * "addins" array. It hands each object to parseAddin, which builds a SheetConnection2 from its id,
 * name, encryption fields (a Base64 X.509 certificate and a UTC key timestamp) and status.
 */
package addins.json;

import android.text.TextUtils;
import android.util.Base64;

import com.milerio.android.bluescanner.office.connections.ConnectionStatus;
import com.milerio.android.bluescanner.office.connections.SheetConnection2;

import addin.pairing.ResponseType;

import app.logging.Logger;

import app.util.EnumResolver;

import java.security.interfaces.RSAPublicKey;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a JSON response.
 *
 */
public final class AddinJsonParser {

    /**
     * Shares the generator's logger, so the parser's and the generator's messages go to the same
     * logger.
     */
    public static final Logger LOG = AddinJsonGenerator.LOG;

    public final JSONObject json;
    public final ResponseType type;
    public final String code;
    public final String source;
    public final String data;

    /**
     * Parse a JSON response.
     *
     * @throws JSONException if any error occurs.
     */
    public AddinJsonParser(String jsonTxt) throws JSONException {
        LOG.info("++++++ JSON PARSER: %s", jsonTxt);
        this.json = new JSONObject(jsonTxt);
        // getString throws JSONException when "type" or "code" is missing, so construction fails
        // instead of leaving those fields null.
        this.type = (ResponseType) EnumResolver.parseEnum(ResponseType.class, json.getString("type"), ResponseType.NOT_INIT);
        this.code = json.getString("code");
        // "source" and "data" become null when the key is absent or holds JSON null.
        this.source = optStringOrNull(json, "source");
        this.data = optStringOrNull(json, "data");
    }

    public static String optStringOrNull(JSONObject obj, String key) {
        // isNull is true both for a missing key and for JSON null. Any other value is returned as
        // text, so a number 5 comes back as "5".
        return (obj.isNull(key)) ? null : obj.optString(key);
    }

    public static SheetConnection2 parseAddin(JSONObject obj) throws JSONException {
        // getString throws when "addinId" is missing, and that aborts the whole parseAddins call.
        final SheetConnection2 connection = new SheetConnection2(obj.getString("addinId"));

        // Parse addin name (optional)
        if (!obj.isNull("name")) {
            connection.setName(obj.getString("name"));
        } else {
            connection.setName(null);
        }

        // Parse encryption fields
        connection.setEncryptionSupported(obj.has("publicKeyTimestamp"));
        // Support depends only on the key being present, so "publicKeyTimestamp": null still
        // counts as supported.
        if (connection.isEncryptionSupported()) {
            final String publicKeyTxt = optStringOrNull(obj, "publicKey");
            final String publicKeyTimestampTxt = optStringOrNull(obj, "publicKeyTimestamp");

            // Only the exact text "0001-01-01T00:00:00" counts as "not updated"; in that case
            // enabled flag, key and timestamp are left untouched. A JSON null timestamp gives null
            // text, which does not match, so it counts as updated.
            final boolean keysUpdated = !TextUtils.equals(publicKeyTimestampTxt,"0001-01-01T00:00:00");
            connection.notKnownToClient = keysUpdated;

            if (keysUpdated) {
                // Encryption is enabled exactly when a non-empty "publicKey" text is present.
                connection.setEncryptionEnabled(!TextUtils.isEmpty(publicKeyTxt));

                // The key is decoded only when encryption is enabled. Otherwise it is cleared.
                if (connection.isEncryptionEnabled()) {
                    RSAPublicKey publicKey = null;
                    if (!TextUtils.isEmpty(publicKeyTxt)) {
                        // Base64.decode throws IllegalArgumentException on malformed input, which
                        // is not caught here and leaves parseAddin.
                        final byte[] publicKeyBytes = Base64.decode(publicKeyTxt, Base64.NO_WRAP);
                        try {
                            // The decoded bytes must be an X.509 certificate. A
                            // CertificateException leaves the key null, and a non-RSA key also
                            // leaves it null.
                            final X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                                    .generateCertificate(new ByteArrayInputStream(publicKeyBytes));
                            if (certificate != null && certificate.getPublicKey() instanceof RSAPublicKey) {
                                publicKey = (RSAPublicKey) certificate.getPublicKey();
                            }
                        } catch (CertificateException e) {
                            // ignored: the key stays null
                        }
                    }
                    // The key can be null while encryption stays enabled, when the certificate
                    // fails to parse or holds a non-RSA key.
                    connection.setPublicKey(publicKey);
                } else {
                    connection.setPublicKey(null);
                }

                // The value stays 0 when the text is empty or missing, or when it fails to parse.
                long publicKeyTimestamp = 0;
                if (!TextUtils.isEmpty(publicKeyTimestampTxt)) {
                    try {
                        // This uses the same pattern and UTC zone as
                        // AddinJsonGenerator.toAddinsJson, so a value written there parses back to
                        // the same milliseconds. Text without the ".SSS" milliseconds and the
                        // trailing Z throws ParseException and leaves 0.
                        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                        sdf.setCalendar(Calendar.getInstance());
                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                        final Date date = sdf.parse(publicKeyTimestampTxt);
                        if (date != null) {
                            publicKeyTimestamp = date.getTime();
                        }
                    } catch (ParseException e) {
                        // ignored: the timestamp stays 0
                    }
                }
                connection.setPublicKeyTimestamp(publicKeyTimestamp);
            }
        }

        // Parse status
        connection.setConnectionState((ConnectionStatus) EnumResolver.parseEnum(ConnectionStatus.class, obj.getString("status"), ConnectionStatus.Invalid));
        return connection;
    }

    /**
     * Parse addins JSON array.
     *
     * @return A list of addin.
     * @throws JSONException if an error occurs.
     */
    public final ArrayList parseAddins() throws JSONException {
        final ArrayList addins = new ArrayList();
        // optJSONArray yields null when "addins" is absent or is not an array, and the result is
        // then an empty list.
        final JSONArray addinsArray = json.optJSONArray("addins");
        if (addinsArray != null) {
            for (int i = 0; i < addinsArray.length(); i++) {
                // getJSONObject throws when an element is not an object, so a single bad entry
                // fails the whole list.
                final JSONObject addin = addinsArray.getJSONObject(i);
                addins.add(parseAddin(addin));
            }
        }
        return addins;
    }
}
