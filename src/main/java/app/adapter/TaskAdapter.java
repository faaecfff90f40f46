/*
 * Serves one shared object, held in target, through many unrelated interfaces: each method casts
 * target to the type it needs, such as an ExtendedFloatingActionButton for sizing, a ScanResult
 * for its accessors, a ContentProviderClient for query and close, a CollapsingTextHelper for
 * fonts, a BaseGmsClient call, a CaptureSession or SignInActivity for task callbacks, or a
 * ContextHolder for sessions. The constructors fix kind (10, 3, 14 or 8) and fill target. Only
 * onSuccess and onFailure2 branch on kind. A method called on an adapter whose target has another
 * type fails with ClassCastException.
 */
package app.adapter;

import android.accounts.AccountManager;
import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.api.services.drive.model.File;
import com.milerio.android.bluescanner.office.accounts.SignInActivity;

import java.net.UnknownHostException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.task.CallbackAdapter;
import com.google.common.util.concurrent.FutureCallback;
import app.scan.datawedge.AppLog;
import app.scan.datawedge.ScanResult;
import com.google.android.gms.common.internal.BaseGmsClient;
import auth.AuthProxy;
import lvl.BackoffPolicy;
import com.google.android.material.resources.CancelableFontCallback;
import camera.CaptureSession;
import camera.ContextHolder;
import cloudsync.AsyncUtils;
import cloudsync.DriveFileCallable;
import cloudsync.SheetsDriveProvider;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.material.internal.CollapsingTextHelper;
import holder.TaskHolder;
import listener.SuccessListener;
import parcel.ParcelWriter;
import provider.QueryProvider;
import android.os.Parcelable;
import retry.RetryLimiter;
import session.ProviderSession;
import signin.SignInError;
import stdio.GoogleDriveUploader;
import supply.ClosableSupplier;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.util.concurrent.ThreadFactory;
import view.TaskView;

/**
 * Implements several callback and provider interfaces in one class; {@link #kind} selects the
 * behaviour of the shared callbacks and {@link #target} holds the object they act on.
 */
public final class TaskAdapter
        implements
        TaskView,
        RemoteCall<Object, Object>,
        FutureCallback,
        CancelableFontCallback.ApplyFont,
        SuccessListener,
        cloudsync.ResultCallback,
        ClosableSupplier,
        QueryProvider
{
    /**
     * Only onSuccess and onFailure2 read this: 5 selects the CaptureSession branch, and any other
     * value selects the SignInActivity branch.
     */
    public final int kind;
    /**
     * Public and mutable, so a caller may swap the object after construction; every method casts
     * it again on each call.
     */
    public Object target;

    /**
     * Kind 10 with a fresh TaskHolder, which is the target type cancelTask expects.
     */
    public TaskAdapter()
    {
        this.kind = 10;
        this.target = new TaskHolder();
    }

    /**
     * Leaves target null; of the methods here, only close and queryProvider check for null.
     */
    public TaskAdapter(int kind)
    {
        this.kind = kind;
    }

    @Override
    public int getMeasuredWidth()
    {
        // Width and height are both the collapsed size: with start padding 16, end padding 12 and
        // icon 24, this gives min(16,12)*2+24 = 48.
        return collapsedSize((ExtendedFloatingActionButton) target);
    }

    @Override
    public void apply(Typeface typeface) {
        CollapsingTextHelper fontTarget = (CollapsingTextHelper) target;
        // Recalculates the layout only when the collapsed typeface changed.
        fontTarget.setCollapsedTypeface(typeface);
    }

    public TaskAdapter(int kind, Object target)
    {
        this.kind = kind;
        this.target = target;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // Generic erasure makes this cast unchecked, so the original throwable is thrown
        // unchanged; the RuntimeException return type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }


    /**
     * Writes target, which must be Parcelable, into a parcel from the proxy and sends it as
     * transaction code 1 with flag 1 (Binder's one-way flag) and no reply parcel. The task gets
     * its null result only after transact returns; any throwable, RemoteException included, is
     * rethrown unchecked and the task is left incomplete.
     */
    @Override
    public void accept(Object client, Object completer) {
        try {
            BaseGmsClient authClient = (BaseGmsClient) client;
            TaskCompletionSource taskCompleter = (TaskCompletionSource) completer;
            AuthProxy proxy = (AuthProxy) authClient.getService();
            Parcel parcel = proxy.obtainParcel();
            ParcelWriter.write(parcel, (Parcelable) target);

            try {
                proxy.remote.transact(1, parcel, null, 1);
            } finally {
                // Recycled in finally so the parcel goes back to the pool even when transact
                // throws.
                parcel.recycle();
            }
            taskCompleter.setResult(null);
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }


    /**
     * Bounding box of all points, for example (3,7) and (10,2) give Rect(3,2,10,7). With an empty
     * array the extremes stay at their start values, giving left MAX_VALUE and right MIN_VALUE;
     * with null points the result is null.
     */
    @Override
    public Rect getBounds() {
        ScanResult result = (ScanResult)target;
        if (result.points != null) {
            int maxX = Integer.MIN_VALUE;
            int maxY = Integer.MIN_VALUE;
            int minX = Integer.MAX_VALUE;
            int minY = Integer.MAX_VALUE;

            int i;
            for(i = 0; i < result.points.length; ++i) {
                Point point = result.points[i];
                minX = Math.min(minX, point.x);
                maxX = Math.max(maxX, point.x);
                minY = Math.min(minY, point.y);
                maxY = Math.max(maxY, point.y);
            }

            Rect bounds = new Rect(minX, minY, maxX, maxY);
            return bounds;
        } else {
            return null;
        }
    }

    @Override
    public int getLimit() {
        return ((ScanResult)target).limit;
    }

    @Override
    public int getCount() {
        return ((ScanResult)target).count;
    }

    @Override
    public Point[] getPoints() {
        return ((ScanResult)target).points;
    }

    @Override
    public String getLabel() {
        return ((ScanResult)target).label;
    }

    /**
     * The client is null when no provider matched the URI at construction, so this releases only a
     * client that was really acquired.
     */
    @Override
    public void close() {
        ContentProviderClient cli = (ContentProviderClient) target;
        if (cli != null) cli.release();
    }

    @Override
    public String getText() {
        return ((ScanResult)target).text;
    }

    @Override
    public int getMeasuredHeight() {
        return collapsedSize((ExtendedFloatingActionButton) target);
    }

    @Override
    public int getInsetStart() {
        ExtendedFloatingActionButton v = (ExtendedFloatingActionButton) target;
        // Half the gap between the collapsed size and the icon, which centres the icon: (48 - 24)
        // / 2 = 12.
        return (collapsedSize(v) - v.getIconSize()) / 2;
    }

    @Override
    public int getInsetEnd() {
        ExtendedFloatingActionButton v = (ExtendedFloatingActionButton) target;
        return (collapsedSize(v) - v.getIconSize()) / 2;
    }

    /**
     * The selection is fixed to "query = ?", so selectionArgs must hold exactly the value for that
     * one placeholder. A missing client or a RemoteException gives null instead of a cursor, and
     * the RemoteException is logged.
     */
    @Override
    public Cursor queryProvider(Uri uri, String[] projection, String[] selectionArgs) {
        ContentProviderClient cli = (ContentProviderClient) target;
        if (cli == null) {
            return null;
        } else {
            try {
                return cli.query(uri, projection, "query = ?", selectionArgs, null, null);
            } catch (RemoteException e) {
                Log.w("FontsProvider", "Unable to query the content provider", e);
                return null;
            }
        }
    }


    public TaskAdapter(ThreadFactory factory) {
        this.kind = 3;
        // No core threads, no thread limit, and a SynchronousQueue that holds no tasks, so each
        // task goes to an idle thread or starts a new one; idle threads end after 60 seconds.
        this.target = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue(), factory);
    }


    @Override
    public void onFailure2(Throwable exception) {
        switch (kind) {
            case 5:
                // Under the session lock, the controller is always stopped; then, only in the
                // three listed state ordinals and only when the failure is not a cancellation, the
                // failure is logged and the session is opened again.
                synchronized (((CaptureSession) target).lock) {
                    ((CaptureSession) target).controller.stop();
                    int state = ((CaptureSession) target).state.ordinal();
                    if (state == 3 || state == 5 || state == 6) {
                        if (!(exception instanceof CancellationException)) {
                            AppLog.warnWithCause("CaptureSession", "Opening session with fail " + ((CaptureSession) target).state, exception);
                            ((CaptureSession) target).openSession();
                        }
                    }
                }
                return ;
            default:
                // Unknown-host and timeout failures report a network issue and leave runningTask
                // set; any other failure clears runningTask and reports a folder error.
                if (!(exception instanceof UnknownHostException) && !(exception instanceof TimeoutException)) {
                    SignInActivity activity = (SignInActivity) target;
                    ((SignInActivity) target).viewModel.runningTask = null;
                    activity.viewModel.setTaskState(SignInError.GOOGLE_FOLDER_ERROR);
                } else {
                    ((SignInActivity) target).viewModel.setTaskState(SignInError.GOOGLE_NETWORK_ISSUE);
                }
                return ;
        }
    }

    // The served library keeps the collapsed size package-private; this is its formula: the icon
    // plus twice the smaller of the start and end padding.
    private static int collapsedSize(ExtendedFloatingActionButton v) {
        return Math.min(v.getPaddingStart(), v.getPaddingEnd()) * 2 + v.getIconSize();
    }

    @Override
    public void onFailure(Throwable exception) {
        // Both failure entry points share one implementation.
        onFailure2(exception);
    }

    @Override
    public ViewGroup.LayoutParams createLayoutParams() {

            ExtendedFloatingActionButton v = (ExtendedFloatingActionButton) target;
            // Square layout params at the collapsed size, matching getMeasuredWidth and
            // getMeasuredHeight.
            return new ViewGroup.LayoutParams(collapsedSize(v), collapsedSize(v));
        }

    public TaskAdapter(Context context) {
        this.kind = 14;
        AccountManager manager = AccountManager.get(context);
        // Throws NullPointerException here if AccountManager.get returned null, so target is never
        // null for kind 14.
        manager.getClass();
        this.target = manager;
    }

    public TaskAdapter(Context context, Uri uri) {
        this.kind = 8;
        // Returns null when no provider serves the URI, which close and queryProvider allow for.
        this.target = context.getContentResolver().acquireUnstableContentProviderClient(uri);
    }

    @Override
    public void onSuccess(Object value) {
        switch (kind) {
            case 5:
                // The kind 5 branch ignores the value.
                Void result = (Void) value;
                break;

            default:
                File file = (File) value;
                SignInActivity activity = (SignInActivity) target;
                String token = null;
                // Cleared first, so a lookup started below replaces it and a found folder leaves
                // no task recorded.
                activity.viewModel.runningTask = null;
                if (file != null) {
                    token = file.getId();
                }

                // A known folder id becomes the upload folder, and the state moves to folder
                // found.
                if (token != null) {
                    GoogleDriveUploader.setUploadFolderId(token);
                    activity.viewModel.setTaskState(SignInError.GOOGLE_FOLDER_FOUND);
                } else {
                    // No folder yet: look it up in the background, giving up after 15 seconds.
                    SheetsDriveProvider provider = activity.googleService.provider;
                    Future future = provider.executor.submit(new DriveFileCallable(provider, 2));
                    // Stored before the timeout wrapper is attached, so the running lookup is
                    // reachable through the view model while it runs; the result is handed to a
                    // CallbackAdapter of kind 4 for the same activity.
                    activity.viewModel.runningTask = future;
                    AsyncUtils.submitWithTimeout(15000L, future, new CallbackAdapter(4, activity));
                }
                break;
        }
    }

    @Override
    public Object get() {
        // Builds a new session on each call, with the holder's context and the limiter and policy
        // both constructed with 10.
        return new ProviderSession(
                ((ContextHolder) this.target).context,
                new RetryLimiter(10),
                new BackoffPolicy(10)
        );
    }

    /**
     * Completes the held task with a null result; TaskCompletionSource.setResult throws
     * IllegalStateException if the task was already completed.
     */
    public void cancelTask() {
        ((TaskCompletionSource) ((TaskHolder) target).task).setResult(null);
    }
}
