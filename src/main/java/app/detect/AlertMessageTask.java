/*
 * Runs one of three jobs, picked by the constructor used and held in mode. It either runs a frame
 * detector inside a trace section, loads an alert message, or loads a list of spreadsheets. For
 * the alert message, call() reads the copy cached in alert-message.json, fetches the remote one
 * from the URL built by buildAlertText(), and saves the remote copy when it is newer. It returns
 * the message with a flag saying whether the server answered. The cast helpers read input as an
 * Android Context, so they only work on a task built with the ActivityFlag constructor.
 */
package app.detect;

import android.content.Context;

import com.google.api.services.sheets.v4.model.Spreadsheet;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.milerio.android.TApplication;
import com.milerio.android.bluescanner.Announcement;
import com.milerio.android.bluescanner.ActivityFlag;
import com.milerio.android.bluescanner.AlertDateHolder;
import com.milerio.android.bluescanner.ScannerIoException;
import com.milerio.android.bluescanner.ValueFlag;
import com.milerio.android.bluescanner.office.R;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Callable;

import errors.ApiException;
import app.auth.NotSignedInException;
import app.config.AppConfiguration;
import app.config.AppMode;
import app.failure.MessageException;
import java.io.FileInputStream;
import app.util.FileUtils;
import app.util.TraceConfig;
import app.util.TraceInit;
import app.util.TraceSection;
import app.util.Traces;
import com.google.mlkit.vision.common.InputImage;

import cloudsync.SheetsDriveProvider;

public final class AlertMessageTask implements Callable {
    /**
     * Set only by the constructors: 0 for the detector job, 1 for the alert message, 2 for
     * spreadsheets. Any value other than 0 or 1 runs the spreadsheet branch.
     */
    public final int mode;
    /**
     * Holds the frame data in mode 0, the ActivityFlag in mode 1 and the list of spreadsheet IDs
     * in mode 2. call() casts it to match.
     */
    public final Object context;
    /**
     * Holds the image in mode 0, the application Context in mode 1 and the SheetsDriveProvider in
     * mode 2.
     */
    public final Object input;

    public AlertMessageTask(CapturedFrameData context, InputImage input) {
        this.mode = 0;
        this.context = context;
        this.input = input;
    }

    /**
     * Branches on mode and casts context and input to the types that mode's constructor stored. A
     * mismatched pair would fail with a ClassCastException here.
     */
    @Override
    public final Object call() throws IOException, MessageException, NotSignedInException, ApiException {
        boolean serverReached = false;
        Object contextValue = context;
        Object inputValue = input;
        // 0: run the detector, 1: load the alert message, 2: load spreadsheets
        switch (mode) {
            case 0: {
                InputImage imageFrame = (InputImage) inputValue;
                CapturedFrameData capturedFrameData = (CapturedFrameData) contextValue;
                HashMap sections = TraceSection.BY_NAME;
                TraceInit.check();
                int traceLevel = TraceConfig.value;
                TraceInit.check();
                TraceSection section;
                if (!Boolean.parseBoolean("")) {
                    section = Traces.DISABLED;
                } else {
                    HashMap byName = TraceSection.BY_NAME;
                    if (byName.get("detectorTaskWithResource#run") == null) {
                        byName.put("detectorTaskWithResource#run", new TraceSection("detectorTaskWithResource#run"));
                    }
                    section = (TraceSection) byName.get("detectorTaskWithResource#run");
                }
                // The section is started before detect() and closed on both the normal path and
                // the failure path, so each start is paired with one close.
                section.start();
                Object result;
                try {
                    result = capturedFrameData.detector.detect(imageFrame);
                } catch (Throwable failure) {
                    // If detect() throws, the section is still closed, and the original failure is
                    // the one rethrown.
                    try {
                        section.close();
                    } catch (Throwable closeFailure) {
                        try {
                            // Attaches a failure from close() to the detector's failure as a
                            // suppressed exception through reflection. If the reflective call
                            // itself fails, the close failure is dropped.
                            Throwable.class.getDeclaredMethod("addSuppressed", Throwable.class).invoke(failure, closeFailure);
                        } catch (Exception ignored) {
                        }
                    }
                    throw failure;
                }
                section.close();
                return result;
            }

            case 1: {
                Date date = null;
                Announcement cachedMessage = null;
                try {
                    // An unreadable or malformed cache counts the same as no cache: cachedMessage
                    // stays null.
                    cachedMessage = readCachedMessage();
                } catch (IOException | JsonParseException ignored) {
                    /* ignore */
                }
                Date cachedDate = cachedMessage != null ? cachedMessage.getDate() : null;
                // When the flag is off, no request is made and the cached message, possibly null,
                // is returned with serverReached false.
                if (((ActivityFlag) contextValue).enabled) {
                    Announcement remoteMessage;
                    try {
                        remoteMessage = fetchRemoteMessage(buildAlertText());
                        serverReached = true;
                    } catch (MalformedURLException e) {
                        AlertDateHolder.LOG.log(e.getMessage());
                        remoteMessage = null;
                        serverReached = false;
                    } catch (ScannerIoException e) {
                        AlertDateHolder.LOG.log(e.getMessage());
                        remoteMessage = null;
                        serverReached = true;
                    } catch (IOException e) {
                        AlertDateHolder.LOG.log(e.getMessage());
                        remoteMessage = null;
                        serverReached = false;
                    } catch (JsonParseException e) {
                        AlertDateHolder.LOG.log(e.getMessage());
                        remoteMessage = null;
                        serverReached = true;
                    }
                    Date now = new Date();
                    if (remoteMessage != null) {
                        date = remoteMessage.getDate();
                    }
                    // The remote message is taken only if it has a date, that date is already
                    // past, and there is no cached date or the remote one is later. A message
                    // dated after now is ignored until that date passes.
                    if (date != null && now.after(date) && (cachedDate == null || date.after(cachedDate))) {
                        try {
                            // The message is marked read before saving, so the stored copy and the
                            // returned copy both carry read = true.
                            remoteMessage.read = true;
                            File file = new File(((Context) inputValue).getFilesDir(), "alert-message.json");
                            GsonBuilder builder = new GsonBuilder();
                            builder.excludeFieldsWithoutExposeAnnotation();
                            // Uses the same @Expose-only rule and yyyy-MM-dd date format as
                            // readCachedMessage, so the saved file reads back the same way.
                            builder.setDateFormat("yyyy-MM-dd");
                            FileUtils.writeText(file, builder.create().toJson(remoteMessage));
                        } catch (IOException ignored) {
                            /* ignore */
                        }
                        // The newer remote message is returned even if writing the file failed. In
                        // that case the next run still sees the old cache.
                        cachedMessage = remoteMessage;
                    }
                }
                return new ValueFlag(cachedMessage, serverReached);
            }

            default: {
                SheetsDriveProvider sheetsDriveProvider = (SheetsDriveProvider) inputValue;
                String accountName = sheetsDriveProvider.accountName;
                // Without a signed-in account, no request is made.
                if (accountName == null) {
                    throw new NotSignedInException();
                }
                ArrayList spreadsheets = new ArrayList<>();
                // Fetches each ID in turn with a blocking execute(). A failure for any ID throws
                // out of call() and discards the spreadsheets already collected.
                for (String spreadsheetId : (ArrayList<String>) contextValue) {
                    Spreadsheet spreadsheet = SheetsDriveProvider.getSheetsService(sheetsDriveProvider).spreadsheets()
                            .get(spreadsheetId).execute();
                    // Null responses are skipped, so the result can be shorter than the ID list.
                    if (spreadsheet != null) {
                        spreadsheets.add(spreadsheet);
                    }
                }
                return spreadsheets;
            }
        }
    }

    public AlertMessageTask(ActivityFlag context) {
        this.mode = 1;
        this.context = context;
        // Stores the application context because buildAlertText casts input to TApplication.
        this.input = context.activity.getApplicationContext();
    }

    public AlertMessageTask(SheetsDriveProvider provider, ArrayList spreadsheetIds) {
        mode = 2;
        this.input = provider;
        this.context = spreadsheetIds;
    }

    /**
     * Fills a string resource with the package name and the major version. In OFFICE mode the
     * package name is the running app's own; otherwise it is the fixed scanner package. For
     * versionName "3.12.1", split on "." gives major "3".
     */
    public String buildAlertText() {
        AppMode appMode = AppConfiguration.getInstance().getCurrentAppMode();
        Context ctx = (Context) this.input;

        String packageName = appMode == AppMode.OFFICE
                ? ctx.getPackageName()
                : "com.milerio.android.bluescanner";

        String versionName = ((TApplication) ctx).getVersionName();
        String major = versionName.split("\\.")[0];

        String alertUrl = ctx.getString(
                R.string.scanview_menu__milerio_alert_message,
                packageName,
                major
        );

        return alertUrl;
    }

    /**
     * Returns null when alert-message.json does not exist. Parse errors and IOExceptions propagate
     * to the caller.
     */
    public Announcement readCachedMessage() throws IOException {
        File file = new File(((Context) this.input).getFilesDir(), "alert-message.json");

        Announcement messageWrapper;

        if (file.exists()) {

            try (final InputStream inputStream = new FileInputStream(file);
                 final InputStreamReader inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8)) {

                GsonBuilder builder = new GsonBuilder();
                builder.excludeFieldsWithoutExposeAnnotation();
                builder.setDateFormat("yyyy-MM-dd");
                messageWrapper = (Announcement) builder.create().fromJson(inputStreamReader, Announcement.class);

            }
        } else {
            messageWrapper = null;
        }

        return messageWrapper;
    }

    /**
     * Makes one GET request. It throws ScannerIoException on any status other than 200, and
     * returns null when the body is declared empty or is not JSON. The connection is always
     * disconnected in the finally block.
     */
    public static Announcement fetchRemoteMessage(String url) throws IOException {
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
        try {
        urlConnection.setRequestMethod("GET");

        // The status code and message are formatted with Locale.US, so the digits in the error
        // text do not depend on the device locale. For example, a 404 gives "HTTP error 404: Not
        // Found".
        if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new ScannerIoException(
                    String.format(
                            Locale.US,
                            "HTTP error %d: %s",
                            urlConnection.getResponseCode(),
                            urlConnection.getResponseMessage()
                    )
            );
        }
        // getContentLength() returns -1 when the length is unknown, so only an explicit length of
        // 0 skips parsing.
        if (urlConnection.getContentLength() != 0) {
            String contentType = urlConnection.getContentType();
            // The content type must equal "application/json" exactly. A header such as
            // "application/json; charset=utf-8" makes the method return null.
            if (contentType != null && contentType.equals("application/json")) {
                Announcement message;
                try (InputStream inputStream = urlConnection.getInputStream();
                     Reader reader = new InputStreamReader(inputStream)) {
                    GsonBuilder builder = new GsonBuilder();
                    builder.excludeFieldsWithoutExposeAnnotation();
                    builder.setDateFormat("yyyy-MM-dd");
                    message = (Announcement) builder.create().fromJson(reader, Announcement.class);
                    // An empty JSON document parses to null. It is turned into an EOFException,
                    // which call() catches as an IOException, so serverReached ends up false.
                    if (message == null) {
                        throw new EOFException("0 bytes");
                    }
                }
                return message;
            }
        }
        return null;
        } finally {
            urlConnection.disconnect();
        }
    }

}
