package errors;

import android.content.Context;

/**
 * A Google API client could not be set up for the signed-in account.
 */
public class ApiException extends Exception {

    public final ErrorCode code;

    public ApiException(Context context, ErrorCode code) {
        super(code.name());
        this.code = code;
    }
}
