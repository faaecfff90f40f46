package history;

/**
 * An activity (or its listener) served by an {@link ActivityScanLifecycle}.
 */
public interface ActivityCallback {
}
