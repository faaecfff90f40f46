package app.scan.datawedge;

import android.content.Context;
import android.text.TextUtils;

import com.milerio.android.bluescanner.office.R;

import java.util.ArrayList;

import device.DeviceSettings;

/**
 * Summary texts of the StdIO device settings screens.
 */
public final class SummaryFormatter {

    private SummaryFormatter() {
    }

    /** The non-empty values joined by the separator. */
    public static String join(String separator, String[] values) {
        final ArrayList<String> parts = new ArrayList<>();
        for (String value : values) {
            if (!TextUtils.isEmpty(value))
                parts.add(value);
        }
        return TextUtils.join(separator, parts);
    }

    public static String formatMilliseconds(Context context, String milliseconds) {
        return String.format(context.getString(R.string.stdio_preferences_item_summary_ms), milliseconds);
    }

    /** The reconnect behaviour, empty when the device does not reconnect. */
    public static String formatConnectDetails(Context context, DeviceSettings settings) {
        if (!settings.reconnectEnabled)
            return "";
        return context.getString(R.string.stdio_preferences_reconnect_summary,
                Integer.toString(settings.reconnectAttempts),
                formatMilliseconds(context, Integer.toString(settings.reconnectDelay)));
    }

    /** How messages are assembled: by size, timeout and delimiter, or the default text. */
    public static String formatDataSummary(Context context, DeviceSettings settings) {
        if (!settings.dataAssemblyEnabled)
            return context.getString(R.string.stdio_preferences_item_summary_default);
        return join(", ", new String[]{
                settings.dataSizeEnabled ? String.format(context.getString(R.string.stdio_preferences_item_summary_bytes), Integer.toString(settings.dataSize)) : null,
                settings.dataTimeoutEnabled ? formatMilliseconds(context, Integer.toString(settings.dataTimeout)) : null,
                settings.dataDelimiterEnabled ? context.getString(R.string.stdio_preferences_delimiter_summary, settings.dataDelimiter) : null});
    }

    /** The device: its name and data source type. */
    public static String formatSummary(Context context, DeviceSettings settings) {
        return join(", ", new String[]{settings.deviceName, settings.deviceType != null ? settings.deviceType.name() : null});
    }
}
