package app.connection;

import com.milerio.android.activity.PageFragmentActivity;
import com.milerio.android.bluescanner.office.R;

/**
 * Status of a History operation.
 * Includes a resource Id used to generate a description.
 */
public enum HistoryStatus
{
    /**
     * OK has resource id 0, so its message is the empty string.
     */
    OK(0),
    CANNOT_SAVE_DATA(R.string.history_error__cannot_save_data),
    CANNOT_SAVE_FEEDBACK(R.string.history_error__cannot_save_feedback),
    FEEDBACK_ERROR(R.string.history_error__feedback_error),
    INTERNAL_ERROR(R.string.history_error__internal_error);

    private int m_nResIdText;

    HistoryStatus(int nResIdText)
    {
        m_nResIdText = nResIdText;
    }

    /**
     * Constructs a message describing the error.
     *
     * @return A user-friendly string describing this error, or an empty string if there is none.
     */
    public final String getMessage(PageFragmentActivity activity)
    {
        // A zero id is not passed to getString.
        return (0 != m_nResIdText) ? activity.getString(m_nResIdText) : "";
    }
}
