/*
 * Callback receiving either a computed value or the failure that prevented it.
 */
package app.futures;

public interface ResultCallback {
  void onFailure(Throwable th);

  void onSuccess(Object obj);
}
