/*
 * Multi-purpose Runnable whose kind selects one deferred action on target and payload: delivering
 * a future's outcome to a callback, finishing an AsyncTransformFuture, completing Play services
 * task sources, popping page history, running web-view scripts, and timing out billing work.
 * Constructors only store the three values; run() casts target and payload to whatever the chosen
 * branch needs, so a mismatched pairing fails with ClassCastException when it runs. Kind 3 is
 * attached by AsyncTransformFuture to its result future.
 */
package app.futures;

import android.app.Application;
import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.milerio.android.activity.PageFragmentActivity;

import app.scan2.ScanViewEditFormFragment;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import app.cf.PageLocator;

import androidx.concurrent.futures.CallbackToFutureAdapter.Completer;
import androidx.core.util.Consumer;
import cloudsync.AsyncUtils;
import cloudsync.FailureCallbackRunnable;
import app.failure.MessageException;
import com.google.common.util.concurrent.ListenableFuture;

import app.common.TaskHolder;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import com.android.billingclient.api.BillingResult;

public final class DispatchRunnable implements Runnable {
  /**
   * Selects the branch of run(); any value not listed, including those above 25, takes the
   * billing-setup timeout default.
   */
  public final int kind;
  public Object payload;
  public final Object target;

  @Override
  public void run() {
    switch (kind) {
      case 0:
        ResultCallback callback = (ResultCallback) target;
        Object obj;
        // Failures are unwrapped: an ExecutionException's cause goes to onFailure, or the
        // exception itself when its cause is null; runtime exceptions and errors go straight to
        // onFailure, so onSuccess runs only after a clean read.
        try {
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
        // Compares by identity, so the head is popped only if it is the very locator in payload; a
        // later navigation that replaced the head leaves history untouched.
        if (pageFragmentActivity.pageHistory.peekFirst() == ((PageLocator) payload)) {
          pageFragmentActivity.pageHistory.removeFirst();
          return;
        }
        return;
      case 2:
        // The registry and entry of this kind are internal to a library that is not served, so
        // there is nothing to deliver to.
        return;
      case 3:
        // Copies the finished result's value into the transform's completer; a cancelled result
        // cancels the transform without interrupt, and a failed one passes its cause.
        try {
          // The finally below clears resultFuture on every outcome, so later get() and cancel()
          // calls stop reaching the finished future.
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
        // Prefixes the payload with "javascript:" and evaluates it in the fragment's web view,
        // discarding the result.
        fragment1.webView.evaluateJavascript("javascript:" + ((String) payload), null);
        return;
      case 5:
        // The sample store of this kind is internal to a library that is not served; the reused
        // list is only cleared.
        ((ArrayList) payload).clear();
        return;
      case 6:
        // WorkManager's worker wrapper state is internal to the library; WorkManager starts its
        // workers itself.
        return;
      case 7:
        try {
          AsyncUtils.deliverResult((Future) payload, (TaskHolder) target);
          return;
        } catch (Exception e) {
          // an interruption may arrive here without being declared; it is ignored
          if (!(e instanceof InterruptedException)) {
            throw e;
          }
          return;
        }
      case 8:
        Future pendingFuture = (Future) payload;
        cloudsync.ResultCallback failureCallbackRunnable = (cloudsync.ResultCallback) target;
        // Failure posts the error and interruption posts nothing; in both cases the future is
        // cancelled. Cancellation is ignored.
        {
          try {
            Object obj2 = pendingFuture.get();
            AsyncUtils.mainHandler.post(() -> failureCallbackRunnable.onSuccess(obj2));
          } catch (ExecutionException e7) {
            pendingFuture.cancel(true);
            AsyncUtils.mainHandler.post(new FailureCallbackRunnable(failureCallbackRunnable, e7, 0));
          } catch (InterruptedException e8) {
            pendingFuture.cancel(true);
          } catch (CancellationException unused3) {
          }
          return;
        }
      case 9:
        // The coroutine dispatcher queue of this kind is internal to kotlinx; the task is run once.
        ((Runnable) payload).run();
        return;
      case 10:
        ((Application) payload).unregisterActivityLifecycleCallbacks(((Application.ActivityLifecycleCallbacks) target));
        return;
      case 11:
      case 12:
      case 13:
      case 14:
        // WorkManager's delayed scheduler and Play services' sign-in and lifecycle helpers keep
        // their state in library-internal classes; the libraries do this work themselves.
        return;
      case 15:
          // A MessageException from the callable passes through unchanged and any other exception
          // is wrapped in one, so the completion source only ever fails with that type.
          TaskCompletionSource completer = (TaskCompletionSource) target;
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
        // The monitor of this kind is internal to a library that is not served; the task is run.
        ((Runnable) target).run();
        return;
      case 17:
      case 18:
        // The legacy focus scheduler and WorkManager's foreground update are library-internal;
        // the libraries do this work themselves.
        return;
      case 19:
          ((Consumer) payload).accept(target);
          return;
      case 20:
        // Play services' continuation handler is internal; a cancelled task is reported as such
        // to the completion source in target.
        if (((Task) payload).isCanceled()) {
            ((TaskCompletionSource) target).trySetException(new CancellationException());
        } else if (((Task) payload).isSuccessful()) {
            ((TaskCompletionSource) target).trySetResult(((Task) payload).getResult());
        } else {
            ((TaskCompletionSource) target).trySetException(((Task) payload).getException());
        }
        return;
      case 21:
        // Both helpers lock on the listener, so deliveries to the same listener object never
        // overlap.
        deliverResult();
        return;
      case 22:
        deliverSuccess();
        return;
      case 23:
        // Roles are reversed from kind 15: payload is the completion source and target the
        // callable; throwables that are not exceptions are wrapped in RuntimeException.
        TaskCompletionSource task1 = (TaskCompletionSource) payload;
        try {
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
        // Watchdog: a still-running future is cancelled with interruption, a warning logged and
        // the optional fallback in target run; a finished or cancelled future leaves both
        // untouched.
        Future future1 = (Future) payload;
        if (!future1.isDone() && !future1.isCancelled()) {
            future1.cancel(true);
            Log.w("BillingClient", "Async task is taking too long, cancel it!");
            Runnable runnable1 = (Runnable) target;
            if (runnable1 != null) {
                runnable1.run();
                return;
            }
        }
        return;
      case 25:
        // Reports a SERVICE_TIMEOUT result with an empty purchase list to the purchases listener.
        BillingResult billingResult = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.SERVICE_TIMEOUT).build();
        ArrayList purchases = new ArrayList();
        ((PurchasesUpdatedListener) target).onPurchasesUpdated(billingResult, purchases);
        return;
      default:
        // Reports a SERVICE_TIMEOUT result to the billing setup listener.
        BillingResult billingResult2 = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.SERVICE_TIMEOUT).build();
        ((BillingClientStateListener) target).onBillingSetupFinished(billingResult2);
        return;
    }
  }

  @Override
  public String toString() {
    switch (kind) {
      case 0:
        // Kind 0 names the callback it delivers to; other kinds use the default object
        // description.
        return DispatchRunnable.class.getSimpleName() + ',' + ((ResultCallback) target);
      default:
        return super.toString();
    }
  }

  private void deliverResult() {
    synchronized (target) {
      ((OnCompleteListener) target).onComplete((Task) payload);
    }
  }

  private void deliverSuccess() {
    synchronized (target) {
      OnSuccessListener successListener = (OnSuccessListener) target;
      if (successListener != null) {
        successListener.onSuccess(((Task) payload).getResult());
      }
    }
  }

  /**
   * Generic form: payload comes second and target third.
   */
  public DispatchRunnable(int kind, Object payload, Object target) {
    this.kind = kind;
    this.payload = payload;
    this.target = target;
  }

  /**
   * Kind 5 form: target holds the store and payload a fresh list that run() clears.
   */
  public DispatchRunnable(Object sampleStore) {
    this.kind = 5;
    this.target = sampleStore;
    this.payload = new ArrayList();
  }

  /**
   * Target-first form used for kind 3; the boolean is ignored.
   */
  public DispatchRunnable(Object target, Object payload, int i2, boolean z) {
    this.kind = i2;
    this.target = target;
    this.payload = payload;
  }
}
