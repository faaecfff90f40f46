/*
 * Collects spreadsheet rows for a batch of publish requests, keeping a separate row list per
 * connection for GoogleSheetsDispatcher to append. Each addRow call builds one row per connection
 * from the request's payload. A JSON array payload expands into one or more cells per element,
 * formatted by its type with that connection's separator, time zone and locale. Optional extra
 * columns are appended after those cells. Only the first connection given to the constructor
 * records image-cell positions as RowBatch entries and widens columnCount. Every call also stores
 * the row id, and the request field keeps only the most recently added request.
 */
package stdio;

import android.content.Context;
import android.text.TextUtils;
import android.util.Size;

import com.milerio.android.bluescanner.office.connections.SheetConnection;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.SheetDelimiter;
import app.model.DataValue;
import app.model.ImageArrayValue;
import app.model.ImageValue;
import app.db.job.DetailedEntry;
import app.connection.HistoryEnvironment;
import app.config.AppConfiguration;
import app.license2.BillingManager;
import app.locale.LocaleUtils;
import addin.pairing.PublishRequest2;
import cloudsync.ImageCellInfo;
import cloudsync.RowBatch;
import app.scan.datawedge.AppLabels;
import util.ExtraValuePair;

public final class SheetRowBuilder {

    /**
     * The first element of the constructor's list, or null when the list is empty.
     */
    public final SheetConnection primaryConnection;
    /**
     * A HashMap, so addRow visits connections in hash order; within one connection the rows keep
     * the order of addRow calls.
     */
    public final HashMap<SheetConnection, List<List<Object>>> rowsByConnection = new HashMap<>();
    /**
     * Filled only from primary-connection rows that contain linked, sized images.
     */
    public final ArrayList<RowBatch> batches = new ArrayList<>();
    /**
     * Starts at 1 and only grows, to the cell count of the widest primary row seen.
     */
    public int columnCount = 1;
    public final ArrayList<Long> rowIds = new ArrayList<>();
    /**
     * Ids of added rows whose entry has a non-empty actions string.
     */
    public final ArrayList<Long> rowIdsWithActions = new ArrayList<>();
    public boolean publish = false;
    /**
     * Overwritten by each addRow, so it refers to the last request added.
     */
    public PublishRequest2 request;

    /**
     * Each connection gets an empty row list; a connection listed twice keeps a single entry.
     */
    public SheetRowBuilder(ArrayList<SheetConnection> connections) {
        SheetConnection primary = null;
        for (SheetConnection conn : connections) {
            rowsByConnection.put(conn, new ArrayList<>());
            if (primary == null) primary = conn;
        }
        primaryConnection = primary;
    }

    /**
     * Called once per record; totalRecords is passed unchanged into any RowBatch made for this
     * row.
     */
    public final void addRow(int totalRecords, PublishRequest2 pr) {
        DetailedEntry data = pr.data;
        for (SheetConnection conn : rowsByConnection.keySet()) {
            List<Object> row = new ArrayList<>();
            boolean isPrimary = (conn == primaryConnection);
            // Without a full license a row is occasionally replaced by a demo notice.
            if (!BillingManager.instance.getApplication().features.isEnabled() && Math.random() < 0.05) {
                // The draw is made per connection, so one record can show the notice in one sheet
                // and real data in another, and such a row adds no image batch.
                row.add("Demo - please subscribe to full version");
            } else {
                DataValue value = data.payload;
                if (value instanceof ImageArrayValue) {
                    ImageArrayValue arrayValue = (ImageArrayValue) value;
                    try {
                        // Image positions are tracked only for the primary connection; for others
                        // the list stays null.
                        List<ImageCellInfo> imageCells = isPrimary ? new ArrayList<>() : null;
                        JSONArray jsonArray = arrayValue.jsonArray;
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject obj = jsonArray.getJSONObject(j);
                            String type = obj.getString("type");
                            String imageValue = obj.getString("value");
                            ImageValue imageEntry = null;
                            // Matched by object identity with the JSON element; if several images
                            // reference it, the last one wins.
                            for (ImageValue candidate : arrayValue.images) {
                                if (candidate.json == obj) imageEntry = candidate;
                            }
                            if (imageEntry != null) {
                                row.add(cellText(imageEntry));
                                if (imageCells != null) {
                                    // The position is the index of the cell just added to the
                                    // row, not the element index in the JSON array.
                                    Size size = imageEntry.size;
                                    if (size != null && imageEntry.imageLink != null)
                                        imageCells.add(new ImageCellInfo(row.size() - 1, size));
                                }
                            } else {
                                // Elements without a matching ImageValue are formatted by their
                                // declared type.
                                switch (type) {
                                    case "image/jpeg":
                                        row.add("Oops, images are currently not supported.");
                                        break;
                                    case "text/plain": {
                                        String separator = SheetDelimiter.toSeparator(conn.getSplitCharacters());
                                        if (!TextUtils.isEmpty(separator)) {
                                            // The quoted separator is matched literally and the -1
                                            // limit keeps trailing empties: "a,,b," split on ","
                                            // gives a, -, b, - since blank fields become "-".
                                            for (String cellValue : imageValue.split(Pattern.quote(separator), -1)) {
                                                row.add(cellValue.trim().isEmpty() ? "-" : cellValue);
                                            }
                                        } else {
                                            row.add(imageValue.trim().isEmpty() ? "-" : imageValue);
                                        }
                                        break;
                                    }
                                    case "text/x.datetime": {
                                        String timeZone = conn.getTimeZone();
                                        try {
                                            // The value must be a UTC timestamp with milliseconds
                                            // and a trailing Z; anything else is written unchanged
                                            // by the catch below.
                                            DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                                            inputFormat.setCalendar(Calendar.getInstance());
                                            inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                                            Date date = inputFormat.parse(imageValue);
                                            long normTime = date != null ? date.getTime() : 0L;
                                            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                                            outputFormat.setCalendar(Calendar.getInstance());
                                            // With no connection time zone, the device's default
                                            // zone is used.
                                            if (timeZone != null) outputFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
                                            row.add(outputFormat.format(normTime));
                                        } catch (ParseException ignore) {
                                            row.add(imageValue);
                                        }
                                        break;
                                    }
                                    case "text/x.time": {
                                        String timeZone = conn.getTimeZone();
                                        try {
                                            DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                                            inputFormat.setCalendar(Calendar.getInstance());
                                            inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                                            Date date = inputFormat.parse(imageValue);
                                            long normTime = date != null ? date.getTime() : 0L;
                                            // Same parsing as the datetime case, but only the
                                            // clock time is written.
                                            SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
                                            outputFormat.setCalendar(Calendar.getInstance());
                                            if (timeZone != null) outputFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
                                            row.add(outputFormat.format(normTime));
                                        } catch (ParseException ignore) {
                                            row.add(imageValue);
                                        }
                                        break;
                                    }
                                    case "text/x.number": {
                                        String numberLocale = conn.getLocale();
                                        try {
                                            // BigDecimal keeps the exact digits; the locale's
                                            // NumberFormat then adds grouping, so "1234.5" under a
                                            // US locale becomes "1,234.5". Input that is not a
                                            // number is written raw.
                                            BigDecimal n = new BigDecimal(imageValue);
                                            NumberFormat nf = NumberFormat.getInstance(LocaleUtils.parseLocale(numberLocale));
                                            String formatted = nf.format(n);
                                            row.add(formatted);
                                        } catch (NumberFormatException e) {
                                            row.add(imageValue);
                                        }
                                        break;
                                    }
                                    default:
                                        // Unknown types are written as text, with blank values
                                        // shown as "-".
                                        row.add(imageValue.trim().isEmpty() ? "-" : imageValue);
                                }
                            }
                        }
                        // A batch is added only when the primary row got at least one image cell
                        // with both a link and a size.
                        if (imageCells != null) {
                            if (!imageCells.isEmpty())
                                batches.add(new RowBatch(totalRecords, imageCells));
                        }
                    } catch (JSONException e) {
                        // Cells already added for earlier elements stay in the row, and the raw
                        // value is appended after them.
                        row.add(value.getValue());
                    }
                } else {
                    // Any other payload fills a single cell, with a null value written as an empty
                    // string.
                    row.add(Objects.toString(value.getValue(), ""));
                }
            }
            Context context = HistoryEnvironment.getInstance().context;
            if (conn.getAdditionalData() != null) {
                for (ExtraValuePair extra : conn.getAdditionalData()) {
                    // Only extras whose flag is true add a column: code 0 is the app name, 1 the
                    // device name, 2 the current time, 3 the scan time, both times in the
                    // connection's zone; other codes add nothing.
                    if (extra != null && extra.first != null && extra.second != null && (boolean) extra.second) {
                        if (((long) extra.first) == 0) {
                            row.add(AppLabels.getUpperCaseAppName(context));
                        } else if (((long) extra.first) == 1) {
                            row.add(AppConfiguration.getInstance().getDeviceName());
                        } else if (((long) extra.first) == 2) {
                            long now = System.currentTimeMillis();
                            String timeZone = conn.getTimeZone();
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                            format.setCalendar(Calendar.getInstance());
                            if (timeZone != null) format.setTimeZone(TimeZone.getTimeZone(timeZone));
                            row.add(format.format(now));
                        } else if (((long) extra.first) == 3) {
                            long ts = data.timestampScan;
                            String timeZone = conn.getTimeZone();
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                            format.setCalendar(Calendar.getInstance());
                            if (timeZone != null) format.setTimeZone(TimeZone.getTimeZone(timeZone));
                            row.add(format.format(ts));
                        }
                    }
                }
            }

            List<List<Object>> rows = rowsByConnection.get(conn);
            // Every connection got a list in the constructor, so this holds for any key from the
            // map.
            Objects.requireNonNull(rows);
            rows.add(row);

            // Only the primary row sets the width, so it decides the append range for all
            // connections.
            if (isPrimary) columnCount = Math.max(columnCount, row.size());
        }

        // Recorded once per call, after a row has been built for every connection.
        long rid = data.rowId;
        rowIds.add(rid);
        if (!TextUtils.isEmpty(data.actions)) rowIdsWithActions.add(rid);
        request = pr;
    }

    /**
     * Gives the cell text for one image. Non-JPEG entries show "-". A linked image becomes an
     * IMAGE formula with ";" separators. A link with a size of width 100 and height 50 gives mode
     * 4 with height then width: =IMAGE("link"; 4; 50; 100). Without a size it uses mode 3. Without
     * a link it shows the upload error message, or a skipped notice when there was no upload
     * result.
     */
    public static String cellText(ImageValue imageEntry) {
        if (!imageEntry.jpeg) return "-";
        String imageLink = imageEntry.imageLink;
        if (imageLink != null) {
            Size size = imageEntry.size;
            if (size != null) {
                String link = "=IMAGE(\"" + imageLink + "\"; 4; " + size.getHeight() + "; " + size.getWidth() + ")";
                return link;
            } else {
                return "=IMAGE(\"" + imageLink + "\"; 3)";
            }
        } else if (imageEntry.uploadResult != null) {
            return imageEntry.getErrorMessage();
        } else {
            return "Image upload skipped";
        }
    }
}
