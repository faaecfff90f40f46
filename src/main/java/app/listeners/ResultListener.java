package app.listeners;

/**
 * LoaderDelegate forwards loader results to onResult and resets to onReset.
 */
public interface ResultListener {

    /**
     * Called with a result.
     *
     * @param object The result as any type object.
     */
    void onResult(Object object);

    /**
     * Called when the result is reset.
     */
    void onReset();
}
