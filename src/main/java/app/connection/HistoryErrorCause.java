/*
 * Lists the causes of history errors, each holding a string resource id that getMessage turns into
 * text, with 0 meaning there is none.
 */
package app.connection;

import android.content.Context;

import com.milerio.android.bluescanner.office.R;

/**
 * Enumeration of the possible History error causes.
 * Includes a resource Id used to generate a description.
 */
public enum HistoryErrorCause
{
    /**
     * The 0 id makes getMessage return an empty string instead of looking up a resource.
     */
    UNSPECIFIED(0),
    TOO_MANY_UNSENT(R.string.history_error_cause__too_many_unsent),
    DATA_RECORD_NOT_FOUND(R.string.history_error_cause__data_record_not_found),
    SQL_EXCEPTION(R.string.history_error_cause__sql_exception),
    IO_EXCEPTION(R.string.history_error_cause__io_exception),
    MESSAGE_GENERATOR_EXCEPTION(R.string.history_error_cause__message_generator_exception),
    MESSAGE_PARSER_EXCEPTION(R.string.history_error_cause__message_parser_exception),
    INVALID_DATA_EXCEPTION(R.string.history_error_cause__invalid_data_exception);

    private final int m_nResIdHtmlText;

    HistoryErrorCause(int nResIdHtmlText)
    {
        m_nResIdHtmlText = nResIdHtmlText;
    }

    public final String getMessage(Context context)
    {
        return (0 != m_nResIdHtmlText) ? context.getString(m_nResIdHtmlText) : "";
    }
}
