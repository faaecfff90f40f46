/*
 * Checked error for form file work that carries a FormError plus a file name or a Uri for the
 * message; showToast turns it into a long toast. Each constructor fills at most one of fileName
 * and uri and leaves the other null.
 */
package com.milerio.android.bluescanner.inputform;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import util.UriNameResolver;

import com.milerio.android.bluescanner.office.R;

import java.io.File;

public final class InputFormException extends Exception {
    public final FormError errorType;
    public final String fileName;
    public final Uri uri;

    public InputFormException(FormError formError, String str) {
        super(formError.toString(), (Throwable) null);
        this.errorType = formError;
        this.fileName = str;
        this.uri = null;
    }

    public final void showToast(Context context) {
        String name;
        String message;
        FormError formError = this.errorType;
        // An invalid type shows the error text plus a hint and no file name; other errors are
        // prefixed by the name, resolved from the Uri when one is set, e.g. "form.html: " followed
        // by the message.
        if (formError == FormError.INVALID_FILE_TYPE) {
            message = context.getString(formError.getResId()) + ".\n" + context.getString(R.string.inputform_file_invalid_type_hint_text) + ".";
        } else {
            Uri fileUri = this.uri;
            if (fileUri != null) {
                name = UriNameResolver.resolveName(context, fileUri);
            } else {
                name = this.fileName;
            }
            message = (name + ": " + context.getString(formError.getResId()));
        }
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public InputFormException(FormError formError, File file, Throwable th) {
        super(formError.toString(), th);
        this.errorType = formError;
        this.fileName = file.getName();
        this.uri = null;
    }

    public InputFormException(FormError formError, Uri uri, Throwable th) {
        super(formError.toString(), th);
        this.errorType = formError;
        this.fileName = null;
        this.uri = uri;
    }
}
