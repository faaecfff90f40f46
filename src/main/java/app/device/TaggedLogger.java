/*
 * Wraps android.util.Log for one tag. It prepends a bracketed category prefix to messages and
 * formats arguments with Locale.US. The constructor checks the tag length and then probes
 * Log.isLoggable to record the lowest enabled level.
 */
package app.device;

import android.util.Log;

import java.util.Locale;

import com.google.android.gms.common.internal.Preconditions;

public final class TaggedLogger {
    public static TaggedLogger instance;
    public String prefix;
    public String tag;
    public int level;
    public String versionName;
    public int versionCode;

    public TaggedLogger() {
    }

    public TaggedLogger(String tag, String... categories) {
        String prefix;
        if (categories.length == 0) {
            prefix = "";
        } else {
            // Builds a "[a,b] " prefix from the categories.
            StringBuilder builder = new StringBuilder();
            builder.append('[');
            for (String category : categories) {
                if (builder.length() > 1) {
                    builder.append(",");
                }
                builder.append(category);
            }
            prefix = builder.append("] ").toString();
        }
        this.prefix = prefix;
        this.tag = tag;
        // A tag longer than 23 characters throws IllegalArgumentException here, before the
        // isLoggable probe below runs with it.
        Preconditions.checkArgument(tag.length() <= 23, "tag \"%s\" is longer than the %d character maximum", tag, Integer.valueOf(23));
        // Lowest level that is loggable for the tag, 8 if none.
        this.level = 2;
        // Levels 2 to 7 are Log.VERBOSE to Log.ASSERT. If only INFO (4) and above are loggable,
        // the loop stops at 4.
        while (true) {
            int i = this.level;
            if (i > 7 || Log.isLoggable(this.tag, i)) {
                break;
            }
            this.level++;
        }
    }

    /**
     * Synchronized accessor for the static instance field.
     */
    public static synchronized TaggedLogger getInstance() {
        return instance;
    }

    public String format(String message, Object... args) {
        // Formats only when arguments are given, so a message containing % with no arguments stays
        // literal. Locale.US keeps number formatting independent of the device locale.
        if (args.length > 0) {
            message = String.format(Locale.US, message, args);
        }
        return this.prefix.concat(message);
    }

    public void warn(String message, Object... args) {
        // Always calls Log.w; the recorded level is not consulted.
        Log.w(this.tag, format(message, args));
    }
}
