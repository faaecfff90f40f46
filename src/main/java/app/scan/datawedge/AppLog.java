/*
 * Wraps android.util.Log. Each logging method first shortens the tag with truncateTag, then writes
 * only if isLoggable accepts that level for the shortened tag. isDebugEnabled runs the same DEBUG
 * check without writing anything.
 */
package app.scan.datawedge;

import android.os.Build;
import android.util.Log;

public abstract class AppLog {
    /**
     * This is compared with Log's level constants (DEBUG 3, WARN 5, ERROR 6), so at the default of
     * 3 every method here writes. The field is public and mutable, and a change applies to the
     * whole process.
     */
    public static int minLevel = 3;

    public static void debug(String tag, String message) {
        String truncatedTag = truncateTag(tag);
        if (isLoggable(Log.DEBUG, truncatedTag)) {
            Log.d(truncatedTag, message);
        }
    }

    public static void error(String tag, String message) {
        String truncatedTag = truncateTag(tag);
        if (isLoggable(Log.ERROR, truncatedTag)) {
            Log.e(truncatedTag, message);
        }
    }

    public static void errorWithCause(String tag, String message, Throwable error) {
        String truncatedTag = truncateTag(tag);
        if (isLoggable(Log.ERROR, truncatedTag)) {
            Log.e(truncatedTag, message, error);
        }
    }

    public static boolean isDebugEnabled(String tag) {
        return isLoggable(Log.DEBUG, truncateTag(tag));
    }

    public static boolean isLoggable(int level, String tag) {
        // Short-circuits: the per-tag Log.isLoggable query runs only when level is below minLevel,
        // for example DEBUG with minLevel raised to 4.
        return minLevel <= level || Log.isLoggable(tag, level);
    }

    public static String truncateTag(String tag) {
        // Applies only on API 25 and below, where a 30-character tag keeps its first 23
        // characters. The SDK test comes first, so a null tag fails here only on those versions.
        if (Build.VERSION.SDK_INT <= 25 && 23 < tag.length()) {
            tag = tag.substring(0, 23);
        }
        return tag;
    }

    public static void warn(String tag, String message) {
        String truncatedTag = truncateTag(tag);
        if (isLoggable(Log.WARN, truncatedTag)) {
            Log.w(truncatedTag, message);
        }
    }

    public static void warnWithCause(String tag, String message, Throwable error) {
        String truncatedTag = truncateTag(tag);
        if (isLoggable(Log.WARN, truncatedTag)) {
            Log.w(truncatedTag, message, error);
        }
    }
}
