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
    /** The clause text. */
    public final String first;
    /** The column of an IN list, else null. */
    public final String second;
    /** The bound arguments (String[]), or null. */
    public Object third;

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
        if (second == null) return first;
        return inList(second, getChunk(chunk).length);
    }

    /** The arguments of the given chunk of {@link #CHUNK_SIZE}. */
    public String[] getChunk(int chunk) {
        String[] args = (String[]) third;
        if (second == null || args == null) return args;
        int from = chunk * CHUNK_SIZE;
        return Arrays.copyOfRange(args, from, Math.min(args.length, from + CHUNK_SIZE));
    }

    @Override
    public String toString() {
        return first;
    }
}
