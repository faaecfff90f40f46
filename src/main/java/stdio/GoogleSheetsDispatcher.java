/*
 * Appends the rows collected by a SheetRowBuilder to Google Sheets, one append per connection,
 * each waited on for up to ten seconds on the calling thread. After each append it copies the
 * connection's status into the shared sheets manager. It records an actions-not-supported feedback
 * when rows carry actions. It schedules image-cell formatting from the range the append reports.
 * If any append returned a response and the builder is marked to publish, the request's record
 * gets send and receive times, which are stored for every row id. The returned BatteryMonitor
 * holds SUCCESS or SEND_ERROR plus that feedback, or is null when the builder has no rows.
 */
package stdio;

import android.graphics.Point;

import com.google.api.services.sheets.v4.model.AppendValuesResponse;
import com.google.api.services.sheets.v4.model.UpdateValuesResponse;
import com.google.api.services.sheets.v4.model.ValueRange;
import com.milerio.android.bluescanner.office.connections.ConnectionManager;
import com.milerio.android.bluescanner.office.connections.ConnectionType;
import com.milerio.android.bluescanner.office.connections.SheetConnection;
import com.milerio.android.bluescanner.office.connections.SheetConnectionManager;

import app.connection.HistoryEnvironment;
import app.db.job.DbManager;
import app.db.job.ScanRecord;
import app.logging.Logger;
import app.common.TaskHolder;
import addin.pairing.AddInResponse;
import addin.pairing.ActionErrorType;
import addin.pairing.Feedback;
import addin.pairing.FeedbackType;
import addin.pairing.PublishRequest2;
import addin.pairing.RequestType;
import addin.pairing.ResponseCode;
import addin.pairing.ResponseType;
import cloudsync.AppendValuesTask;
import cloudsync.AsyncUtils;
import cloudsync.DriveService;
import cloudsync.RowBatch;
import cloudsync.SheetFormatCallable;
import cloudsync.SheetsDriveProvider;
import common.BatteryMonitor;
import async.StatusCallback;
import callback.ErrorCallback;
import transfer.ConnectionResult;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class GoogleSheetsDispatcher {

    public static final Logger log = SheetsDriveProvider.LOG;
    public static final ConnectionType service = ConnectionType.GOOGLE_SHEETS;
    /**
     * Taken once, when the dispatcher is constructed, from the HistoryEnvironment singleton.
     */
    public final DbManager dataStore = HistoryEnvironment.getInstance().dbManager;

    /**
     * Wall-clock millis of the last submit that had rows; it becomes the record's timestampSent.
     */
    public long lastSubmitTime = 0;

    public GoogleSheetsDispatcher() {
    }

    public final BatteryMonitor submit(SheetRowBuilder rb) {
        PublishRequest2 request = rb.request;
        BatteryMonitor outcome = null;
        // A builder with no row ids skips all work, leaves the store's ready flag untouched and
        // returns null.
        if (!rb.rowIds.isEmpty()) {
            log.debug("GoogleSheetsDispatcher.submit(): %d", rb.rowIds.size());
            dataStore.setReady(false);
            lastSubmitTime = System.currentTimeMillis();
            boolean success = false;
            List<RowBatch> batches = rb.batches;
            Set<SheetConnection> connections = rb.rowsByConnection.keySet();
            Feedback actionErrorResult = null;
            for (SheetConnection conn : connections) {
                ValueRange body = new ValueRange().setValues(rb.rowsByConnection.get(conn));

                SheetsDriveProvider drive = DriveService.instance.provider;
                String sheetId = conn.getSpreadsheetId();
                // The range width comes from columnCount, which the builder sets from the widest
                // row of its primary connection.
                String range = conn.getCellAddress(rb.columnCount);
                Future<?> future = drive.executor.submit(new AppendValuesTask(drive, sheetId, range, body));
                StatusCallback statusCallback = new StatusCallback(24, conn);
                Object result = null;
                try {
                    // On timeout or task failure the task is cancelled and the callback gets the
                    // failure (the underlying cause when present); result stays null, so this
                    // connection counts as not sent.
                    result = future.get(10000L, TimeUnit.MILLISECONDS);
                    statusCallback.onSuccess(result);
                } catch (ExecutionException e) {
                    future.cancel(true);
                    statusCallback.onFailure(e.getCause() != null ? e.getCause() : e);
                } catch (TimeoutException e) {
                    future.cancel(true);
                    statusCallback.onFailure(e);
                } catch (InterruptedException e) {
                    future.cancel(true);
                    // Interruption is rethrown unchecked, which stops the loop for the remaining
                    // connections and returns no outcome.
                    throw sneakyThrow(e);
                } catch (CancellationException ignore) {
                }
                // A cancelled future also leaves result null here.
                AppendValuesResponse response = (AppendValuesResponse) result;

                SheetConnectionManager manager = ConnectionManager.getInstance().sheetsManager;
                boolean sent;
                // The manager's own instance with the same id takes this connection's status, and
                // the manager's listeners are notified; a connection no longer in the manager is
                // skipped.
                synchronized (manager) {
                    SheetConnection conn1 = manager.findConnection(conn.getId());
                    if (conn1 != null) {
                        conn1.status = conn.status;
                        manager.notifyListChanged(false);
                    }
                    sent = response != null;
                }
                // One successful append on any connection is enough for the whole submit to count
                // as a success.
                success = success || sent;

                List<Long> rowIdsWithActions = rb.rowIdsWithActions;
                // Done only for the primary connection, so each row with actions gets one feedback
                // per submit; actionErrorResult stays null when no row has actions.
                if (!rowIdsWithActions.isEmpty() && conn == rb.primaryConnection) {
                    actionErrorResult = buildErrorResult(conn, request.getUuid(), ActionErrorType.ACTIONS_NOT_SUPPORTED);
                    for (long rid : rowIdsWithActions) {
                        HistoryEnvironment.getInstance().dbManager.insertFeedback(rid, actionErrorResult);
                    }
                }

                if (!batches.isEmpty() && response != null) {
                    Point location = null;
                    String targetCell;
                    UpdateValuesResponse update = response.getUpdates();
                    if (update != null && (targetCell = update.getUpdatedRange()) != null) {
                        // Example: an updated range "Sheet1!A5:C7" splits into "Sheet1", "A5",
                        // "C7"; the digits of "A5" give 5, so formatting starts at zero-based row
                        // 4.
                        String[] parts = targetCell.split("\\!|:");
                        if (parts.length >= 2) {
                            targetCell = parts[1].replaceAll("[^0-9]", "");
                            location = new Point(0, Integer.parseInt(targetCell) - 1);
                        }
                    }
                    if (location != null) {
                        String spreadsheetId = conn.getSpreadsheetId();
                        Integer sheetIndex = conn.getSheetId();
                        SheetsDriveProvider provider = DriveService.instance.provider;
                        SheetFormatCallable format = new SheetFormatCallable(provider, spreadsheetId, sheetIndex, location, batches);
                        // Formatting runs on the provider's executor and is not awaited; its
                        // errors go to the callback, not to this method's result.
                        AsyncUtils.deliverResult(provider.executor.submit(format), new ErrorCallback(23));
                    }
                }
            }
            if (success && rb.publish) {
                long sendTime = lastSubmitTime;
                ScanRecord record = request.data;
                record.timestampSent = sendTime;
                record.timestampReceived = System.currentTimeMillis();
                String str;
                // service is a final GOOGLE_SHEETS constant, so the first branch is the one taken.
                switch (service) {
                    case GOOGLE_SHEETS:
                        str = "Data successfully sent to Google Sheets";
                        break;
                    default:
                        str = "Data successfully sent";
                }
                record.response = str;
                request.setResult(new AddInResponse(RequestType.PUBLISH, ResponseType.INFO, ResponseCode.S_OK, null));
                // The boxed id list is copied into a primitive array in the same order for the
                // store update.
                long[] rids = new long[rb.rowIds.size()];
                for (int i = 0; i < rb.rowIds.size(); i++) rids[i] = rb.rowIds.get(i);
                dataStore.updateSentReceivedTimes(rids, request.data);
            }
            outcome = new BatteryMonitor(success ? ConnectionResult.SUCCESS : ConnectionResult.SEND_ERROR, actionErrorResult);
        }
        return outcome;
    }


    /**
     * Builds an ERROR feedback for the given connection, stamped with the current time. Its
     * connection uuid is a new TaskHolder made from the given holder's string form. Its data and
     * code come from the error type.
     */
    public static Feedback buildErrorResult(SheetConnection connection, TaskHolder taskHolder, ActionErrorType errorType) {
        String uuid = taskHolder.toString();
        Feedback result = new Feedback();
        result.connectionUuid = new TaskHolder(uuid, 22);
        FeedbackType type = FeedbackType.ERROR;
        result.type = type.name();
        result.feedbackType = type;
        result.data = errorType.getFeedbackData();
        result.code = errorType.getCode();
        result.parsedData = null;
        result.timestampReceived = System.currentTimeMillis();
        result.addinInfo.first = connection.getId();
        result.addinInfo.second = connection.getDisplayName();
        return result;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The declared RuntimeException return type lets callers write "throw sneakyThrow(e)"; the
        // method itself never returns.
        throw (T) thrown;
    }

}
