/*
 * Starts an asynchronous state update for sheet connections. It reduces the spreadsheet and sheet
 * pairs to distinct spreadsheet ids and runs an AlertMessageTask for them on the drive provider's
 * executor. It then submits to the AsyncUtils executor a DispatchRunnable holding that Future and
 * a TaskHolder with the full pair list and callback.
 */
package com.milerio.android.bluescanner.office.connections;

import cloudsync.AsyncUtils;
import cloudsync.DriveService;
import cloudsync.SheetsDriveProvider;
import app.common.TaskHolder;
import app.dispatch.ResponseCallback;
import app.futures.DispatchRunnable;
import app.logging.Logger;
import app.detect.AlertMessageTask;

import java.util.ArrayList;
import java.util.concurrent.Future;

public abstract class SheetConnectionUpdater {
    public static final Logger LOG = SheetsDriveProvider.LOG;

    public static void updateConnections(ArrayList arrayList, ResponseCallback responseCallback) {
        // Collect each spreadsheet id only once
        ArrayList arrayList2 = new ArrayList();
        for (androidx.core.util.Pair pair : (ArrayList<androidx.core.util.Pair>) arrayList) {
            // Example: pairs (A,1), (A,2), (B,1) yield the ids [A, B].
            if (!arrayList2.contains(pair.first)) {
                arrayList2.add((String) pair.first);
            }
        }
        SheetsDriveProvider sheetsDriveProvider = DriveService.instance.provider;
        AlertMessageTask updateTask = new AlertMessageTask(sheetsDriveProvider, arrayList2);
        Future future = sheetsDriveProvider.executor.submit(updateTask);
        TaskHolder taskHolder = new TaskHolder(arrayList, responseCallback, 6, false);
        AsyncUtils.ensureExecutor();
        AsyncUtils.executor.submit(new DispatchRunnable(7, future, taskHolder));
    }
}
