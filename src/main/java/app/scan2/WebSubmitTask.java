package app.scan2;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.milerio.android.bluescanner.scanview.ScanViewActivity;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import app.async.PendingTask;
import app.async.ResultSink;
import app.dispatch.ForegroundIntents;
import app.failure.MessageException;
import app.foreground.ForegroundDetails;
import app.futures.Cancellation;
import app.futures.SettableResult;
import app.jobs.JobCompleter;
import app.models.ModelResource;
import app.signals.CancelSignal;
import app.tasks.WorkEntry;
import app.util.QueryParams;
import app.util.SheetDelimiter;
import app.util.WorkIds;
import app.work.ForegroundUpdater;

public final class WebSubmitTask implements Runnable
{
    public final int mode;

    public final Object text;

    public final Object owner;

    public final Object target;

    public final Object payload;

    public final Object bridge;

    public WebSubmitTask(ModelResource resource, CancelSignal signal, JobCompleter jobCompleter, Callable<?> callable, ResultSink taskCompletionSource)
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

    public WebSubmitTask(ForegroundUpdater updater, SettableResult future, UUID id, ForegroundDetails foregroundInfo, Context context)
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
            case 0:  submit$impl(); return;
            case 1:  call$impl(); return;
            default: run$impl(); return;
        }
    }

    void submit$impl() {
        JsBridge thiz = (JsBridge) bridge;
        if (!((ScanViewActivity) (ScanHost) thiz.webFragment.host).isSaveBlocked())
        {
            ScanViewEditFormFragment webFragment = thiz.webFragment;
            webFragment.formState = null;
            webFragment.enqueueScript("Android.hideKeyboard(_milerio_InitForm());");

            HashMap<String,String> dataMap = QueryParams.parse((String) text);
            String submitActions = null;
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
            ScanRecord scanRecord = ScanRecord.create(activity, (String) owner, (String) target, timeStamp, submitActions, submitOptions);

            ScanHost scanHost = (ScanHost) webFragment.host;
            if (scanHost != null)
                ((ScanViewActivity) scanHost).submitForm(scanRecord);
            else
                webFragment.pendingRecord = scanRecord;

        }
    }

    void call$impl()
    {

        Callable<?> callable = (Callable<?>) payload;
        ResultSink taskCompletionSource = (ResultSink) bridge;
        ModelResource resource = (ModelResource) text;
        CancelSignal signal = (CancelSignal) owner;
        PendingTask task = (PendingTask) signal.task;
        boolean canceled = task.isCanceled();
        JobCompleter jobCompleter = (JobCompleter) target;
        if (canceled)
        {
            jobCompleter.onCanceled();
            return;
        }
        AtomicBoolean shouldEnableAutoClose = (AtomicBoolean) resource.initialized;
        try {
            Object call;
            try {
                // Initialize the resource once before the first call
                if (!shouldEnableAutoClose.get()) {
                    resource.initialize();
                    shouldEnableAutoClose.set(true);
                }
                if (task.isCanceled()) {
                    jobCompleter.onCanceled();
                    return;
                }
                call = callable.call();
            } catch (RuntimeException e) {
                throw new MessageException("Internal error has occurred when executing ML Kit tasks", e);
            }
            if (task.isCanceled()) {
                jobCompleter.onCanceled();
            } else {
                taskCompletionSource.setResult(call);
            }
        } catch (Exception e) {
            if (task.isCanceled()) {
                jobCompleter.onCanceled();
            } else {
                taskCompletionSource.setException(e);
            }
        }
    }

    /**
     * Starts the foreground service for the work unless the future was cancelled,
     * then completes the future.
     */
    void run$impl()
    {
        try
        {
            SettableResult future = (SettableResult) this.text;
            if (!(future.value instanceof Cancellation))
            {
                String workSpecId = ((UUID) owner).toString();
                ForegroundUpdater updater = (ForegroundUpdater) bridge;
                WorkEntry workSpec = updater.workEntries.find(workSpecId);

                if ((workSpec == null) || workSpec.state.isFinished())
                    throw new IllegalStateException("Calls to setForegroundAsync() must complete before a ListenableWorker signals completion of work by returning an instance of Result.");

                updater.processor.start(workSpecId, (ForegroundDetails) target);
                Context context = (Context) payload;

                Intent intent = ForegroundIntents.createNotifyIntent(context, WorkIds.of(workSpec), (ForegroundDetails) target);
                context.startService(intent);
            }
            future.set(null);
        }
        catch (Throwable th)
        {
            ((SettableResult) this.text).setException(th);
        }
    }

}
