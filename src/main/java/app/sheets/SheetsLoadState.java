/*
 * Lists the stages and failures of loading a spreadsheet. getErrorMessage maps only the four ERR_
 * states to a localized message.
 */
package app.sheets;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.milerio.android.bluescanner.office.R;

public enum SheetsLoadState
{
    ERR_NOT_SIGNED_IN, ERR_UNAUTHORIZED_SCOPES, ERR_LOAD_FAILED, ERR_SIGN_OUT_FAILED,
    SIGNED_IN, REQUESTING_SCOPES, LOADING_DATA, READY, FINISHING;

    public final @Nullable String getErrorMessage(@NonNull final Context context)
    {
        switch ( this ) {
            case ERR_NOT_SIGNED_IN:
                return context.getString(R.string.microsheets_load_error__not_signed_in);
            case ERR_UNAUTHORIZED_SCOPES:
                return context.getString(R.string.microsheets_load_error__unauthorized_scopes);
            case ERR_LOAD_FAILED:
                return context.getString(R.string.microsheets_load_error__transmission_failed);
            case ERR_SIGN_OUT_FAILED:
                return context.getString(R.string.microsheets_load_error__sign_out_failed);
            // Every non-error state lands here, so callers must expect null.
            default:
                return null;
        }
    }
}
