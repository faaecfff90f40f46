package dates;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date formats shared by the app; {@link #timestampFormat} gives file-name-safe timestamps.
 */
public final class DateFormats {

    public static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);

    private DateFormats() {
    }
}
