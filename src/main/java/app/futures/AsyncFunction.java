/*
 * Function that maps a completed input value to a further asynchronous result.
 */
package app.futures;

import java.util.concurrent.ExecutionException;

import com.google.common.util.concurrent.ListenableFuture;

public interface AsyncFunction {
  ListenableFuture apply(Object obj) throws InterruptedException, ExecutionException;
}
