/*
 * Outcome states of an operation, from pending through failure, success or cancel.
 */
package com.milerio.android.bluescanner.inputform;

public enum ProcessState {
    PENDING,
    NO_DATA,
    NOT_POSSIBLE,
    FAILED,
    SUCCESS,
    CANCELED
}
