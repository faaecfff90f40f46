/*
 * Saves server connections as one JSON object holding an addins array, and reads them back. Each
 * entry is written as its id, name, encryption flags, a Base64 X.509 public key, notification id,
 * state name, inactive time and deletion flag. The constructor creates an empty file if none
 * exists, so a first load reads empty text and returns an empty map. Read errors, write errors and
 * malformed JSON are logged and never thrown to the caller. A failed load returns an empty map, or
 * the entries parsed before the error.
 */
package com.milerio.android.bluescanner.office.connections;

import android.text.TextUtils;
import android.util.Base64;

import app.logging.Logger;
import app.util.EnumResolver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConnectionStore {

    public static final Logger log = ConnectionManager.log;
    public final File file;

    public ConnectionStore(File file) {
        super();
        this.file = file;
        tryCreateNewFile(file, log);
    }

    /**
     * A failed creation is only logged; later loads then fail to open the file and return an empty
     * map.
     */
    private static void tryCreateNewFile(File file, Logger log) {
        try {
            if (file.createNewFile()) {
                log.info("Connection file '%s' created.", file.getName());
            }
        } catch (IOException e) {
            log.info("tryCreateNewFile() for file '%s' failed\n%s", file.getName(), e.getMessage());
            log.warn("Internal Error: Cannot create new connections file");
        }
    }

    /**
     * Lines are joined without their line breaks, which JSON tolerates because newlines between
     * tokens are whitespace. The whole content is also written to the log.
     */
    public final String readFileContent() throws IOException {
        StringBuilder text = new StringBuilder();

        BufferedReader br = new BufferedReader(new FileReader(file));
        String line;
        while (true) {
            line = br.readLine();
            if (line == null) {
                break;
            }
            text.append(line);
        }
        br.close();

        log.info("File loaded:\n%s", text.toString());

        return text.toString();
    }

    public final HashMap<String, SheetConnection2> loadConnections() {
        File file = this.file;
        Logger log = ConnectionStore.log;
        HashMap<String, SheetConnection2> connectionMap = new HashMap<>();
        String jsonData = null;
        try {
            jsonData = this.readFileContent();
        } catch (IOException e) {
            log.info("loadData() for file '%s' failed\n%s", file.getName(), e.getMessage());
            log.warn("Internal Error: Cannot load connections file");
        }

        // isEmpty covers both a failed read, which leaves null, and an empty file.
        if (!TextUtils.isEmpty(jsonData)) {
            try {
                JSONObject addin = new JSONObject(jsonData);
                JSONArray jsonArray = addin.getJSONArray("addins");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject addinInfo = jsonArray.getJSONObject(i);
                    // addin_id, name, connection_state and to_be_deleted are required. If any of
                    // them is missing, a JSONException stops parsing, and the entries read before
                    // it are kept.
                    String addinID = addinInfo.getString("addin_id");
                    SheetConnection2 connection = new SheetConnection2(addinID);

                    connection.setName(addinInfo.getString("name"));
                    if (addinInfo.has("encryptionSupported")) {
                        connection.setEncryptionSupported(addinInfo.getBoolean("encryptionSupported"));
                    }
                    if (addinInfo.has("encryptionEnabled")) {
                        connection.setEncryptionEnabled(addinInfo.getBoolean("encryptionEnabled"));
                    }
                    // A key string that is empty, or that cannot be turned into an RSA key from
                    // its X.509 bytes, is stored as null.
                    if (addinInfo.has("publicKey")) {
                        RSAPublicKey publicKey = null;
                        String keyString = addinInfo.getString("publicKey");
                        if (!TextUtils.isEmpty(keyString)) {
                            byte[] encoded = Base64.decode(keyString, Base64.DEFAULT | Base64.NO_WRAP);
                            final X509EncodedKeySpec keySpec = new X509EncodedKeySpec(encoded);
                            try {
                                final KeyFactory kf = KeyFactory.getInstance("RSA");
                                publicKey = (RSAPublicKey) kf.generatePublic(keySpec);
                            } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
                                // Ignore it and return null
                            }
                        }
                        connection.setPublicKey(publicKey);
                    }
                    if (addinInfo.has("publicKeyTimestamp")) {
                        connection.setPublicKeyTimestamp(addinInfo.getLong("publicKeyTimestamp"));
                    }
                    if (addinInfo.has("notification_id")) {
                        int notificationId = addinInfo.getInt("notification_id");
                        connection.setNotificationId(notificationId);
                    }

                    // Invalid is passed as the fallback for a state name that cannot be resolved.
                    ConnectionStatus tState = EnumResolver.parseEnum(ConnectionStatus.class, addinInfo.getString("connection_state"), ConnectionStatus.Invalid);
                    connection.connectionState = tState;

                    if (addinInfo.has("inactive_since")) {
                        long lInactiveSince = addinInfo.getLong("inactive_since");
                        connection.setInactiveSince(lInactiveSince);
                    }

                    boolean toBeDeleted = addinInfo.getBoolean("to_be_deleted");
                    connection.setToBeDeleted(toBeDeleted);

                    // A later entry with the same addin_id replaces the earlier one.
                    connectionMap.put(addinID, connection);
                }
            } catch (JSONException e) {
                log.info("Parse JSON for file '%s' failed\n%s", file.getName(), e.getMessage());
                log.warn("Internal Error: Cannot load connections file. Invalid data.");
            }
        }

        return connectionMap;
    }

    public final void saveConnections(HashMap<String, SheetConnection2> connections) {
        Logger log = ConnectionStore.log;
        File file = this.file;
        try {
            JSONObject json = new JSONObject();

            // Generate JSON string for connection state
            JSONArray connection_arr = new JSONArray();

            // The map is copied into a list before iterating. The caller shown here,
            // ConnectionManager, holds the registry lock during the save.
            ArrayList<SheetConnection2> connectionList = new ArrayList<>(connections.values());
            for (SheetConnection2 conenction : connectionList) {
                JSONObject connection_obj = new JSONObject();
                connection_obj.put("addin_id", conenction.getAddinId());
                connection_obj.put("name", conenction.getDisplayName());
                connection_obj.put("encryptionSupported", conenction.isEncryptionSupported());
                connection_obj.put("encryptionEnabled", conenction.isEncryptionEnabled());
                String keyString = null;
                Key publicKey = conenction.getPublicKey();
                if (null != publicKey) {
                    // X509EncodedKeySpec hands back the bytes it was given, so the stored string
                    // is the key's encoded form, and loadConnections decodes it with the same
                    // Base64 flags.
                    byte[] encoded = new X509EncodedKeySpec(publicKey.getEncoded()).getEncoded();
                    keyString = Base64.encodeToString(encoded, Base64.DEFAULT | Base64.NO_WRAP);
                }
                // With org.json, putting a null value removes the name, so a connection without a
                // key is saved with no publicKey field and loads as having no key set.
                connection_obj.put("publicKey", keyString);
                connection_obj.put("publicKeyTimestamp", conenction.getPublicKeyTimestamp());
                connection_obj.put("notification_id", conenction.getNotificationId());
                connection_obj.put("connection_state", conenction.connectionState.name());
                connection_obj.put("inactive_since", conenction.getInactiveSince());
                connection_obj.put("to_be_deleted", conenction.isToBeDeleted());

                connection_arr.put(connection_obj);
            }
            json.put("addins", connection_arr);

            String jsonString = json.toString();
            // FileWriter truncates the file before writing, so the whole list is rewritten on each
            // save.
            Writer fileWriter = new FileWriter(file);
            fileWriter.write(jsonString);
            fileWriter.close();
        } catch (IOException e) {
            log.info("saveData() for file '%s' failed\n%s", file.getName(), e.getMessage());
            log.warn("Internal Error: Cannot save connections file");
        } catch (JSONException e) {
            log.info("Generate JSON for file '%s' failed\n%s", file.getName(), e.getMessage());
            log.warn("Internal Error: Cannot save connections file. Invalid data.");
        }
    }
}
