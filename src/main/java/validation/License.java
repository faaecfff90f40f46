package validation;

/**
 * A licence of the app: validated on request, with the time it is valid until.
 */
public interface License {

    /** Releases what the licence holds (bindings, tasks). */
    void dispose();

    /**
     * Starts the validation; the result goes to the callback.
     *
     * @return true when a validation was started
     */
    boolean validate(LicenseCallback callback);

    /** Sets the licence key (or the data the licence is read from). */
    void setKey(String key);

    /** Milliseconds since the epoch; -1 when missing, 0 while validating. */
    long getValidUntil();

    int getType();
}
