package licensing;

import android.util.Log;

import com.google.common.base.Preconditions;

/**
 * Writes info messages to the application log with an optional prefix, if the given tag is loggable.
 */
public final class TaggedLog {

    /**
     * Tags longer than 23 characters are rejected, and a null tag throws NullPointerException. An
     * empty prefix is stored as null, so withPrefix returns the message unchanged.
     */
    public TaggedLog(String sTag, String sPrefix) {
        Preconditions.checkArgument(sTag.length() <= 23, "tag \"%s\" is longer than the %d character maximum", sTag, Integer.valueOf(23));
        this.tag = sTag;
        this.prefix = sPrefix != null && sPrefix.length() > 0 ? sPrefix : null;
    }

    /**
     * Writes an info message for this log object.
     *
     * @param message the info text.
     */
    public void log(String message) {
        if (Log.isLoggable(tag, Log.INFO))
            Log.i("AutoZoom", withPrefix(message));
    }

    /** Prepend the prefix to a log message text if it is present. */
    public String withPrefix(String message) {
        return prefix == null ? message : prefix.concat(message);
    }

    /**
     * Leaves tag and prefix null. LicenseManager fills them with a device id and a device key.
     */
    public TaggedLog() {}

    public String tag;

    public String prefix;

}
