/*
 * Receives an async result: onSuccess with the value, or onFailure2 with the error.
 */
package cloudsync;

public interface ResultCallback<V> {

    void onSuccess(V value);

    void onFailure2(Throwable throwable);
}
