package app.camera;

import java.util.Arrays;

/**
 * A WHERE clause of the history queries with its bound arguments: {@link #toString()} gives the
 * clause text with ? placeholders and {@link #third} the values for them (null when none). An IN
 * list of ids is split into chunks of {@link #CHUNK_SIZE} arguments for statements that bind
 * fewer parameters.
 */
public final class Holder {

    public static final int CHUNK_SIZE = 100;

    /** 9 for a WHERE clause. */
    public final int kind;
    /** The clause text (kind 2, the licence data: the ActivationData). */
    public Object first;
    /** The column of an IN list, else null (kind 2: the StringPair of the licence for all). */
    public Object second;
    /** The bound arguments (String[]), or null. */
    public Object third;

    /** Kind 2: empty slots that the managed-configuration licence data fills. */
    public Holder(int kind) {
        this.kind = kind;
    }

    /** A clause written out in full, without arguments. */
    public Holder(String clause, int kind) {
        this(clause, null, null, kind);
    }

    /** A clause from a format with the column and one placeholder, e.g. "%s = %s". */
    public Holder(String format, String column, String[] args, int kind) {
        this.kind = kind;
        this.first = column == null ? format : String.format(format, column, "?");
        this.second = null;
        this.third = args;
    }

    /**
     * Kind 0: this device as the add-in relay knows it: first the device id, second its password
     * (both made once and kept in the preferences), third the display name.
     */
    public Holder() {
        app.config.AppConfiguration config = app.config.AppConfiguration.getInstance();
        app.prefs.PreferenceStore prefs = config.prefs;
        String deviceId = prefs.getString("ADDIN_DEVICE_ID", null);
        String password = prefs.getString("ADDIN_DEVICE_PASSWORD", null);
        if (deviceId == null || password == null) {
            deviceId = java.util.UUID.randomUUID().toString();
            password = java.util.UUID.randomUUID().toString();
            prefs.putString(deviceId, "ADDIN_DEVICE_ID");
            prefs.putString(password, "ADDIN_DEVICE_PASSWORD");
        }
        this.kind = 0;
        this.first = deviceId;
        this.second = password;
        this.third = config.getDeviceName();
    }

    /** Two clauses joined by AND or OR. */
    public Holder(Holder left, String operator, Holder right) {
        this.kind = left.kind;
        this.first = "(" + left + ") " + operator + " (" + right + ")";
        this.second = null;
        String[] a = (String[]) left.third;
        String[] b = (String[]) right.third;
        if (a == null || b == null) {
            this.third = a == null ? b : a;
        } else {
            String[] all = Arrays.copyOf(a, a.length + b.length);
            System.arraycopy(b, 0, all, a.length, b.length);
            this.third = all;
        }
    }

    private Holder(String column, String[] ids) {
        this.kind = 9;
        this.second = column;
        this.third = ids;
        this.first = inList(column, ids.length);
    }

    /** column IN (?, ...) with one argument per id. */
    public static Holder buildInClause(String column, long[] ids) {
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) args[i] = String.valueOf(ids[i]);
        return new Holder(column, args);
    }

    /** column = ? bound to the value. */
    public static Holder buildEquals(long value, String column) {
        return new Holder("%s = %s", column, new String[]{String.valueOf(value)}, 9);
    }

    private static String inList(String column, int count) {
        StringBuilder sb = new StringBuilder(column).append(" IN (");
        for (int i = 0; i < count; i++) sb.append(i == 0 ? "?" : ",?");
        return sb.append(")").toString();
    }

    /** The clause text for the chunk of arguments {@link #getChunk(int)} returns. */
    public String buildPlaceholders(int chunk) {
        if (second == null) return (String) first;
        return inList((String) second, getChunk(chunk).length);
    }

    /** The arguments of the given chunk of {@link #CHUNK_SIZE}. */
    public String[] getChunk(int chunk) {
        String[] args = (String[]) third;
        if (second == null || args == null) return args;
        int from = chunk * CHUNK_SIZE;
        return Arrays.copyOfRange(args, from, Math.min(args.length, from + CHUNK_SIZE));
    }

    /** Kind 21: the client of the MOAS licence server; third is its request factory. */
    public Holder(com.milerio.android.TApplication app) {
        this.kind = 21;
        this.first = null;
        this.second = null;
        this.third = new licensing.LicenseRequestFactory(app);
    }

    /**
     * Kind 21: posts the request's values (a map in its target) form-encoded to the licence server
     * and reads the XML reply: a License element gives the licence, any other reply is a refusal.
     */
    public licensing.ServerReply download(String url, app.common.MultiHandler request) throws licensing.LicenseException {
        try {
            StringBuilder body = new StringBuilder();
            for (java.util.Map.Entry<?, ?> e : ((java.util.Map<?, ?>) request.target).entrySet()) {
                if (body.length() > 0) body.append('&');
                body.append(java.net.URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8")).append('=')
                        .append(java.net.URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (java.io.OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            try (java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                org.xmlpull.v1.XmlPullParser xml = android.util.Xml.newPullParser();
                xml.setInput(in, "UTF-8");
                xml.nextTag();
                if (!"License".equals(xml.getName())) return new licensing.ServerResponse(xml);
                licensing.LicenseInfo licence = new licensing.LicenseInfo();
                while (xml.next() != org.xmlpull.v1.XmlPullParser.END_DOCUMENT) {
                    if (xml.getEventType() != org.xmlpull.v1.XmlPullParser.START_TAG) continue;
                    String name = xml.getName();
                    if ("LicenseKey".equals(name)) licence.licenseKey = xml.nextText();
                    else if ("SystemId".equals(name)) licence.systemId = xml.nextText();
                    else if ("Licensee".equals(name)) licence.licensee = xml.nextText();
                    else if ("Message".equals(name)) licence.message = xml.nextText();
                }
                return licence;
            } finally {
                c.disconnect();
            }
        } catch (java.io.IOException | org.xmlpull.v1.XmlPullParserException e) {
            throw new licensing.LicenseException("Licence server not reached", e);
        }
    }

    @Override
    public String toString() {
        return (String) first;
    }
}
