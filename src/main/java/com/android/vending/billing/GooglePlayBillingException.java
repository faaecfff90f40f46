/*
 * Checked exception for billing failures that carries a numeric error code, such as the negative
 * codes GooglePlayBilling uses, along with the message and an optional cause.
 */
package com.android.vending.billing;

public class GooglePlayBillingException extends Exception {

    private int errorCode;

    public GooglePlayBillingException(int errorCode, String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        this.errorCode = errorCode;
    }


    public int getErrorCode() {
        return errorCode;
    }

    public GooglePlayBillingException(int errorCode, String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
    }
}
