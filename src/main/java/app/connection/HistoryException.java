package app.connection;

/**
 * Exception carrying the details of a History error.
 */
public final class HistoryException extends Exception
{
    public final HistoryError error;

    public HistoryException(HistoryError error)
    {
        // The exception message is only the status name; cause and text stay in error.
        super(error.status.toString());
        this.error = error;
    }
}
