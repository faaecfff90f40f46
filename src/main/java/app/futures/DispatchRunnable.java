package app.futures;

import android.app.Application;
import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

import signin.SignInSession;

import com.google.android.gms.internal.play_billing.BillingLog;
import com.milerio.android.activity.PageFragmentActivity;

import registry.Entry;
import registry.Registry;

import app.scan2.ScanViewEditFormFragment;
import app.scan2.WebSubmitTask;

import coroutines.CoroutineStarter;
import contexts.Schedulers;

import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import logging.ForegroundDetails;
import logging.Logs;

import requests.RequestHolder;

import apis.ApiKey;
import apis.ApiManager;
import apis.ClientConnection;
import apis.LifecycleHelper;
import apis.SignInHandler;

import app.cf.CounterPair;
import app.cf.PageLocator;

import executors.ResultRunnable;

import accounts.AccountAccessor;
import accounts.AccountAccessorBase;
import accounts.AccountAccessorProxy;
import accounts.Checks;
import accounts.ResolveAccountResponse;

import androidx.concurrent.futures.CallbackToFutureAdapter.Completer;
import cloudsync.AsyncUtils;
import async.ErrorRunnable;
import cloudsync.FailureCallbackRunnable;
import app.license2.IabManager;
import app.license2.PurchaseFlow;
import callbacks.ActivityCallbacks;
import camera.FocusScheduler;
import clients.ApiClient;
import connection.ConnectionStatus;
import consumers.ValueConsumer;
import dispatching.Looper;
import app.failure.MessageException;
import com.google.common.util.concurrent.ListenableFuture;
import monitoring.BatteryMonitor;
import queues.Queue;
import responses.SignInResponse;
import results.CancellationMarker;
import results.ResultFuture;
import sampling.Sample;
import sampling.SampleStore;
import scheduling.WorkScheduler;
import device2.UiRunnable;

import jobs.Listener;
import app.common.TaskHolder;

import v4.ForegroundUpdater;
import v4.WorkerWrapper;

import tasks.CompleteListener;
import tasks.ContinuationException;
import tasks.ContinuationHandler;
import tasks.ListenerHolder;
import tasks.SuccessListener;
import tasks.Task;
import tasks.TaskCompleter;

import billingapi.BillingManager;
import com.android.billingclient.api.BillingResult;
import billingapi.BillingResults;

/**
 * One runnable whose work is chosen by kind. payload and target are cast differently for each
 * kind, so a mismatched pair fails with ClassCastException.
 */
public final class DispatchRunnable implements Runnable {
  public final int kind;
  public Object payload;
  public final Object target;

  @Override
  public void run() {
    int iterations = 0;
    Bundle noState = null;
    AccountAccessor accessor = null;
    switch (kind) {
      case 0:
        ResultCallback callback = (ResultCallback) target;
        Object obj;
        try {
          // A null cause falls back to the ExecutionException itself. RuntimeExceptions and Errors
          // also go to onFailure and are not thrown.
          obj = DbCounters.getDone((ListenableFuture) payload);
        } catch (ExecutionException e2) {
          Throwable cause = e2.getCause();
          if (cause == null) {
            callback.onFailure(e2);
            return;
          } else {
            callback.onFailure(cause);
            return;
          }
        } catch (RuntimeException e3) {
          callback.onFailure(e3);
          return;
        } catch (Error e4) {
          callback.onFailure(e4);
          return;
        }
        callback.onSuccess(obj);
        return;
      case 1:
        PageFragmentActivity pageFragmentActivity = (PageFragmentActivity) target;
        // Reference comparison: the top page is removed only if it is still the same locator, so a
        // stale request never pops a newer page.
        if (pageFragmentActivity.pageHistory.peekFirst() == ((PageLocator) payload)) {
          pageFragmentActivity.pageHistory.removeFirst();
          return;
        }
        return;
      case 2:
        Registry dataRegistry = (Registry) target;
        Entry entry = (Entry) payload;
        // Delivers only while the entry is still registered, so removed entries get no late value.
        if (dataRegistry.entries.contains(entry)) {
          entry.callback.onValue(entry.source.value);
          return;
        }
        return;
      case 3:
        // Copies the finished result future's outcome into the transform. Cancellation cancels the
        // transform without interrupting. The finally block clears resultFuture on every path.
        try {
          AsyncTransformFuture transform = (AsyncTransformFuture) target;
          Object value = DbCounters.getUninterruptibly((ListenableFuture) payload);
          Completer canceller = transform.listener;
          if (canceller != null) {
            canceller.set(value);
            return;
          }
          return;
        } catch (CancellationException e5) {
          ((AsyncTransformFuture) target).cancel(false);
          return;
        } catch (ExecutionException e6) {
          AsyncTransformFuture failedTransform = (AsyncTransformFuture) target;
          Throwable cause = e6.getCause();
          Completer canceller2 = failedTransform.listener;
          if (canceller2 != null) {
            canceller2.setException(cause);
            return;
          }
          return;
        } finally {
          ((AsyncTransformFuture) target).resultFuture = null;
        }
      case 4:
        ScanViewEditFormFragment fragment1 = (ScanViewEditFormFragment) target;
        fragment1.webView.evaluateJavascript("javascript:" + ((String) payload), null);
        return;
      // The reused list is cleared before and after, so samples are not kept between runs, even
      // when an exception is swallowed.
      case 5:
        ((ArrayList) payload).clear();
        try {
          ((ArrayList) payload).addAll(((SampleStore) target).snapshot());
          long threshold;
          synchronized (((SampleStore) target).lock) {
            // The threshold is now minus 1.5 intervals, read under the store lock. For example, an
            // interval of 1,000,000 ns puts it 1,500,000 ns back.
            threshold = (long) (System.nanoTime() - ((SampleStore) target).interval * 1.5d);
          }
          for (Sample sample : (ArrayList<Sample>) payload) {
            SampleStore.update((SampleStore) target, sample, threshold);
          }
        } catch (Exception unused) {
        }
        ((ArrayList) payload).clear();
        return;
      case 6:
        // Nothing starts once the holder's future is cancelled. Any failure, including one from
        // startWork, goes into that future.
        if ((((RequestHolder) target).future.value instanceof CancellationMarker)) {
          return;
        }
        try {
          ((ResultFuture) payload).get();
          Logs.get().debug(RequestHolder.TAG, "Starting work for " + ((RequestHolder) target).workSpec.workerClassName);
          RequestHolder requestHolder = (RequestHolder) target;
          requestHolder.future.setFuture(requestHolder.worker.startWork());
          return;
        } catch (Throwable th) {
          ((RequestHolder) target).future.setException(th);
          return;
        }
      case 7:
        try {
          AsyncUtils.deliverResult((Future) payload, (TaskHolder) target);
          return;
        } catch (Exception e) {
          // an interruption may arrive here without being declared; it is ignored
          if (!(e instanceof InterruptedException)) {
            // Only interruption is swallowed; every other exception is rethrown.
            throw e;
          }
          return;
        }
      case 8:
        Future pendingFuture = (Future) payload;
        FailureCallbackRunnable failureCallbackRunnable = (FailureCallbackRunnable) target;
        // Failure posts the error and interruption posts nothing; in both cases the future is
        // cancelled. Cancellation is ignored. The finally block posts a UiRunnable on every path.
        try {
          try {
            Object obj2 = pendingFuture.get();
            AsyncUtils.mainHandler.post(new ResultRunnable(this, obj2, 9, false));
          } catch (ExecutionException e7) {
            pendingFuture.cancel(true);
            AsyncUtils.mainHandler.post(new ErrorRunnable(failureCallbackRunnable, e7, 0));
          } catch (InterruptedException e8) {
            pendingFuture.cancel(true);
          } catch (CancellationException unused3) {
          }
          return;
        } finally {
          AsyncUtils.mainHandler.post(new UiRunnable(failureCallbackRunnable));
        }
      case 9:
        Looper looper;
        // run queued tasks inline, handing back to the dispatcher after 16
        do {
          try {
            ((Runnable) payload).run();
          } catch (Throwable th2) {
            // A failing task is reported and the loop continues with the next one.
            CoroutineStarter.handleException(th2, Schedulers.EMPTY);
          }
          looper = (Looper) target;
          Runnable next = looper.nextTask();
          if (next == null) {
            return;
          }
          payload = next;
        } while (++iterations < 16);
        // Sixteen tasks ran and more are waiting. This runnable requeues itself with payload
        // already holding the next task, which has not run yet.
        Queue queue = looper.dispatcher;
        // getClass throws NullPointerException for a null dispatcher.
        queue.getClass();
        queue.dispatch(looper, this);
        return;
      case 10:
        ((Application) payload).unregisterActivityLifecycleCallbacks(((ActivityCallbacks) target));
        return;
      case 11:
        Logs d2 = Logs.get();
        String str = WorkScheduler.TAG;
        Listener workSpec = (Listener) payload;
        d2.debug(str, "Scheduling work " + workSpec.id);
        ((WorkScheduler) target).scheduler.schedule(workSpec);
        return;
      case 12:
        SignInSession session = (SignInSession) target;
        ClientConnection connection = (ClientConnection) ((ApiManager) session.apiManager).clients.get((ApiKey) session.apiKey);
        // No client is registered for this key, so nothing is done.
        if (connection == null) {
            return;
        }
        ConnectionStatus connectionStatus = (ConnectionStatus) payload;
        if (connectionStatus.isSuccess()) {
            session.connected = true;
            ApiClient client = (ApiClient) session.client;
            // With sign-in required, the service is fetched only once an accessor has been stored.
            // Otherwise it is fetched without an account.
            if (client.requiresSignIn()) {
                if (session.connected) {
                    AccountAccessor sessionAccessor = (AccountAccessor) session.accountAccessor;
                    if (sessionAccessor == null) {
                        return;
                    }
                    client.getRemoteService(sessionAccessor, (Set) session.scopes);
                }
            } else {
                try {
                    client.getRemoteService(null, client.getScopes());
                } catch (SecurityException e9) {
                    // A SecurityException disconnects the client and reports failure status 10
                    // instead of propagating.
                    Log.e("GoogleApiManager", "Failed to get service from broker. ", e9);
                    client.disconnect("Failed to get service from broker.");
                    connection.onConnectionFailed(new ConnectionStatus(10), null);
                }
            }
        } else {
            connection.onConnectionFailed(connectionStatus, null);
        }
        return;
      case 13:
        SignInResponse response = (SignInResponse) payload;
        ConnectionStatus b2 = response.connectionResult;
        boolean d3 = b2.isSuccess();
        SignInHandler b0Var2 = (SignInHandler) target;
        if (d3) {
            ResolveAccountResponse resolveResponse = response.resolveAccountResponse;
            Checks.checkNotNull(resolveResponse);
            ConnectionStatus b2_2 = resolveResponse.connectionResult;
            // Both the outer status and the resolve status must succeed. Every return path
            // disconnects the sign-in client.
            if (!b2_2.isSuccess()) {
                String status = String.valueOf(b2_2);
                Exception stubException = new Exception();
                Log.wtf("SignInCoordinator", "Sign-in succeeded with resolve account failure: ".concat(status), stubException);
                b0Var2.session.onSignInFailed(b2_2);
                b0Var2.signInClient.disconnect();
                return;
            }
            SignInSession k1 = b0Var2.session;
            IBinder iBinder = resolveResponse.accessorBinder;
            if (iBinder != null) {
                int accessorCode = AccountAccessorBase.CODE;
                IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
                // A local interface is used directly; otherwise the binder is wrapped in a proxy.
                if (queryLocalInterface instanceof AccountAccessor) {
                    accessor = (AccountAccessor) queryLocalInterface;
                } else {
                    accessor = new AccountAccessorProxy(iBinder, "com.google.android.gms.common.internal.IAccountAccessor", 4);
                }
            }
            k1.getClass();
            Set scopes;
            // A null accessor or null scopes fails sign-in with status 4. If not yet connected,
            // accessor and scopes are only stored in the session.
            if (accessor != null && (scopes = b0Var2.scopes) != null) {
                k1.accountAccessor = accessor;
                k1.scopes = scopes;
                if (k1.connected) {
                    ((ApiClient) k1.client).getRemoteService(accessor, scopes);
                }
            } else {
                Log.wtf("GoogleApiManager", "Received null response from onSignInSuccess", new Exception());
                k1.onSignInFailed(new ConnectionStatus(4));
            }
        } else {
            b0Var2.session.onSignInFailed(b2);
        }
        b0Var2.signInClient.disconnect();
        return;
      case 14:
        CounterPair counters = (CounterPair) target;
        int state = counters.state;
        LifecycleHelper helper = (LifecycleHelper) payload;
        // Replays lifecycle steps up to the recorded state. For example, state 3 runs onCreate,
        // start with refresh, and a second refresh, but no onStop.
        if (state > 0) {
            Bundle bundle = (Bundle) counters.savedState;
            helper.onCreate(bundle != null ? bundle.getBundle("ConnectionlessLifecycleHelper") : noState);
        }
        if (counters.state >= 2) {
            helper.started = true;
            helper.refresh();
        }
        if (counters.state >= 3) {
            helper.refresh();
        }
        if (counters.state >= 4) {
            helper.onStop();
        }
        return;
      case 15:
          TaskCompleter completer = (TaskCompleter) target;
          Object call;
          try {
            call = ((Callable) payload).call();
          } catch (MessageException messageException) {
            completer.setException(messageException);
            return;
          } catch (Exception e14) {
            MessageException wrapped = new MessageException("Internal error has occurred when executing ML Kit tasks", e14);
            completer.setException(wrapped);
            return;
          }
          completer.setResult(call);
          return;
      case 16:
        BatteryMonitor monitor = (BatteryMonitor) payload;
        AtomicReference atomicReference = (AtomicReference) monitor.runningThread;
        AtomicReference atomicReference2 = (AtomicReference) monitor.runningThread;
        // Both references are the same slot. A second concurrent entry throws before running the
        // task.
        if ((Thread) atomicReference.getAndSet(Thread.currentThread()) != null) {
            throw new IllegalStateException();
        }
        Runnable task16 = (Runnable) target;
        try {
            task16.run();
        } catch (Throwable th4) {
            // The slot is cleared and onFinished runs on both paths. A cleanup failure is attached
            // to the task's exception as suppressed.
            try {
                atomicReference2.set(null);
                monitor.onFinished();
            } catch (Throwable th5) {
                th4.addSuppressed(th5);
            }
            throw th4;
        }
        atomicReference2.set(null);
        monitor.onFinished();
        return;
      case 17:
          FocusScheduler focusScheduler = (FocusScheduler) target;
            try {
              // Sleeps focusDelay milliseconds first. An interrupt skips autoFocus, and camera
              // runtime exceptions are ignored.
              Thread.sleep(focusScheduler.controller.focusDelay);
              ((Camera) payload).autoFocus(focusScheduler.controller.autoFocusCallback);
            } catch (InterruptedException e10) {
              e10.printStackTrace();
            } catch (RuntimeException unused5) {
            }
            return;
      case 18:
        // Skipped once the wrapper's future is cancelled. Null details count as a failure, and
        // every failure goes into that future.
        if (!(((WorkerWrapper) target).future.value instanceof CancellationMarker)) {
          try {
            ForegroundDetails details = (ForegroundDetails) ((ResultFuture) payload).get();
            if (details != null) {
              Logs.get().debug(WorkerWrapper.TAG, "Updating notification for " + ((WorkerWrapper) target).workSpec.workerClassName);
              WorkerWrapper wrapper = (WorkerWrapper) target;
              ResultFuture wrapperFuture = wrapper.future;
              ForegroundUpdater foregroundUpdater = wrapper.foregroundUpdater;
              Context context = wrapper.context;
              UUID workId = wrapper.worker.parameters.id;
              foregroundUpdater.getClass();
              ResultFuture updateFuture = new ResultFuture();
              WebSubmitTask workForegroundRunnable = new WebSubmitTask(foregroundUpdater, updateFuture, workId, details, context);
              foregroundUpdater.taskExecutor.execute(workForegroundRunnable);
              wrapperFuture.setFuture(updateFuture);
            } else {
              throw new IllegalStateException("Worker was marked important (" + ((WorkerWrapper) target).workSpec.workerClassName + ") but did not provide ForegroundInfo");
            }
          } catch (Throwable th3) {
            ((WorkerWrapper) target).future.setException(th3);
          }
        }
        return;
      case 19:
          ((ValueConsumer) payload).accept(target);
          return;
      case 20:
        // Cancellation carries over to resultTask. A ContinuationException is unwrapped only when
        // its cause is an Exception.
        if (((Task) payload).canceled) {
            ((ContinuationHandler) target).resultTask.setCanceled();
        } else {
            Object continued;
            try {
                continued = ((ContinuationHandler) target).continuation.then((Task) payload);
            } catch (ContinuationException e11) {
                if ((e11.getCause() instanceof Exception)) {
                    ((ContinuationHandler) target).resultTask.setException(((Exception) e11.getCause()));
                    return;
                }
                ((ContinuationHandler) target).resultTask.setException(e11);
                return;
            } catch (Exception e12) {
                ((ContinuationHandler) target).resultTask.setException(e12);
                return;
            }
            ((ContinuationHandler) target).resultTask.setResult(continued);
        }
        return;
      case 21:
        // Delivery happens under the holder's lock. The complete listener is not null-checked; the
        // success listener is.
        deliverResult();
        return;
      case 22:
        deliverSuccess();
        return;
      case 23:
        Task task1 = (Task) payload;
        try {
            // Exceptions are set as they are; any other Throwable is wrapped in a RuntimeException
            // first.
            task1.setResult(((Callable) target).call());
            return;
        } catch (Exception e13) {
            task1.setException(e13);
            return;
        } catch (Throwable th6) {
            task1.setException(new RuntimeException(th6));
            return;
        }
      case 24:
        Future future1 = (Future) payload;
        // Acts only on a future still running: it is cancelled with interruption, then the
        // optional target callback runs if present.
        if (!future1.isDone() && !future1.isCancelled()) {
            future1.cancel(true);
            BillingLog.warn("BillingClient", "Async task is taking too long, cancel it!");
            Runnable runnable1 = (Runnable) target;
            if (runnable1 != null) {
                runnable1.run();
                return;
            }
        }
        return;
      case 25:
        BillingManager billingManager = (BillingManager) payload;
        // Reports SERVICE_TIMEOUT and delivers it with an empty purchase list.
        BillingResult billingResult = BillingResults.SERVICE_TIMEOUT;
        billingManager.logError(24, 7, billingResult);
        ArrayList purchases = new ArrayList();
        ((PurchaseFlow) target).deliver(billingResult, purchases);
        return;
      default:
        // Reports SERVICE_TIMEOUT to the manager's error handler.
        BillingManager billingManager2 = (BillingManager) payload;
        BillingResult billingResult2 = BillingResults.SERVICE_TIMEOUT;
        billingManager2.logError(24, 3, billingResult2);
        ((IabManager) target).onError(billingResult2);
        return;
    }
  }

  @Override
  public String toString() {
    switch (kind) {
      case 0:
        return DispatchRunnable.class.getSimpleName() + ',' + ((ResultCallback) target);
      default:
        return super.toString();
    }
  }

  private void deliverResult() {
    synchronized (((ListenerHolder) target).lock) {
      ((CompleteListener) ((ListenerHolder) target).listener).onComplete((Task) payload);
    }
  }

  private void deliverSuccess() {
    synchronized (((ListenerHolder) target).lock) {
      SuccessListener successListener = (SuccessListener) ((ListenerHolder) target).listener;
      if (successListener != null) {
        successListener.onSuccess(((Task) payload).getResult());
      }
    }
  }

  public DispatchRunnable(int kind, Object payload, Object target) {
    this.kind = kind;
    this.payload = payload;
    this.target = target;
  }

  /**
   * Kind 5 gets a fresh list that is reused on every run.
   */
  public DispatchRunnable(SampleStore sampleStore) {
    this.kind = 5;
    this.target = sampleStore;
    this.payload = new ArrayList();
  }

  /**
   * Same fields as the three-argument constructor, with target first and kind third.
   */
  public DispatchRunnable(Object target, Object payload, int i2, boolean z) {
    this.kind = i2;
    this.target = target;
    this.payload = payload;
  }
}
