/*
 * Runs one of three unrelated jobs; the constructor used fixes the mode and spreads its arguments
 * over untyped fields. The JsBridge constructor leads to submitForm, which resets the form, builds
 * a ScanRecord from the page data and hands it to the host activity or parks it on the fragment.
 * The ModelResource constructor runs a callable after the resource has loaded and forwards the
 * outcome. The ForegroundUpdater constructor starts a foreground service for a work item and
 * completes a future with the result.
 */
package app.scan2;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.milerio.android.bluescanner.scanview.ScanViewActivity;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.Callable;

import androidx.work.ForegroundInfo;
import androidx.work.ForegroundUpdater;
import androidx.work.impl.utils.futures.SettableFuture;

import app.util.QueryParams;
import app.util.SheetDelimiter;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.common.sdkinternal.ModelResource;

public final class WebSubmitTask implements Runnable
{
    public final int mode;

    /**
     * Field meaning by mode. Mode 0: bridge is the JsBridge, text the argument query, payload the
     * activity, owner the form data and target the base URL. Mode 1: text is the ModelResource,
     * owner the token, target the token source, payload the callable and bridge the completion
     * source. Mode 2: bridge is the updater, text the future, owner the work id, target the
     * ForegroundInfo and payload the context.
     */
    public final Object text;

    public final Object owner;

    public final Object target;

    public final Object payload;

    public final Object bridge;

    public WebSubmitTask(ModelResource resource, CancellationToken signal, CancellationTokenSource jobCompleter, Callable<?> callable, TaskCompletionSource taskCompletionSource)
    {
        this.mode = 1;
        this.text = resource;
        this.owner = signal;
        this.target = jobCompleter;
        this.payload = callable;
        this.bridge = taskCompletionSource;
    }

    public WebSubmitTask(JsBridge bridge, String query, FragmentActivity activity, String data, String baseUrl)
    {
        this.mode = 0;
        this.bridge = bridge;
        this.text = query;
        this.payload = activity;
        this.owner = data;
        this.target = baseUrl;
    }

    public WebSubmitTask(ForegroundUpdater updater, SettableFuture future, UUID id, ForegroundInfo foregroundInfo, Context context)
    {
        this.mode = 2;
        this.bridge = updater;
        this.text = future;
        this.owner = id;
        this.target = foregroundInfo;
        this.payload = context;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:  submitForm(); return;
            case 1:  runAfterModelLoad(); return;
            default: startForeground(); return;
        }
    }

    void submitForm() {
        JsBridge thiz = (JsBridge) bridge;
        // When a host exists it must be a ScanViewActivity; a blocked save drops the submit
        // entirely, while a null host still lets it through.
        if (thiz.webFragment.host == null || !((ScanViewActivity) thiz.webFragment.host).isSaveBlocked())
        {
            ScanViewEditFormFragment webFragment = thiz.webFragment;
            // Clearing formState drops whatever saveState stored before this submit.
            webFragment.formState = null;
            webFragment.enqueueScript("Android.hideKeyboard(_milerio_InitForm());");

            HashMap<String,String> dataMap = QueryParams.parse((String) text);
            String submitActions = null;
            // actions wins over action when both keys are present, and with neither key
            // submitActions stays null. Example: a map holding action → "x" and actions → "y"
            // submits the decoded "y".
            if (dataMap.containsKey("actions"))
            {
                submitActions = SheetDelimiter.decode(dataMap.get("actions"));
            }
            else  if (dataMap.containsKey("action"))
            {
                submitActions = SheetDelimiter.decode(dataMap.get("action"));
            }

            String submitOptions = null;
            if (dataMap.containsKey("submitOptions")) {
                submitOptions = SheetDelimiter.decode(dataMap.get("submitOptions"));
            }

            long timeStamp = System.currentTimeMillis();
            FragmentActivity activity = (FragmentActivity) payload;
            // The form data, the base URL and both optional strings go into the record together
            // with the time stamp taken just above.
            ScanRecord scanRecord = ScanRecord.create(activity, (String) owner, (String) target, timeStamp, submitActions, submitOptions);

            ScanHost scanHost = webFragment.host;
            // With no host, the record waits in pendingRecord instead of being lost; a later
            // submit without a host overwrites it.
            if (scanHost != null)
                ((ScanViewActivity) scanHost).submitForm(scanRecord);
            else
                webFragment.pendingRecord = scanRecord;

        }
    }

    void runAfterModelLoad()
    {
        // The resource loads itself once before the first call and runs the callable unless the
        // signal was cancelled; the outcome goes to the completion source, a cancel to the
        // canceller. (The direct executor runs it here, on this task's thread.)
        Callable<?> callable = (Callable<?>) payload;
        TaskCompletionSource taskCompletionSource = (TaskCompletionSource) bridge;
        CancellationTokenSource jobCompleter = (CancellationTokenSource) target;
        ((ModelResource) text).callAfterLoad(Runnable::run, callable, (CancellationToken) owner)
                .addOnCompleteListener(Runnable::run, task -> {
                    // Cancellation is tested first because a cancelled task is not successful and
                    // would otherwise reach the setException branch.
                    if (task.isCanceled())
                        jobCompleter.cancel();
                    else if (task.isSuccessful())
                        taskCompletionSource.setResult(task.getResult());
                    else
                        taskCompletionSource.setException(task.getException());
                });
    }

    /**
     * Starts the foreground service for the work unless the future was cancelled,
     * then completes the future.
     */
    void startForeground()
    {
        SettableFuture future = (SettableFuture) this.text;
        try
        {
            // The updater checks the work (it must still run) and starts the foreground service.
            if (!future.isCancelled())
                future.setFuture(((ForegroundUpdater) bridge).setForegroundAsync((Context) payload, (UUID) owner, (ForegroundInfo) target));
            else
                future.set(null);
        }
        catch (Throwable th)
        {
            // Any throwable from the updater call or from setFuture completes the future
            // exceptionally, so callers waiting on it are not left pending.
            future.setException(th);
        }
    }

}
